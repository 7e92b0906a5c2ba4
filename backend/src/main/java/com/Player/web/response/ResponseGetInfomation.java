/*
 * Typed reply reusing ResponseContentBody for its list of information items.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 401 (information).
 */
public class ResponseGetInfomation extends ResponseCommon implements Serializable {

    public ResponseContentBody b;
}
