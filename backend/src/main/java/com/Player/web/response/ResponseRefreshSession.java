/*
 * Typed reply; because the session id stays the same, only the stored expire_time needs updating
 * afterwards.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 215. The session keeps its id; b.expire_time is when it now ends.
 */
public class ResponseRefreshSession extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public String expire_time;
    }
}
