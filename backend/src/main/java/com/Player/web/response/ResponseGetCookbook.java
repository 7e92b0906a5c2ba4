/*
 * Typed reply reusing ResponseContentBody for its list of items.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 403 (cookbook).
 */
public class ResponseGetCookbook extends ResponseCommon implements Serializable {

    public ResponseContentBody b;
}
