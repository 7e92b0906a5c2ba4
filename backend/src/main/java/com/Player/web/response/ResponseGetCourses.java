/*
 * Typed reply reusing ResponseContentBody for its list of items.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 404 (courses).
 */
public class ResponseGetCourses extends ResponseCommon implements Serializable {

    public ResponseContentBody b;
}
