/*
 * Typed reply holding the account's display name, its app_id and the address of its QR code image.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 221: the public account configured for the custom flag.
 */
public class ResponseGetPublicAccountInfo extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public String name;
        public String app_id;
        public String qrcode_url;
    }
}
