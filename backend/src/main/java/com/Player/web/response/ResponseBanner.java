/*
 * Typed reply pairing the common header with a banner body b.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 312.
 */
public class ResponseBanner extends ResponseCommon implements Serializable {

    public ResponseBannerBody b;
}
