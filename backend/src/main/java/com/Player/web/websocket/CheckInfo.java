/*
 * Plain public fields, filled by the self-test and read by its caller; nothing in this class
 * computes them or keeps them consistent with each other.
 */
package com.Player.web.websocket;

import java.util.HashMap;
import java.util.List;

/**
 * Result of one PostClient.registAll pass (server self-test).
 */
public class CheckInfo {
	/** Number of addresses the server name resolved to (0 when none). */
	public int checkNum;
	/**
	 * Each error field starts at 0 as an int default until the self-test writes it.
	 */
	public int registError;
	public int loginError;
	public int getNodeListError;
	/** One map per address, in resolution order (userName, server, registObj, loginObj, getNodeListObj). */
	public List<HashMap<String, Object>> returnObj;
}
