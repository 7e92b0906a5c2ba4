/*
 * Typed reply with the web-view url and its expire_time as an integer.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 3008: the address of the device's web view.
 */
public class ResponseDeviceHtmlMsg extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public String url;
        public int expire_time;
    }
}
