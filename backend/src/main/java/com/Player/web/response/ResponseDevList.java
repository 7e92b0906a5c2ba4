/*
 * Typed device-list reply. Two client-set flags let callers tell a top-level or cached list from a
 * fresh server list.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 231, also built locally from the local or cached device list.
 */
public class ResponseDevList extends ResponseCommon implements Serializable {

    public ResponseDevListBody b;
    /**
     * Set by the client, not by the server: the list is the top level (parent "0" or empty).
     */
    public boolean isRootDir = false;
    /**
     * Set by the client, not by the server: the list was read from the device-list cache.
     */
    public boolean isDevListCache = false;
}
