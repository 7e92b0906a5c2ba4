package com.Player.web.websocket;

/**
 * Values of DevItemInfo.node_type.
 */
public class NodeTypeDef {
	/** A camera, or one channel of a DVR node (node_type 1). */
	public static final int CAMREA_NODE = 2;
}
