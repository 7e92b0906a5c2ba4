/*
 * Typed reply whose Body extends ResponseLoginThirdPartyBody, so it inherits the profile fields
 * and declares only the three flags here.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 208: the profile of the user (the fields of the third-party login reply) and
 * its account flags.
 */
public class ResponseQueryUserInfo extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body extends ResponseLoginThirdPartyBody implements Serializable {
        public int enable_push;
        public int user_flag;
        public int autocall;
    }
}
