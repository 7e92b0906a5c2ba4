/*
 * Provides the base for the Robolectric tests. An after-hook clears the SDK's process-wide
 * statics. Replies is a main-looper Handler that records every message, so a test can wait for the
 * nth reply by idling the looper.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Robolectric tests. The host creates a new HsUmApplication for every test, but the
 * SDK keeps process-wide statics (the ClientCore singleton with the first context it was given,
 * the session, the shared PostClient and server URL); dropping them after each test lets the next
 * application's onCreate start as in a new process.
 */
public abstract class SdkTest {
    @After
    public void dropProcessState() {
        // Tests also call this directly to mimic a process restart, followed by the application's
        // onCreate.
        ClientCore.clientCore = null;
        ClientCore.SESSION_ID = "";
        WebRequest.postClient = null;
        WebRequest.userName = "";
        WebRequest.localLogin = false;
        PostClient.bestServerUrl = "";
    }

    /** A Handler on the main looper that keeps the messages the SDK sends to its caller. */
    public static class Replies extends Handler {
        public final List<Message> messages = new ArrayList<>();

        public Replies() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The looper may recycle msg once handleMessage returns, so a copy is stored instead
            // of msg itself.
            Message copy = new Message();
            copy.copyFrom(msg);
            copy.obj = msg.obj;
            messages.add(copy);
        }

        /** Idles the main looper until count messages have come, and returns the last of them. */
        public Message await(int count) {
            // Idling runs any messages already posted, and the 50 ms sleep lets worker threads
            // post more. After 400 rounds, about 20 seconds, the assert below fails.
            for (int i = 0; i < 400 && messages.size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (messages.size() < count) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            assertTrue("expected " + count + " messages, got " + messages, messages.size() >= count);
            // count is 1-based, so await(6) returns the sixth message.
            return messages.get(count - 1);
        }

        public Message await() {
            // Waits for one message past those already held, so successive calls take the replies
            // in order.
            return await(messages.size() + 1);
        }
    }
}
