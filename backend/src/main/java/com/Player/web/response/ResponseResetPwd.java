/*
 * Typed reply pairing the common header with a one-field body that holds the mail address.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 211. b.user_email is the address the reset mail went to.
 */
public class ResponseResetPwd extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public String user_email;
    }
}
