/*
 * Typed reply whose body b carries the new node's id beside the common header.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 232; b.node_id is the id of the created parent node.
 */
public class ResponseAddNode extends ResponseCommon implements Serializable {

    public ResponseAddNodeBody b;
}
