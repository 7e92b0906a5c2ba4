/*
 * Typed reply pairing the common header with the server list body.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 101.
 */
public class ResponseGetServerList extends ResponseCommon implements Serializable {

    public ResponseGetServerListBody b;
}
