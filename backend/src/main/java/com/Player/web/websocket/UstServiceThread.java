package com.Player.web.websocket;

/**
 * Thread type of ClientCore's reserved UST service field.
 */
public class UstServiceThread extends Thread {
}
