/*
 * Typed login reply whose body type is shared with ResponseLoginThirdParty and extended by
 * ResponseQueryUserInfo.Body.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 202. The session id arrives in h.s; b holds the profile of the user, with the
 * same fields as the third-party login reply.
 */
public class ResponseLogin extends ResponseCommon implements Serializable {

    public ResponseLoginThirdPartyBody b;
}
