/*
 * Typed firmware reply that echoes enter_id and mode with the newest version, its download url,
 * its description and its release time, all as strings.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 304: the newest firmware for enter_id and mode.
 */
public class ResponseDeviceLastVersion extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public String enter_id;
        public String mode;
        public String version;
        public String url;
        public String desc;
        public String release_time;
    }
}
