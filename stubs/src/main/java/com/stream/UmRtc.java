// Stand-in for the native WebRTC wrapper of the streaming engine (a JNI library that cannot be had
// here). Only the static flag the SDK writes is kept; nothing native is loaded.
package com.stream;

public class UmRtc {

    /** Copy of ClientCore's isWebRtc2 flag, set by ClientCore.setIsWebRtc2. */
    public static boolean isWebRtc2 = false;
}
