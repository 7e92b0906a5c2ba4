// Stand-in for the Java face of the native streaming engine (the P2P/RTS client that talks to
// cameras through a JNI library that cannot be had here). It is not rebuilt: it keeps the state the
// SDK reads back (client handle, connection state, flags, timeouts, legit server list, private
// trans) and opens no connection.
package com.stream;

public class UmProtocol {

    // Static configuration mirrored from the SDK (ClientCore writes these).
    public static int clientFlagNum = 0;
    public static String CustomFlag = "";
    public static String sDevVendorFlag = "";
    public static boolean isSetLegitSrvList = false;
    public static String[] legitSrvList = null;
    public static boolean limitUmidLength = true;
    public static boolean saveModeisRun = false;

    /** Handle of the RTS client; 0 while no client exists. One client per process. */
    public static volatile long hMonClient = 0;

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 2;

    private static long nextHandle = 1;
    private static String clientIp = "";
    private static int clientPort = 0;
    private static String clientVendorFlag = "";
    private static int devP2pConnTimeout = 0;
    private static boolean usePrivateTrans = false;
    private static int privateTransEnterId = 0;
    private static final StringBuilder log = new StringBuilder();

    /** Camera handle of this instance (Create_Camera); 0 while none was created. */
    private long hCamera = 0;

    private static synchronized long newHandle() {
        return nextHandle++;
    }

    private static void log(String line) {
        synchronized (log) {
            log.append(line).append('\n');
        }
    }

    /** Creates the RTS client for ip:port, replacing any existing one; returns its non-zero handle. */
    public long RTS_CreateClient(String ip, int port) {
        long handle = newHandle();
        synchronized (UmProtocol.class) {
            clientIp = ip;
            clientPort = port;
            hMonClient = handle;
        }
        log("RTS_CreateClient " + ip + ":" + port + " handle=" + handle);
        return handle;
    }

    /** Destroys the RTS client: 0 when one existed, -1 when there was none. */
    public int RTS_DestroyClient() {
        long old;
        synchronized (UmProtocol.class) {
            old = hMonClient;
            hMonClient = 0;
        }
        log("RTS_DestroyClient handle=" + old);
        return old != 0 ? 0 : -1;
    }

    /** 2 (connected to the P2P server) while a client exists, else 0. */
    public int QueryP2pServerConnState() {
        return hMonClient != 0 ? STATE_CONNECTED : STATE_NONE;
    }

    /** Returns the engine's log lines gathered since the last call (no waiting: timeout unused). */
    public String CLTGetLogData(int timeout) {
        synchronized (log) {
            String data = log.toString();
            log.setLength(0);
            return data;
        }
    }

    public void SetLegitSrvList(boolean enable, String[] list) {
        isSetLegitSrvList = enable;
        legitSrvList = list;
        log("SetLegitSrvList " + enable + " " + (list == null ? 0 : list.length) + " servers");
    }

    public int SetDevP2pConnTimeout(int timeout) {
        devP2pConnTimeout = timeout;
        log("SetDevP2pConnTimeout " + timeout);
        return 0;
    }

    public int SetPrivateTrans(boolean use, int enterId) {
        usePrivateTrans = use;
        privateTransEnterId = enterId;
        log("SetPrivateTrans " + use + " " + enterId);
        return 0;
    }

    public static void SetVendorClientFlag(String devVendorFlag, String clientFlag) {
        sDevVendorFlag = devVendorFlag;
        clientVendorFlag = clientFlag;
        log("SetVendorClientFlag " + devVendorFlag + " " + clientFlag);
    }

    /** Creates a camera object from the connection parameters: a non-zero handle, or 0 for none. */
    public long Create_Camera(String params) {
        if (params == null || params.isEmpty()) {
            return 0;
        }
        hCamera = newHandle();
        log("Create_Camera " + params + " handle=" + hCamera);
        return hCamera;
    }

    /** Records a connect request for the camera of this instance: 0, or -1 if none was created. */
    public long Camera_Connect() {
        if (hCamera == 0) {
            return -1;
        }
        log("Camera_Connect handle=" + hCamera);
        return 0;
    }

    /** The native QR decoder cannot be had: every input is unreadable here, so this returns null. */
    public static String GetQrcodeInfo(String s) {
        return null;
    }

    /** Device-id mapping of the engine; nothing says what it does, so the id comes back unchanged. */
    public static String kedaOffset(String s) {
        return s;
    }
}
