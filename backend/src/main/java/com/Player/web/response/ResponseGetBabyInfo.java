/*
 * Typed reply reusing ResponseContentBody for its list of items.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 402 (baby info).
 */
public class ResponseGetBabyInfo extends ResponseCommon implements Serializable {

    public ResponseContentBody b;
}
