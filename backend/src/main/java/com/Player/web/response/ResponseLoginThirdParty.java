/*
 * Typed reply using the same body type as ResponseLogin, so both are parsed the same way.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 204; the session id arrives in h.s.
 */
public class ResponseLoginThirdParty extends ResponseCommon implements Serializable {

    public ResponseLoginThirdPartyBody b;
}
