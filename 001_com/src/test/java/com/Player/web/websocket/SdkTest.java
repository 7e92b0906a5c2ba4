package com.Player.web.websocket;

import org.junit.After;

/**
 * Base of the Robolectric tests. The host creates a new HsUmApplication for every test, but
 * ClientCore is a process-wide singleton that keeps the first context it was given; dropping it
 * after each test lets the next application's onCreate start a fresh one, as in a new process.
 */
public abstract class SdkTest {
    @After
    public void dropClientCore() {
        ClientCore.clientCore = null;
    }
}
