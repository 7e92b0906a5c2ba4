/*
 * Process-wide singleton for a device SDK. It keeps the server settings given to setupHost, starts
 * and restarts the native relay client held in Newstreamparser, and passes account, device, alarm,
 * push and cloud calls to a new WebRequest per call, with answers arriving on the caller's
 * Handler. init must run first: setupHost, several login and server calls, and every local-list
 * read or write call CheckInvalidInit, which throws otherwise. Server discovery goes from
 * setupHost to a getCurrentBestServer variant, which checks the network, looks up or reads a saved
 * server record, and starts the client, usually on the single-thread executor. In local-list mode,
 * device edits skip the network and rewrite an encrypted JSON list kept in shared preferences
 * under localFilePath.
 */
package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Core.Utils.CommenUtil;
import com.Player.Source.LogOut;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.request.ConnectInfo;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseAddNodeBody;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevListBody;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.ResponseServerBody;
import com.Player.web.response.UserInfo;
import com.alibaba.fastjson.JSON;
import com.stream.UmProtocol;
import com.stream.UmRtc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Suppresses lint warnings for the anonymous Handler subclasses declared inside methods and for
 * the SimpleDateFormat instances built without a Locale in the server-record code below.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ClientCore {

    // Chooses the branch of setHttps(HostnameVerifier): when true, the verifier is only stored in
    // hostnameVerifier and nothing is installed on HttpsURLConnection.
    public static boolean isUseOkhttp3 = false;
    public static int TIME_OUT = 8000;
    public static final String WebSdkApi_Error = "WebSdkApi_Error";
    // Returned by CLTStartClient(ResponseServer) when the response has no body or no ust_ip. It is
    // distinct from the 0 that createClient returns when ENABLE_RTS_CLIENT is false.
    public static final int LUNCH_FAILED = -1;
    public static final int CLIENT_MESSAGE_VERSION = 2;
    public static final String ERROR = "ClientCore_error";
    // Set by setContext to a path under the app's data directory. readList and writeLocalNodeList
    // use it as the shared-preferences key for the local device list, and they migrate and delete
    // any real file found at that path.
    public String localFilePath = "";
    // When true, the remote getNodeList variants first send the list stored under cacheListPath,
    // flagged isDevListCache, and only then ask the server.
    public boolean isDevListCache = false;
    // Set by the remote login calls to a name built from aHost and the user id, for example
    // devlist plus host plus user plus ".data", so each host and account keeps its own cached
    // list.
    public String cacheListPath = "";// 本地设备列表缓存文件路径，非本地模式下生效
    // The single instance, created lazily by getInstance.
    static ClientCore clientCore;
    // While false, local-list mode refuses alarm, push and cloud-storage calls with
    // CLIENT_UNSUPPORT_LOCAL_PUSH, and the login calls answer locally without contacting the
    // server.
    public static boolean isSuportLocalAlarmPush = false;
    public static boolean isWebSocket = false;
    public static boolean isKeDaDev = false;
    // Mirrored into UmProtocol by setLimitUmidLength. getDevState rewrites 18-character ids only
    // while it is true.
    public static boolean limitUmidLength = true;
    // Sent as Message.what when a call is refused because local mode lacks push support; the
    // setUserPush overloads also put it in the reply header code.
    public static final int CLIENT_UNSUPPORT_LOCAL_PUSH = 4;
    // One worker thread, so client starts queued by authUstServer, startEmptyClient,
    // startCacheClient, getCurrentBestServer and restartClientCore run one after another and off
    // the caller's thread.
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    // Static session token. setupHost and the String-parent remote getNodeList restore it from
    // UserInfo, IsLoginEx reads it, and RelaseClient clears it.
    public static String SESSION_ID = ""; // 会话ID

    public static String ustServerAddress = "";
    public static String authServerAddress = "";
    // Port paired with ustServerAddress; the lookup failure paths set it back to 8300.
    public static int ustServerPort = 8300;
    // Native client wrapper. CLTStopClient sets it to null and createClient builds a new one, so
    // null means no client is running; the query methods then return -1 or "".
    UmProtocol Newstreamparser = null;
    // Upper bound on umid length, checked before a device is added by every add method except the
    // one that takes an int parent id. Longer ids are answered with WebRequest.UMID_INVALID.
    public static int UMID_MAX_LENGTH = 32;
    // When false, createClient logs and returns 0 without touching the native client, and the
    // success path of authUstServer answers without starting anything.
    public static boolean ENABLE_RTS_CLIENT = true;
    String saveDirName = "";
    // Server settings copied in by setupHost. aHost also identifies saved server records and the
    // device-list cache name, and aClientId and aCustomFlag feed encryptDevId.
    String aHost, aClientId, aCustomFlag, aClientVer, aClientTime,
            sBackDoMainIp = "";
    int aPort, no_login_mode, aLangId;
    Context context;
    // Kept in step with WebRequest.localLogin only through setLocalList. The getNodeList variants,
    // logoutServer and RelaseClient assign the field directly.
    private boolean isLocalList; // 是否本地模式

    // When true, the getCurrentBestServer variants skip the lookup and connect to aHost on
    // WebRequest.appointUstPort.
    public static boolean isAppointServer = false; // 是否指定穿透服务器
    public static String AppointAuthServer = "";
    public static boolean isAppointAuthServer = false;
    public static boolean needEncryp = false;
    public static boolean isLoginHandlerBackServer = false;

    // Set to true by either setHttps overload once its TLS setup succeeds; nothing in this class
    // sets it back.
    static boolean UseHttps = false;

    // Set in this class only by the local-mode branch of loginServerAtUserId(String, String,
    // String, Handler). IsLogin returns it.
    boolean isAutualLogin = false;
    private static final String RECYCLE_TAG = "Sdk_Option";

    public static String ver_api = "1.0.1";
    // Written only through setIsWebRtc2, which also copies the value into UmRtc.isWebRtc2 so both
    // stay equal.
    private static boolean isWebRtc2 = false;
    public static int ver_server = 4;
    // volatile so a write made on one thread is seen by the restart and lookup paths running on
    // others. When true, getCurrentBestServer(String, Handler) starts the empty client without any
    // network check.
    public static volatile boolean isAPLanMode = false;

    public static String getSdkVersion() {
        return "8.7";
    }

    //////////////////////////////// https证书设置相关//////////////
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    // Installs a TLS context that trusts only the one X.509 certificate read from certInputStream,
    // for every HttpsURLConnection in the process. A null stream, or one reporting no available
    // bytes, returns false and changes nothing. A parse or key-store error is printed and returns
    // false, also before any default is replaced. Success sets UseHttps.
    public static boolean setHttps(InputStream certInputStream, HostnameVerifier hostnameVerifier) {
        SSLContext sc;
        try {
            if (certInputStream != null && certInputStream.available() > 0) {
                sc = SSLContext.getInstance("TLS");
                KeyStore keystore = null;
                String tmfAlgorithm = null;
                TrustManagerFactory trustManagerFactory = null;


                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // An empty in-memory key store: load(null, null) initializes it without reading
                // any file, so the only entry is the "ca" certificate added below.
                keystore.load(null, null);

                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

                Certificate certificate = certificateFactory.generateCertificate(certInputStream);

                keystore.setCertificateEntry("ca", certificate);

                tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                trustManagerFactory
                        = TrustManagerFactory.getInstance(tmfAlgorithm);
                trustManagerFactory.init(keystore);

                // Null key managers and a null SecureRandom let the provider use its defaults;
                // only the trust managers built from the one-certificate store are supplied.
                sc.init(null, trustManagerFactory.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                // A null verifier installs PLATFORM_HOSTNAME_VERIFIER, the default captured when
                // the class loaded, before any setHttps call could replace it.
                HttpsURLConnection
                        .setDefaultHostnameVerifier(null == hostnameVerifier ? PLATFORM_HOSTNAME_VERIFIER : hostnameVerifier);
                UseHttps = true;
            } else {
                return false;
            }
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException | CertificateException | KeyStoreException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Holds the verifier when isUseOkhttp3 is set, in place of installing it on
    // HttpsURLConnection.
    public static HostnameVerifier hostnameVerifier;

    // With okhttp3 selected, this only remembers the verifier. Otherwise it installs a TLS context
    // built with null trust managers, which means the platform's own, and the given verifier or
    // the platform one when null. It returns false only when TLS cannot be set up.
    public static boolean setHttps(HostnameVerifier hostnameVerifier) {

        SSLContext sc;
        try {
            if (isUseOkhttp3) {
                ClientCore.hostnameVerifier = hostnameVerifier;
            } else {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                HttpsURLConnection
                        .setDefaultHostnameVerifier(null == hostnameVerifier ? PLATFORM_HOSTNAME_VERIFIER : hostnameVerifier);
            }
            UseHttps = true;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Keeps this class and UmRtc in agreement on the flag.
    public static void setIsWebRtc2(boolean isW) {
        isWebRtc2 = isW;
        UmRtc.isWebRtc2 = isWebRtc2;
    }

    public static void setIsKeDaDev(boolean isK) {
        isKeDaDev = isK;
    }

    /**
     * 生产对象
     */
    private ClientCore() {

        // The disabled flag only logs here. The native wrapper is still built and saveModeisRun
        // still set; createClient is the method that refuses to start a client.
        if (!ENABLE_RTS_CLIENT) {
            LogOut.w("createClient", "disable RTS_client");
        }
        // Built at construction, so SetLegitSrvList and QueryP2pServerConnState have an instance
        // before any server is contacted.
        Newstreamparser = new UmProtocol();
        UmProtocol.saveModeisRun = true;
    }

    // Lazily builds the single instance. The method is synchronized, so two threads calling it for
    // the first time at once still share one object and one native wrapper.
    public static synchronized ClientCore getInstance() {
        if (clientCore == null)
            return clientCore = new ClientCore();
        return clientCore;
    }

    // Guards against registering the lifecycle callback twice; CheckInvalidInit throws while it is
    // false.
    private boolean isInit = false;

    /**
     * 初始化方法，必须在ClientCore实例化之后调用
     *
     * @param context
     */
    public void init(Context context) {
        // Only the first call does anything; later calls keep the first Context even when a
        // different one is passed.
        if (!isInit) {
            Log.d("ClientCore", "sdk version: " + getSdkVersion());
            setContext(context);
            // The cast requires a real application context. The callback registered on it then
            // sees every activity created in the process.
            Application app = (Application) context.getApplicationContext();
            // A new process counts as killed until its launcher activity is created, so an inner
            // activity restored after the process was killed fails the check in onActivityCreated.
            appStatus = APP_STATUS_KILLED;
            app
                    .registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
            isInit = true;
        }
    }

    /**
     * 设置服务器
     */
    public void setupHost(String aHost, int aPort, String aClientId,
                          int aLangId, String aCustomFlag, String aClientVer,
                          String aClientTime, String sBackDoMainIp) {
        // Throws unless init ran, since the saved-session lookup below needs the context.
        CheckInvalidInit();
        this.aHost = aHost;
        // A port of 0 is replaced by 8888 before it is stored or passed to WebRequest; any other
        // value passes through unchanged.
        if (aPort == 0) {
            aPort = 8888;
        }
        this.aPort = aPort;
        this.aClientId = aClientId;
        this.aLangId = aLangId;
        this.aCustomFlag = aCustomFlag;
        this.aClientVer = aClientVer;
        this.aClientTime = aClientTime;
        this.sBackDoMainIp = sBackDoMainIp;
        // WebRequest keeps its own static copy of these settings and builds the requests from it,
        // so both copies are set together here.
        WebRequest.setupHost(aHost, aPort, aClientId, aLangId, aCustomFlag,
                aClientVer, aClientTime, sBackDoMainIp);


        String hztsVendorFlag = "v4.api.vendor-a.example";
        String tdksVendorFlag = "api.vendor-b.example";
        LogOut.d("setupHost", "setupHost:" + aHost);
        // The UmProtocol vendor flag is set only for the listed hosts and is not cleared here.
        // After one matching call it stays set for the process, even if a later call names another
        // host.
        if (hztsVendorFlag.equals(aHost) || "iot.vendor-c.example".equals(aHost)) {
            LogOut.d("sDevVendorFlag", "sDevVendorFlag: hzts");
            UmProtocol.sDevVendorFlag = "hzts";
        } else if (tdksVendorFlag.equals(aHost)) {
            LogOut.d("sDevVendorFlag", "sDevVendorFlag: tdks");
            UmProtocol.SetVendorClientFlag("tdks", "tiandikuanshi");
        }

        // Key under which UserInfo was saved for this host, port and backup address; for example
        // host "h", port 8888 and an empty sBackDoMainIp give "h-8888-". A record found under it
        // restores SESSION_ID and, for a local-mode login, local-list mode.
        String saveKey = this.aHost + "-" + this.aPort + "-"
                + this.sBackDoMainIp;
        UserInfo userInfo = UserInfo.getUserInfo(context, saveKey);
        if (userInfo != null) {
            SESSION_ID = userInfo.getSessionId();
            if (userInfo.isLocalMode()) {
                setLocalList(true);
            }
        }
    }

    /**
     * websocket连接设置参数
     */
    public void setupHost(Context context, String aHost, int aPort,
                          String aClientId, int aLangId, String aCustomFlag,
                          String aClientVer, String aClientTime) {
        // Unlike the other overload, this one takes the Context itself and skips CheckInvalidInit.
        // It also keeps aPort even when 0, leaves sBackDoMainIp untouched, and restores no saved
        // session.
        setContext(context);
        this.aHost = aHost;
        this.aPort = aPort;
        this.aClientId = aClientId;
        this.aLangId = aLangId;
        this.aCustomFlag = aCustomFlag;
        this.aClientVer = aClientVer;
        this.aClientTime = aClientTime;
        WebRequest.setupHost(aHost, aPort, aClientId, aLangId, aCustomFlag,
                aClientVer, aClientTime);
        //根据服务器地址自动设置设备厂商标识
        String hztsVendorFlag = "v4.api.vendor-one.example";
        String tdksVendorFlag = "api.vendor-two.example";

        LogOut.d("setupHost", "setupHost:" + aHost);

        // Only the first host constant selects "hzts" here, while the other overload also accepts
        // a second host.
        if (hztsVendorFlag.equals(aHost)) {
            LogOut.d("sDevVendorFlag", "sDevVendorFlag: hzts");
            UmProtocol.sDevVendorFlag = "hzts";
        } else if (tdksVendorFlag.equals(aHost)) {
            LogOut.d("sDevVendorFlag", "sDevVendorFlag: tdks");
            UmProtocol.SetVendorClientFlag("tdks", "tiandikuanshi");
        }
    }

    /**
     * 设置穿透客户标识
     *
     * @param customflag
     * @param flagNums
     */
    public static void setClientCustomFlag(String customflag, int flagNums) {
        // Stored on static UmProtocol fields, so the flag applies to every client created
        // afterwards.
        UmProtocol.CustomFlag = customflag;
        UmProtocol.clientFlagNum = flagNums;
    }

    // Starts the client on the body's ust_ip and ust_port. A missing body or empty address returns
    // LUNCH_FAILED and leaves the running client untouched.
    public long CLTStartClient(ResponseServer responseServer) {
        if (responseServer.b != null
                && !TextUtils.isEmpty(responseServer.b.ust_ip)) {
            return createClient(responseServer.b.ust_ip,
                    responseServer.b.ust_port);
        } else {
            return LUNCH_FAILED;
        }
    }

    /**
     * 开始云端服务到已经判断最优线路的那个服务器
     *
     * @param ust_ip
     * @param ust_port
     * @return
     */
    public long CLTStartClient(String ust_ip, int ust_port) {
        return createClient(ust_ip, ust_port);

    }

    /**
     * 重启客户端
     */
    public void CLTRestart() {
        // Reuses the address and port of the last createClient call; before any start they are ""
        // and 0.
        createClient(tempUst, tempPort);
    }

    // Recorded by createClient after each new start and compared on the next call to decide
    // whether the running client can be reused.
    private String tempUst = ""; // 上次启动客户端的ust地址
    private int tempPort = 0; // 上次启动客户端的ust端口
    IoTTokenInvalidListener iotTokenInvalidListener;

    /**
     * 设置连接的P2P服务器合法列表
     */
    public void SetLegitSrvList(boolean in_bEnable, String[] legitSrvList) {
        // Stored on UmProtocol statics as well as on the live wrapper, if one exists.
        UmProtocol.isSetLegitSrvList = in_bEnable;
        UmProtocol.legitSrvList = legitSrvList;
        if (Newstreamparser != null) {
            Newstreamparser.SetLegitSrvList(in_bEnable, legitSrvList);
        }
    }

    /**
     * 创建客户端
     */
    private synchronized long createClient(String ust_ip, int ust_port) {
        // The method is synchronized, like CLTStopClient and QueryP2pServerConnState, so those
        // three cannot interleave while the wrapper is being replaced. With the client disabled it
        // returns 0 at once.
        if (!ENABLE_RTS_CLIENT) {
            LogOut.w("createClient", "disable RTS_client");
            return 0;
        }

        if (Newstreamparser != null) {
            if (tempPort == ust_port && tempUst.equals(ust_ip)
                    && !"1.1.1.1".equals(tempUst)
                    && QueryP2pServerConnState() == 2) {
                return UmProtocol.hMonClient;
            } else if (tempPort == ust_port && tempUst.equals(ust_ip) && "1.1.1.1".equals(tempUst)) {
                return UmProtocol.hMonClient;
            }
        }

        // Stopping first destroys the old native client and nulls the wrapper, which is why a new
        // wrapper is built on the next line.
        CLTStopClient();
        if (Newstreamparser == null) {
            Newstreamparser = new UmProtocol();
        }
        long client = Newstreamparser.RTS_CreateClient(ust_ip, ust_port);
        // The address and port are recorded whatever RTS_CreateClient returned; CLTRestart and the
        // reuse check above read them.
        tempPort = ust_port;
        tempUst = ust_ip;

        return client;

    }

    /**
     * 停止客户端
     */
    public synchronized int CLTStopClient() {
        // Returns the native destroy result, or -1 when nothing was running. Afterwards the
        // wrapper is null until createClient builds a new one.
        int ret = -1;
        if (Newstreamparser != null) {
            ret = Newstreamparser.RTS_DestroyClient();
            Newstreamparser = null;
            return ret;
        } else {
            return ret;
        }
    }

    // Empty string when no client exists; otherwise whatever the native wrapper returns for
    // timeOut.
    public String CLTLogData(int timeOut) {
        if (Newstreamparser == null) {
            return "";
        }
        return Newstreamparser.CLTGetLogData(timeOut);
    }


    /**
     * 设置推送token值，在登录前使用
     */
    public void setPushToken(String client_token) {
        WebRequest.setPushToken(client_token);
    }

    /**
     * 获取指定平台用户对应的云平台服务器地址
     */
    public void authUstServerAtUserId(String aUserId, String aIp,
                                      Handler handler) {
        // Sends the server-lookup message with the settings WebRequest holds from setupHost. The
        // reply, read by authUstServer as a ResponseServer, arrives on handler.
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_SERVER, handler);
    }

    /**
     * 根据设定参数查询服务器
     */
    public void searchAddressByParam(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_ADDRESS_BY_PARAM, handler);
    }

    /*** 获取并保存服务器地址信息 */

    public void authUstServer(String userName, final Handler handler) {
        // The anonymous Handler uses the no-argument constructor, so this method must be called on
        // a thread that has a Looper. Its callback then runs on that thread.
        authUstServerAtUserId(userName, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final ResponseServer responseServer = (ResponseServer) msg.obj;
                // On success the new addresses go into the statics and into the saved record with
                // an hour stamp. The client is then started on the worker thread, and the caller
                // receives SERVER_RESPONSE_SUCCEED only after the start returns.
                if (responseServer != null && responseServer.b != null) {
                    ustServerAddress = responseServer.b.ust_ip;
                    ustServerPort = responseServer.b.ust_port;
                    authServerAddress = responseServer.b.auth_ip;
                    setCurrentBestServer(responseServer.b.auth_ip,
                            responseServer.b.http_port, responseServer.b.ust_ip,
                            responseServer.b.ust_port,
                            responseServer.b.open_ip,
                            responseServer.b.open_port,
                            responseServer.b.pay_ip,
                            responseServer.b.pay_port,
                            false);
                    // With the client disabled, the caller is answered at once with the same
                    // success message and the response.
                    if (ENABLE_RTS_CLIENT) {
                        singleThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                long client_handle = CLTStartClient(responseServer);
                                LogOut.i(
                                        "getCurrentBestServer",
                                        "获取到新的UST服务器：" + responseServer.b.ust_ip
                                                + ",启动客户端：" + client_handle);
                                handler.sendMessage(Message.obtain(handler,
                                        WebRequest.SERVER_RESPONSE_SUCCEED, responseServer));
                            }

                        });
                    } else {
                        handler.sendMessage(Message.obtain(handler,
                                WebRequest.SERVER_RESPONSE_SUCCEED, responseServer));
                    }

                } else {
                    // When the lookup fails, this falls back to the last saved record and starts
                    // its client on the worker thread. Unlike the success path, it starts even
                    // when ENABLE_RTS_CLIENT is false, in which case createClient just returns 0.
                    final ResponseServer cacheresponseServer = SharedPrefsUtil
                            .getLoginInfo(context, "loginInfo");
                    if (cacheresponseServer != null
                            && cacheresponseServer.b != null) {

                        ustServerAddress = cacheresponseServer.b.ust_ip;
                        ustServerPort = cacheresponseServer.b.ust_port;
                        authServerAddress = cacheresponseServer.b.auth_ip;
                        // 以缓存的IP启动客户端
                        singleThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                CLTStartClient(cacheresponseServer);
                                handler.sendMessage(Message.obtain(handler,
                                        WebRequest.SERVER_RESPONSE_SUCCEED, cacheresponseServer));
                            }

                        });
                    } else {
                        // With no saved record either, the port is reset and startEmptyClient
                        // answers with success and a null object, so callers can tell this case by
                        // msg.obj being null.
                        ustServerPort = 8300;
                        LogOut.e("getCurrentBestServer",
                                "获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
                        startEmptyClient(handler);
                    }

                }
                super.handleMessage(msg);
            }
        });
    }

    private void authUstServer(Context con, String userName, Handler response) {
        WebRequest.ipAddress = "";
        authUstServerAtUserId(userName, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseServer responseServer = (ResponseServer) msg.obj;
                if (null != responseServer && responseServer.b != null) {
                    ustServerAddress = responseServer.b.ust_ip;
                    ustServerPort = responseServer.b.ust_port;
                    /**保存上一次的连接信息*/
                    setCurrentBestServer(con, responseServer.b.ust_ip, responseServer.b.ust_port);
                    long client_handle = CLTStartClient(responseServer);
                    LogOut.i("getCurrentBestServer", "获取到新的UST服务器：" + responseServer.b.ust_ip + ",启动客户端：" + client_handle);
                    response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, responseServer));
                } else {
                    //当获取不到UST信息时,使用缓存的服务器信息启动
                    ResponseServer cacheresponseServer = SharedPrefsUtil.getLoginInfo(con, "loginInfo");
                    if (cacheresponseServer != null && cacheresponseServer.b != null) {
                        ustServerAddress = cacheresponseServer.b.ust_ip;
                        ustServerPort = cacheresponseServer.b.ust_port;
                        CLTStartClient(cacheresponseServer);
                        response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, cacheresponseServer));
                    } else {
                        ustServerPort = 8300;
                        LogOut.e("getCurrentBestServer", "获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
                        CLTStartClient("8.8.8.8", 8300);
                        response.sendEmptyMessage(WebRequest.SERVER_CONNECT_FAILED);
                    }
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 获取最优服务器
     */
    public void getCurrentBestServer(final Handler handler) {
        // Requires init. The appointed-server branch connects to aHost on
        // WebRequest.appointUstPort on the worker thread and answers with an empty ResponseServer
        // whose body is null.
        CheckInvalidInit();
        if (isAppointServer) {
            LogOut.d("isAppointServer", "指定穿透服务器连接：" + aHost + ":"
                    + WebRequest.appointUstPort);
            ustServerAddress = aHost;
            ustServerPort = WebRequest.appointUstPort;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CLTStartClient(aHost, WebRequest.appointUstPort);
                    handler.sendMessage(Message.obtain(handler,
                            WebRequest.SERVER_RESPONSE_SUCCEED, new ResponseServer()));
                }

            });

        } else {
            // The saved user name is passed on only while UserInfo reports auto login; otherwise
            // an empty name is used.
            String fullName = "";
            UserInfo userInfo = UserInfo.getUserInfo(context);
            if (userInfo != null && userInfo.isAuto()) {
                fullName = userInfo.getFullName();
            }
            getCurrentBestServer(fullName, handler);
        }
    }

    public void startEmptyClient(final Handler handler) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CLTStartClient("1.1.1.1", 8300);
                handler.sendMessage(Message.obtain(handler,
                        WebRequest.SERVER_RESPONSE_SUCCEED, null));
            }
        });
    }

    public void startCacheClient(final Handler handler) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ustServerAddress)) {
                    ClientCore.this.CLTStartClient("1.1.1.1", 8300);
                } else {
                    ClientCore.this.CLTStartClient(ustServerAddress, ClientCore.ustServerPort);
                }
                handler.sendMessage(Message.obtain(handler,
                        WebRequest.SERVER_RESPONSE_SUCCEED, null));
            }
        });
    }

    // Runs on the caller's thread and blocks until createClient returns, unlike startEmptyClient,
    // which queues the start on the worker.
    public void startEmptyClientAsync() {
        CLTStartClient("1.1.1.1", 8300);
    }

    /**
     * 获取最优服务器 支持指定默认服务器
     */
    public void getCurrentBestServer(String userName, final Handler handler) {
        CheckInvalidInit();
        // isAPLanMode short-circuits both the network check and the lookup.
        if (isAPLanMode) {
            LogOut.e(WebSdkApi_Error, "客户端指定启动局域网模式");
            startEmptyClient(handler);
        } else {
            // NetTool answers on this Handler, which needs a Looper on the calling thread. A what
            // of 0 is taken as no outside network and leads to the empty client; any other value
            // leads to the server lookup.
            NetTool.isNetWorkAvailable(new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 0) {
                        LogOut.e(WebSdkApi_Error, "客户端没有检测到外网！启动缓存服务器局域网模式");
                        startEmptyClient(handler);
                    } else {
                        authUstServer(userName, handler);
                    }
                }
            });
        }
    }

    /**
     * 获取当前最近ust服务器ip地址
     * 获取上次服务器，如果当天已经登录有登录记录，直接获取缓存数据
     *
     * @param con
     * @param response
     */
    public void getCurrentBestServer(final Context con, final Handler response) {
        // A server the user appointed bypasses the cache and the lookup. The reply is an empty
        // ResponseServer whose body is null; a restart goes to the appointed address and port.
        if (isAppointServer) {
            LogOut.d("isAppointServer", "指定穿透服务器连接：" + aHost + ":" + WebRequest.appointUstPort);
            ustServerAddress = aHost;
            ustServerPort = WebRequest.appointUstPort;
            CLTStartClient(aHost, WebRequest.appointUstPort);
            Message msg = Message.obtain();
            msg.what = WebRequest.SERVER_RESPONSE_SUCCEED;
            msg.obj = new ResponseServer();
            response.sendMessage(msg);
            return;
        }
        // Not appointed: delegates with an empty user name.
        getCurrentBestServer(con, "", response);
    }

    public void getCurrentBestServer(final Context con, final String userName, final Handler response) {
        setContext(con);
        //从缓存中读取上次的登录服务器信息
        final ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(con, "loginInfo");
        if (responseServer == null) {
            NetTool.isNetWorkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        LogOut.e(WebSdkApi_Error, "客户端没有检测到外网！启动局域网模式");
                        CLTStartClient("8.8.8.8", 8888);
                        response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, responseServer));
                    } else {
                        authUstServer(con, userName, response);
                    }
                }
            });
        } else {
            NetTool.isNetWorkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        LogOut.e(WebSdkApi_Error, "客户端没有检测到外网！启动缓存服务器局域网模式");
                        CLTStartClient(responseServer);
                        response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, responseServer));
                    } else {
                        // Today's "MM-dd" is compared with the saved month and day. A record
                        // stamped month 3, day 14 is reused on that day and not on day 15. The
                        // year is neither stored nor compared.
                        int currentMonth = 0;
                        int currentDay = 0;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
                        String[] date = simpleDateFormat.format(new Date(System.currentTimeMillis())).split("-");
                        if (null != date && date.length == 2) {
                            currentMonth = Integer.parseInt(date[0]);
                            currentDay = Integer.parseInt(date[1]);
                        }
                        //如果今天有登录过，则连接上次成功连接的服务
                        if (currentMonth == responseServer.month
                                && currentDay == responseServer.day
                                && !TextUtils.isEmpty(aHost)
                                && aHost.equals(responseServer.host)) {
                            // HostConnectableRunable probes the saved ust_ip and ust_port on the
                            // worker thread and reports what 1 when the server is reachable; any
                            // other answer triggers a new lookup.
                            singleThreadExecutor.execute(new HostConnectableRunable(responseServer.b.ust_ip, responseServer.b.ust_port, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 1) {
                                        LogOut.i("getCurrentBestServer", "读取到" + responseServer.month + "-" + responseServer.day + "号保存记录：" + responseServer.b.ust_ip);
                                        ustServerAddress = responseServer.b.ust_ip;
                                        // Only a start result of exactly 0 is reported as
                                        // SERVER_CONNECT_FAILED.
                                        if (CLTStartClient(responseServer) != 0) {
                                            response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, responseServer));
                                        } else {
                                            response.sendEmptyMessage(WebRequest.SERVER_CONNECT_FAILED);
                                            LogOut.e(WebSdkApi_Error, "启动客户端失败");
                                        }
                                    } else {
                                        LogOut.e("getCurrentBestServer", "读取到保存记录：" + responseServer.b.ust_ip + ",该服务器无法连接，正在重新获取ust服务器");
                                        authUstServer(con, userName, response);
                                    }
                                    super.handleMessage(msg);
                                }
                            }));
                        } else {
                            LogOut.i("getCurrentBestServer", "读取到" + responseServer.month + "-" + responseServer.day + "号保存记录：" + responseServer.b.ust_ip + ",保存记录超过一天，重新获取ust服务器");
                            authUstServer(con, userName, response);
                        }
                    }
                }
            });
        }
    }

    /**
     *  覆盖服务器缓存
     */
    public boolean setCurrentBestServer(String ust_ip, int ust_port) {
        // Updates or creates the saved record with the relay address, the current aHost and a
        // month-day-hour stamp. A new record gets header code 200, an empty auth address, port 0
        // and isSelect true. An existing one keeps its other addresses.
        CheckInvalidInit();
        ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(context,
                "loginInfo");
        if (responseServer == null) {
            responseServer = new ResponseServer();
            Header h = new Header();
            h.e = 200;
            responseServer.h = h;
            ResponseServerBody responseServerBody = new ResponseServerBody();
            responseServerBody.ust_ip = ust_ip;
            responseServerBody.ust_port = ust_port;
            responseServerBody.auth_ip = "";
            responseServerBody.http_port = 0;
            responseServer.b = responseServerBody;
            responseServer.isSelect = true;
            responseServer.userName = "";
            responseServer.host = aHost;
        } else {
            responseServer.b.ust_ip = ust_ip;
            responseServer.b.ust_port = ust_port;
            responseServer.host = aHost;
        }

        // "MM-dd-HH" splits into three numbers. At 09:05 on month 3, day 14, the string "03-14-09"
        // gives month 3, day 14 and hour 9, because parseInt drops the leading zeros.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-HH");
        String[] date = simpleDateFormat.format(
                new Date(System.currentTimeMillis())).split("-");
        if (date != null && date.length == 3) {
            responseServer.month = Integer.parseInt(date[0]);

            responseServer.day = Integer.parseInt(date[1]);
            responseServer.hour = Integer.parseInt(date[2]);
        }
        Log.d("LoginInfo", JSON.toJSONString(responseServer));
        // The whole record is logged as JSON before it is saved, and the save result is returned.
        return SharedPrefsUtil.setLoginInfo(context,
                "loginInfo", responseServer);
    }

    /**
     *  覆盖服务器缓存
     */
    public boolean setCurrentBestServer(String auth_ip, int auth_port,
                                        String ust_ip, int ust_port, String cloud_ip, int cloud_port, String pay_ip, int pay_port,
                                        boolean loginIsThirdParty) {
        // Same as the two-address overload, but it replaces every address and port and the
        // third-party flag in both the new and the existing record.
        CheckInvalidInit();
        ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(context,
                "loginInfo");
        if (responseServer == null) {
            responseServer = new ResponseServer();
            Header h = new Header();
            h.e = 200;
            responseServer.h = h;
            ResponseServerBody responseServerBody = new ResponseServerBody();
            responseServerBody.auth_ip = auth_ip;
            responseServerBody.http_port = auth_port;
            responseServerBody.ust_ip = ust_ip;
            responseServerBody.ust_port = ust_port;
            responseServerBody.open_ip = cloud_ip;
            responseServerBody.open_port = cloud_port;
            responseServerBody.pay_ip = pay_ip;
            responseServerBody.pay_port = pay_port;
            responseServer.b = responseServerBody;
            responseServer.isSelect = true;
            responseServer.userName = "";
            responseServer.host = aHost;
            responseServer.loginIsThirdParty = loginIsThirdParty;
        } else {
            responseServer.b.auth_ip = auth_ip;
            responseServer.b.http_port = auth_port;
            responseServer.b.ust_ip = ust_ip;
            responseServer.b.ust_port = ust_port;
            responseServer.b.open_ip = cloud_ip;
            responseServer.b.open_port = cloud_port;
            responseServer.b.pay_ip = pay_ip;
            responseServer.b.pay_port = pay_port;
            responseServer.host = aHost;
            responseServer.loginIsThirdParty = loginIsThirdParty;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-HH");
        String[] date = simpleDateFormat.format(
                new Date(System.currentTimeMillis())).split("-");
        if (date != null && date.length == 3) {
            responseServer.month = Integer.parseInt(date[0]);
            responseServer.day = Integer.parseInt(date[1]);
            responseServer.hour = Integer.parseInt(date[2]);
        }
        Log.d("LoginInfo", JSON.toJSONString(responseServer));
        return SharedPrefsUtil.setLoginInfo(context,
                "loginInfo", responseServer);
    }

    /**
     * 保存当前服务器，下次当天登录，则使用上次成功连接的服务器登录
     *
     * @param con
     * @param ust_ip
     * @param ust_port
     * @return
     */
    public boolean setCurrentBestServer(Context con, String ust_ip, int ust_port) {
        // Unlike the other overloads, this one takes its own Context, skips CheckInvalidInit and
        // stamps only month and day, so an existing record keeps its previous hour.
        ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(con, "loginInfo");
        if (responseServer == null) {
            responseServer = new ResponseServer();
            Header h = new Header();
            h.e = 200;
            responseServer.h = h;
            ResponseServerBody responseServerBody = new ResponseServerBody();
            responseServerBody.ust_ip = ust_ip;
            responseServerBody.ust_port = ust_port;
            responseServerBody.auth_ip = "";
            responseServerBody.http_port = 0;
            responseServer.b = responseServerBody;
            responseServer.isSelect = true;
            responseServer.userName = "";
            responseServer.host = aHost;
        } else {
            responseServer.b.ust_ip = ust_ip;
            responseServer.b.ust_port = ust_port;
            responseServer.host = aHost;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        String[] date = simpleDateFormat.format(new Date(System.currentTimeMillis())).split("-");
        if (null != date && date.length == 2) {
            responseServer.month = Integer.parseInt(date[0]);
            responseServer.day = Integer.parseInt(date[1]);
        }
        return SharedPrefsUtil.setLoginInfo(con, "loginInfo", responseServer);
    }

    /**
     * 当前的服务器
     *
     * @return
     */
    public ResponseServer getServer() {
        // Returns the last saved record. The lookup paths treat a null result as having no record,
        // which is also the state after RelaseClient clears it.
        return SharedPrefsUtil.getLoginInfo(context,
                "loginInfo");

    }

    /**
     * 发送注册时需要的验证短信
     */
    public void sendSMS(int type, String phone_num, String phone_areacode,
                        Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // An empty phone number or area code is answered with what 0, and no request is sent.
        if (TextUtils.isEmpty(phone_num)) {
            LogOut.e(ERROR, "手机号为空");
            handler.sendEmptyMessage(0);
            return;
        }
        if (TextUtils.isEmpty(phone_areacode)) {
            LogOut.e(ERROR, "国家手机编码为空");
            handler.sendEmptyMessage(0);
            return;
        }
        webRequst.sendSMS(type, phone_num, phone_areacode, handler);
    }

    /**
     * 发送邮件验证码
     *
     * @param email
     * @param send_lang
     * @param handler
     */
    public void sendEmailCode(String email, int send_lang, int type, Handler handler) {
        WebRequest webRequest = new WebRequest(this);
        webRequest.sendEmailCode(email, send_lang, type, handler);
    }

    /**
     * 用户注册
     */
    public void registeredUser(String aUserId, String aPassword, String user_email,
                               String nickName, String user_phone, String user_id_card,
                               Handler handler) {
        // Plain registration: email_active 0, no verification code and an empty area code.
        registeredUser(aUserId, aPassword, user_email, nickName, user_phone,
                user_id_card, 0, null, "", handler);
    }

    public void registeredUser(String aUserId, String aPassword, String user_email,
                               String nickName, String user_phone, String user_id_card,
                               int email_active, int client_lang, Handler handler) {
        // Sets the static language on WebRequest, so it applies to every later request as well,
        // not only this registration.
        WebRequest.aLangId = client_lang;
        registeredUser(aUserId, aPassword, user_email, nickName, user_phone,
                user_id_card, email_active, null, "", handler);
    }

    /**
     * 用户注册 验证码方式验证
     */
    public void registeredEmail(String aUserId, String aPassword, String nickName, String user_phone, String user_id_card, String code, Handler handler) {
        // Email registration uses the email as the user id and sends email_active 4 with the code.
        registeredUser(aUserId, aPassword, aUserId, nickName, user_phone,
                user_id_card, 4, code, "", handler);
    }

    public void registeredPhone(String phone_areacode, String phone, String aPassword, String user_email, String nickName, String user_id_card, String code, Handler handler) {
        // Phone registration builds the user id from area code plus number, for example "44" and
        // "7000" give "447000", and sends email_active 3.
        String aUserId = phone_areacode + phone;
        registeredUser(aUserId, aPassword, user_email, nickName,
                phone, user_id_card, 3, code, phone_areacode, handler);
    }

    /**
     * 用户注册
     */
    @Deprecated
    public void registeredUser(String aUserId, String aPassword, String user_email,
                               String nickName, String user_phone, String user_id_card,
                               int email_active, String code, String phone_areacode, Handler handler) {

        // The static email_active is set before validation, so even a rejected call changes it for
        // the next request.
        WebRequest.email_active = email_active;
        WebRequest webRequst = new WebRequest(this);
        if (TextUtils.isEmpty(aUserId)) {
            LogOut.e(ERROR, "用户名为空");
            handler.sendEmptyMessage(0);
            return;
        }
        if (TextUtils.isEmpty(aPassword)) {
            LogOut.e(ERROR, "密码为空");
            handler.sendEmptyMessage(0);
            return;
        }
        webRequst.registeredUser(aUserId, aPassword, user_email, nickName,
                user_phone, user_id_card, code, phone_areacode, handler);
    }

    /**
     * 登陆（密码登陆）
     */
    public void loginServerAtUserId(String aUserCode, String aUserId, String aPassword, Handler handler) {
        CheckInvalidInit();
        WebRequest webRequst = new WebRequest(this);

        // Local-list mode without local push does not contact the server. It saves a local-mode
        // UserInfo under the same host-port-backup key that setupHost reads, marks the client
        // logged in, and answers 200 with isLocalLogin.
        if (!isSuportLocalAlarmPush && isLocalList) {//如果是当前处于离线模式，直接本地登陆
            String saveKey = aHost + "-" + aPort + "-" + sBackDoMainIp;
            UserInfo userInfo = new UserInfo("", "", "", "", aClientId, true, true, "", saveKey);
            UserInfo.setUserInfo(context, userInfo);
            isAutualLogin = true;
            ResponseCommon responseCommon = new ResponseCommon();
            responseCommon.h = new Header();
            responseCommon.isLocalLogin = true;
            responseCommon.h.e = 200;
            handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, responseCommon));
        } else {
            webRequst.loginServerAtUserId(isLocalList, aUserCode, aUserId, aPassword, "", 0, handler);
            // A remote login also fixes the device-list cache name for this host and user, which
            // the getNodeList variants read when isDevListCache is on.
            cacheListPath = "//data//data//" + context.getPackageName() + "//devlist" + aHost + aUserId + ".data";
        }
    }

    /**
     * 用户登录服务器
     *
     * @param aUserId  <br>
     * @param aPassword <br>
     * @param context <br>
     */
    public void loginServerAtUserId(Context context, String aUserId, String aPassword, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        setContext(context);

        // This overload answers local mode without saving a UserInfo or setting isAutualLogin.
        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            ResponseCommon responseCommon = new ResponseCommon();
            Header h = new Header();
            responseCommon.h = h;
            responseCommon.isLocalLogin = true;
            responseCommon.h.e = 200;
            response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, responseCommon));
        } else {
            webRequst.loginServerAtUserId(context, isLocalList, aUserId, aPassword, response);
            cacheListPath = "//data//data//" + context.getPackageName() + "//" + "devlist" + aHost + aUserId + ".data";
        }
    }


    /**
     * 验证码登陆
     */
    public void loginServerAtCode(String areacode, String phoneOrEmail, String ver_code, int ver_type, Handler handler) {
        CheckInvalidInit();
        WebRequest webRequst = new WebRequest(this);
        // Code login goes to the server even in local-list mode. The password is empty, and the
        // code and its type are sent in its place.
        webRequst.loginServerAtUserId(false, areacode, phoneOrEmail, "", ver_code, ver_type, handler);
        cacheListPath = "//data//data//" + context.getPackageName() + "//devlist" + aHost + phoneOrEmail + ".data";
    }

    /**
     * 第三方方法登陆
     */
    public void loginServerAtUserIdByThirdParty(String open_id, String open_name,
                                                int open_type, String open_user, Handler handler) {
        CheckInvalidInit();
        WebRequest webRequst = new WebRequest(this);
        webRequst.loginServerAtUserIdByThirdParty(open_id, open_name, open_type,
                open_user, handler);
    }

    /**
     * 注销
     *
     * @param handler
     */
    public void logoutServer(int disableAlarm, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // Local mode answers 200 itself after the token-invalid flow and clears isLocalList
        // directly, leaving WebRequest.localLogin as it was. Remote mode sends the logout with
        // disableAlarm.
        if (isLocalList) {
            // 本地模式直接走令牌失效流程关闭连接
            webRequst.onIoTTokenInvalid(null, handler, true);
            ResponseCommon responseCommon = new ResponseCommon();
            responseCommon.h = new Header();
            responseCommon.h.e = 200;
            handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, responseCommon));
            isLocalList = false;
        } else {
            webRequst.logoutServer(disableAlarm);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_LOGOUT, handler);
        }
    }

    /**
     * 获取设备共享信息
     *
     * @param handler
     */
    public void getDevShareInfo(String dev_id, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getDevShareInfo(dev_id);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_DEV_SHARE_INFO, handler);
    }

    /**
     * 修改设备节点顺序
     */
    public void modifyDevNodeOrder(String node_id, int node_order,
                                   Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        boolean isSuccess = false;
        // In local mode every entry whose node_id text equals node_id gets the new order, and then
        // the whole list is rewritten. A failed write still sends SERVER_RESPONSE_SUCCEED, but
        // with no object.
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id))
                    devItemInfo.node_order = node_order;
            }
            isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.modifyDevNodeOrder(node_id, node_order);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DEV_NODE_ORDER, handler);
        }
    }


    /**
     * 获取设备节点列表
     */
    public void getNodeList(final boolean isLocalList, final String parent_node_id, final int page_index, final int page_size,
                            final Handler handler) {
        // Also switches the client's mode, so later calls made without the flag follow it.
        this.isLocalList = isLocalList;
        if (isLocalList) {
            new Thread() {
                public void run() {
                    // Locks on the String object that localFilePath refers to at this moment,
                    // which serializes local reads across these background threads.
                    synchronized (localFilePath) {
                        ResponseDevList responseDevList = readLocalNodeList(localFilePath);
                        // An empty parent id or "0" marks the reply as the root directory.
                        if (responseDevList != null && (TextUtils.isEmpty(parent_node_id) || parent_node_id.equals("0"))) {
                            responseDevList.isRootDir = true;
                        }
                        handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, responseDevList));
                    }
                    super.run();
                }
            }.start();
        } else {
            // Refreshes SESSION_ID from the saved UserInfo so the request carries the current
            // session.
            UserInfo userInfo = UserInfo.getUserInfo(context);
            if (userInfo != null) {
                SESSION_ID = userInfo.getSessionId();
            }
            // With caching on, the handler can receive two success messages: first the cached list
            // flagged isDevListCache, then the server's list.
            if (isDevListCache) {
                ResponseDevList cachedDevList = readLocalNodeList(cacheListPath);
                if (cachedDevList != null && cachedDevList.b.nodes != null) {
                    cachedDevList.isDevListCache = true;
                    if (TextUtils.isEmpty(parent_node_id) || parent_node_id.equals("0")) {
                        cachedDevList.isRootDir = true;
                    }
                    handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, cachedDevList));
                }
            }
            WebRequest webRequst = new WebRequest(this);
            webRequst.getNodeList(parent_node_id, page_index, page_size);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_DEV_LIST, handler);
        }
    }

    /**
     * 获取设备节点列表
     */
    public void getNodeList(String parent_node_id, int page_index, int page_size,
                            Handler handler) {
        // Uses the current isLocalList, so the mode set by the last call, login or saved session
        // decides the path.
        getNodeList(isLocalList, parent_node_id, page_index, page_size, handler);
    }

    /**
     * 获取设备列表,使用分页来获取数据
     *
     * @param isLocalList    是否是获取本地设备列表
     * @param parent_node_id <br>
     * @param page_index     <br>
     * @param page_size      <br>
     * @param response       <br>
     */
    public void getNodeList(final boolean isLocalList, final int parent_node_id, int page_index, int page_size, final Handler response) {

        // Same as the String overload, except that a parent id of 0 marks the root and the remote
        // branch does not refresh SESSION_ID.
        this.isLocalList = isLocalList;
        if (isLocalList) {//获取本地的列表
            new Thread() {
                @Override
                public void run() {
                    synchronized (localFilePath) {
                            ResponseDevList responseDevList = readLocalNodeList(localFilePath);
                            if (responseDevList != null && parent_node_id == 0) {
                                responseDevList.isRootDir = true;
                            }
                            response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, responseDevList));
                    }
                    super.run();
                }
            }.start();

        } else {
            if (isDevListCache) {
                ResponseDevList cachedDevList = readLocalNodeList(cacheListPath);
                if (cachedDevList != null && cachedDevList.b.nodes != null) {
                    cachedDevList.isDevListCache = true;
                    if (parent_node_id == 0) {
                        cachedDevList.isRootDir = true;
                    }
                    response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, cachedDevList));
                }
            }
            WebRequest webRequst = new WebRequest(this);
            webRequst.getNodeList(parent_node_id, page_index, page_size);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_DEV_LIST, response);
        }
    }

    /**
     * 获取设备列表
     *
     * @param parent_node_id <br>
     * @param page_index     <br>
     * @param page_size      <br>
     * @param response       <br>
     */
    public void getNodeList(int parent_node_id, int page_index, int page_size, final Handler response) {
        // Follows the current isLocalList, as the String-id delegate does.
        getNodeList(isLocalList, parent_node_id, page_index, page_size, response);
    }


    /**
     * 修改用户密码
     */
    public void modifyUserPassword(String aOldPassword, String aNewPassword,
                                   Handler handler) {
        // Each password change builds one request and sends it under
        // CLIENT_MESSAGE_MODIFY_PAWSSWORD; there is no local-mode branch.
        WebRequest webRequst = new WebRequest(this);
        webRequst.modifyUserPassword(aOldPassword, aNewPassword);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_PAWSSWORD, handler);
    }

    /**
     * 修改用户密码（重载userName）
     */
    public void modifyUserPassword(String userName, String aOldPassword,
                                   String aNewPassword, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst
                .modifyUserPassword(userName, aOldPassword, aNewPassword);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_PAWSSWORD, handler);
    }

    /**
     * 修改用户密码（重载userName）
     */
    public void modifyUserPassword(String userName, String aOldPassword, String ver_code, String aNewPassword, int ver_type,
                                   Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst
                .modifyUserPassword(userName, aOldPassword, ver_code, aNewPassword, ver_type);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_PAWSSWORD, handler);
    }

    /**
     * 重置用户密码
     */
    public void resetUserPassword(String user_id, int language,
                                  Handler handler) {
        // WebRequest sends this request and answers on handler itself; there is no local-mode
        // branch.
        WebRequest webRequst = new WebRequest(this);
        webRequst
                .resetUserPassword(user_id, language, handler);
    }

    /**
     * 添加设备节点信息
     *
     * @param node_name   节点名称
     * @param node_type   节点类型
     * @param conn_mode   连接方式
     * @param vendor_id   服务商ID
     * @param dev_umid    设备ID
     * @param dev_addr    设备IP
     * @param dev_port    设备端口
     * @param dev_user    设备用户名
     * @param dev_passwd  设备密码
     * @param dev_ch_num  通道数
     * @param dev_ch_no   设备通道
     * @param handler     Handler 回调函数接口
     */
    public void addNodeInfo(String node_name, String parent_node_id,
                            int node_type, int conn_mode, int vendor_id, String dev_umid,
                            String dev_addr, int dev_port, String dev_user,
                            String dev_passwd, int dev_ch_num, int dev_ch_no,
                            int dev_stream_no, int only_umid, int limit_appid, Handler handler) {
        // Ids longer than UMID_MAX_LENGTH are refused before blanks are removed, so any blanks
        // count toward the length.
        if (!TextUtils.isEmpty(dev_umid) && dev_umid.length() > UMID_MAX_LENGTH) {
            handler.sendEmptyMessage(WebRequest.UMID_INVALID);
            LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
            return;
        }
        // 设备umid去掉指定字符，防止设备id含有空格
        dev_umid = CommenUtil.replaceBlank(dev_umid);
        // A line break left after cleaning is only logged, and the id is kept as it is.
        if (dev_umid.contains("\n") || dev_umid.contains("\r\n")) {
            Log.i("dev_umid", "存在换行符");
        }

        WebRequest webRequst = new WebRequest(this);
        // Local mode builds the entries itself and needs localFilePath; an empty path is answered
        // with WebRequest.LOCAL_DEV_CACHE_PATH_NULL.
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            DevItemInfo devItemInfo;
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            if (TextUtils.isEmpty(dev_addr)) {
                dev_addr = "";
            }
            if (TextUtils.isEmpty(dev_umid)) {
                dev_umid = "";
            }

            // Node ids are the clock remainder plus the list size at the moment each entry is
            // made. With a remainder of 1000 and 5 entries, the parent gets "1005" and its
            // children "1006", "1007" and so on, since each add grows the list by one. The sum is
            // int arithmetic done before conversion to text, so it wraps negative when the
            // remainder is within the list size of Integer.MAX_VALUE.
            int nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            // Type 1 nodes are stored as DVRs and every other type as cameras.
            devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, devItemInfos.size() + nodeId + "",
                    dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA, null,null);
            // Both node types get a dev_id from node id, umid and dev_ch_num; for a DVR parent
            // that is the channel count, not a channel number.
            if (node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            } else if (node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            }
            devItemInfos.add(devItemInfo);
            // A DVR also gets one child per channel, typed 2 and named "<name> 1", "<name> 2" and
            // so on. Both channel fields are set to the zero-based index, and dev_id is built from
            // that index. A dev_ch_num of 0 or less adds no children.
            if (node_type == 1) {
                for (int i = 0; i < dev_ch_num; i++) {
                    DevItemInfo devItemInfo1 = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1), devItemInfo.node_id,
                            2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null,null);
                    devItemInfo1.dev_id = encryptDevId(String.valueOf(devItemInfo1.node_id), dev_umid, i);
                    devItemInfos.add(devItemInfo1);
                }
            }
            // The reply carries the parent's node_id. A failed write sends the success code with
            // no object.
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseAddNode commonSocketText = new ResponseAddNode();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                commonSocketText.b = new ResponseAddNodeBody();
                commonSocketText.b.node_id = devItemInfo.node_id;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            // Remote mode sends the same fields, and the server assigns the ids.
            webRequst
                    .addNodeInfo(node_name, parent_node_id, node_type,
                            conn_mode, vendor_id, dev_umid, dev_addr, dev_port,
                            dev_user, dev_passwd, dev_ch_num, dev_ch_no,
                            dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR
                                    : DeviceTypeDef.DEVICE_CAMREA, null, only_umid, limit_appid);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ADD_DEV, handler);
        }
    }


    /**
     * 添加设备节点信息
     *
     * @param node_name   节点名称
     * @param node_type   节点类型
     * @param conn_mode   连接方式
     * @param vendor_id   服务商ID
     * @param dev_umid    设备ID
     * @param dev_addr    设备IP
     * @param dev_port    设备端口
     * @param dev_user    设备用户名
     * @param dev_passwd  设备密码
     * @param dev_ch_num  通道数
     * @param dev_ch_no   设备通道
     * @param custom_param 自定义通道参数
     * @param handler     Handler 回调函数接口
     */
    public void addNodeInfo(String node_name, String parent_node_id,
                            int node_type, int conn_mode, int vendor_id, String dev_umid,
                            String dev_addr, int dev_port, String dev_user,
                            String dev_passwd, int dev_ch_num, int dev_ch_no,
                            int dev_stream_no, int only_umid, int limit_appid, String custom_param, Handler handler) {
        // Same steps as the previous overload, with custom_param copied into the parent, each
        // child and the remote request.
        if (!TextUtils.isEmpty(dev_umid) && dev_umid.length() > UMID_MAX_LENGTH) {
            handler.sendEmptyMessage(WebRequest.UMID_INVALID);
            LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
            return;
        }
        // 设备umid去掉指定字符，防止设备id含有空格
        dev_umid = CommenUtil.replaceBlank(dev_umid);
        if (dev_umid.contains("\n") || dev_umid.contains("\r\n")) {
            Log.i("dev_umid", "存在换行符");
        }

        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            DevItemInfo devItemInfo;
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            if (TextUtils.isEmpty(dev_addr)) {
                dev_addr = "";
            }
            if (TextUtils.isEmpty(dev_umid)) {
                dev_umid = "";
            }

            int nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, devItemInfos.size() + nodeId + "",
                    dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA, null, custom_param);
            if (node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            } else if (node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            }
            devItemInfos.add(devItemInfo);
            if (node_type == 1) {
                for (int i = 0; i < dev_ch_num; i++) {
                    DevItemInfo devItemInfo1 = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1), devItemInfo.node_id,
                            2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null, custom_param);
                    devItemInfo1.dev_id = encryptDevId(String.valueOf(devItemInfo1.node_id), dev_umid, i);
                    devItemInfos.add(devItemInfo1);
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseAddNode commonSocketText = new ResponseAddNode();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                commonSocketText.b = new ResponseAddNodeBody();
                commonSocketText.b.node_id = devItemInfo.node_id;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst
                    .addNodeInfo(node_name, parent_node_id, node_type,
                            conn_mode, vendor_id, dev_umid, dev_addr, dev_port,
                            dev_user, dev_passwd, dev_ch_num, dev_ch_no,
                            dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR
                                    : DeviceTypeDef.DEVICE_CAMREA, null, only_umid, limit_appid,custom_param);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ADD_DEV, handler);
        }
    }

    /**
     * 添加节点信息
     *
     * @param node_name      <br>
     * @param parent_node_id <br>
     * @param node_type      <br>
     * @param conn_mode      <br>
     * @param vendor_id      <br>
     * @param dev_umid       <br>
     * @param dev_addr       <br>
     * @param dev_port       <br>
     * @param dev_user       <br>
     * @param dev_passwd     <br>
     * @param dev_ch_num     <br>
     * @param dev_ch_no      <br>
     * @param dev_stream_no  <br>
     * @param response       <br>
     */
    public void addNodeInfo(String node_name, int parent_node_id, int node_type, int conn_mode, int vendor_id,
                            String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no,
                            int dev_stream_no, final Handler response) {
        // This overload skips the umid length check and blank removal, and its success reply
        // carries no node_id.
        WebRequest webRequst = new WebRequest(this);

        if (isLocalList) {

            if (TextUtils.isEmpty(localFilePath)) {
                response.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);

            if (TextUtils.isEmpty(dev_addr)) dev_addr = "";

            if (TextUtils.isEmpty(dev_umid)) dev_umid = "";

            //以当前时间生成节点id
            int nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            DevItemInfo devItemInfo = FileUtils.toDevItemInfo(node_name, String.valueOf(parent_node_id), node_type, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA, null, null);


            if (node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            } else if (node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            }

            devItemInfos.add(devItemInfo);

            if (node_type == 1) {
                for (int i = 0; i < dev_ch_num; i++) {
                    DevItemInfo devItemInfo_ = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1), devItemInfo.node_id, 2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null, null);
                    devItemInfo_.dev_id = encryptDevId(String.valueOf(devItemInfo_.node_id), dev_umid, i);
                    devItemInfos.add(devItemInfo_);
                }
            }

            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, commonSocketText));
            } else {
                response.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }

            return;
        }

        // Remote mode is reached by falling through once the local branch has returned.
        webRequst.addNodeInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_ADD_DEV, response);
    }

    /**
     * 添加设备节点信息
     *
     * @param node_name   节点名称
     * @param parent_node_id
     * @param node_type   节点类型
     * @param conn_mode   连接方式
     * @param vendor_id   服务商ID
     * @param dev_umid    设备ID
     * @param dev_addr    设备IP
     * @param dev_port    设备端口
     * @param dev_user    设备用户名
     * @param dev_passwd  设备密码
     * @param dev_ch_num  通道数
     * @param dev_ch_no   设备通道
     * @param dev_stream_no
     * @param dev_type    设备类型
     * @param sub_names   子设备通道名称集合
     * @param handler     Handler 回调函数接口
     */
    public void addNodeInfoEx(String node_name, String parent_node_id, int node_type, int conn_mode, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names, int only_umid, int limit_appid, Handler handler) {
        // Same length check and blank removal as addNodeInfo, without the line-break log.
        if (!TextUtils.isEmpty(dev_umid) && dev_umid.length() > UMID_MAX_LENGTH) {
            handler.sendEmptyMessage(WebRequest.UMID_INVALID);
            LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
            return;
        }
        dev_umid = CommenUtil.replaceBlank(dev_umid);
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            DevItemInfo devItemInfo;
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            if (TextUtils.isEmpty(dev_addr)) {
                dev_addr = "";
            }
            if (TextUtils.isEmpty(dev_umid)) {
                dev_umid = "";
            }

            int nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

            devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, devItemInfos.size() + nodeId + "",
                    dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names,null);
            if (node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            } else if (node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            }
            devItemInfos.add(devItemInfo);
            if (node_type == 1) {
                for (int i = 0; i < dev_ch_num; i++) {
                    DevItemInfo devItemInfo1;
                    // A child takes its name from sub_names at its index when that entry exists
                    // and is non-empty, and it is then typed as a camera. Otherwise it gets the
                    // default "<name> <n>" and the parent's dev_type. For example, sub_names of
                    // size 1 with dev_ch_num 3 names channel 0 from the list and channels 1 and 2
                    // by default.
                    if (sub_names != null && sub_names.size() > i && !TextUtils.isEmpty(sub_names.get(i))) {
                        devItemInfo1 = FileUtils.toDevItemInfo(sub_names.get(i), devItemInfo.node_id, 2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null,null);
                    } else {
                        devItemInfo1 = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1), devItemInfo.node_id, 2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, dev_type, null,null);
                    }
                    devItemInfo1.dev_id = encryptDevId(String.valueOf(devItemInfo1.node_id), dev_umid, i);
                    devItemInfos.add(devItemInfo1);
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseAddNode commonSocketText = new ResponseAddNode();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                commonSocketText.b = new ResponseAddNodeBody();
                commonSocketText.b.node_id = devItemInfo.node_id;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.addNodeInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names, only_umid, limit_appid);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ADD_DEV, handler);
        }
    }

    /**
     * 添加设备节点信息
     *
     * @param node_name   节点名称
     * @param parent_node_id
     * @param node_type   节点类型
     * @param conn_mode   连接方式
     * @param vendor_id   服务商ID
     * @param dev_umid    设备ID
     * @param dev_addr    设备IP
     * @param dev_port    设备端口
     * @param dev_user    设备用户名
     * @param dev_passwd  设备密码
     * @param dev_ch_num  通道数
     * @param dev_ch_no   设备通道
     * @param dev_stream_no
     * @param dev_type    设备类型
     * @param sub_names   子设备通道名称集合
     * @param custom_param 自定义通道参数
     * @param handler     Handler 回调函数接口
     */
    public void addNodeInfoEx(String node_name, String parent_node_id, int node_type, int conn_mode, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names, int only_umid, int limit_appid, String custom_param, Handler handler) {
        // Same as the previous addNodeInfoEx, with custom_param copied into every new entry and
        // into the remote request.
        if (!TextUtils.isEmpty(dev_umid) && dev_umid.length() > UMID_MAX_LENGTH) {
            handler.sendEmptyMessage(WebRequest.UMID_INVALID);
            LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
            return;
        }
        dev_umid = CommenUtil.replaceBlank(dev_umid);
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            DevItemInfo devItemInfo;
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            if (TextUtils.isEmpty(dev_addr)) {
                dev_addr = "";
            }
            if (TextUtils.isEmpty(dev_umid)) {
                dev_umid = "";
            }

            int nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, devItemInfos.size() + nodeId + "",
                    dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names, custom_param);
            if (node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            } else if (node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            }
            devItemInfos.add(devItemInfo);
            if (node_type == 1) {
                for (int i = 0; i < dev_ch_num; i++) {
                    DevItemInfo devItemInfo1;
                    if (sub_names != null && sub_names.size() > i && !TextUtils.isEmpty(sub_names.get(i))) {
                        devItemInfo1 = FileUtils.toDevItemInfo(sub_names.get(i), devItemInfo.node_id, 2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null, custom_param);
                    } else {
                        devItemInfo1 = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1), devItemInfo.node_id, 2, conn_mode, vendor_id, devItemInfos.size() + nodeId + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, dev_type, null, custom_param);
                    }
                    devItemInfo1.dev_id = encryptDevId(String.valueOf(devItemInfo1.node_id), dev_umid, i);
                    devItemInfos.add(devItemInfo1);
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseAddNode commonSocketText = new ResponseAddNode();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                commonSocketText.b = new ResponseAddNodeBody();
                commonSocketText.b.node_id = devItemInfo.node_id;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.addNodeInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names, only_umid, limit_appid,custom_param);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ADD_DEV, handler);
        }
    }

    /**
     * 添加设备节点信息
     * @param devItemInfo DevItemInfo
     * @param custom_param 多通道设备扩展字段参数
     * @param handler     Handler 回调函数接口
     */
    public void addNodeInfoEx(final DevItemInfo devItemInfo, String custom_param, Handler handler) {
        // A null item is only logged; the handler receives nothing.
        if (devItemInfo == null) {
            LogOut.e(ERROR, "devItemInfo 为空");
            return;
        }
        if (!TextUtils.isEmpty(devItemInfo.umid) && devItemInfo.umid.length() > UMID_MAX_LENGTH) {
            handler.sendEmptyMessage(WebRequest.UMID_INVALID);
            LogOut.e(ERROR, "非法 dev_umid ");
            return;
        }
        WebRequest webRequst = new WebRequest(this);
        // The caller's own DevItemInfo is changed and stored. An empty ip or umid becomes "", and
        // the item gets a new node_id, conn_params rebuilt from its fields, and a dev_id.
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            if (TextUtils.isEmpty(devItemInfo.ip)) {
                devItemInfo.ip = "";
            }
            if (TextUtils.isEmpty(devItemInfo.umid)) {
                devItemInfo.umid = "";
            }

            int nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

            // Same clock-plus-size id as addNodeInfo; the children follow with the next numbers.
            devItemInfo.node_id = devItemInfos.size() + nodeId + "";
            devItemInfo.conn_params = DevItemInfo.toConnectParams(devItemInfo.vendor_id, devItemInfo.umid,
                    devItemInfo.ip, devItemInfo.port, devItemInfo.dev_user,
                    devItemInfo.dev_passaword, devItemInfo.dev_ch_num, devItemInfo.dev_ch_no, devItemInfo.dev_stream_no);
            if (devItemInfo.node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), devItemInfo.umid, devItemInfo.dev_ch_num);
            } else if (devItemInfo.node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), devItemInfo.umid, devItemInfo.dev_ch_num);
            }
            devItemInfos.add(devItemInfo);
            if (devItemInfo.node_type == 1) {
                for (int i = 0; i < devItemInfo.dev_ch_num; i++) {
                    DevItemInfo devItemInfo1;
                    if (devItemInfo.sub_names != null && devItemInfo.sub_names.size() > i && !TextUtils.isEmpty(devItemInfo.sub_names.get(i))) {
                        devItemInfo1 = FileUtils.toDevItemInfo(devItemInfo.sub_names.get(i), devItemInfo.node_id, 2,
                                devItemInfo.conn_mode, devItemInfo.vendor_id, devItemInfos.size() + nodeId + "",
                                devItemInfo.umid, devItemInfo.ip, devItemInfo.port, devItemInfo.dev_user, devItemInfo.dev_passaword, i, i,
                                devItemInfo.dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null, custom_param);
                    } else {
                        devItemInfo1 = FileUtils.toDevItemInfo(devItemInfo.node_name + " " + String.valueOf(i + 1), devItemInfo.node_id, 2,
                                devItemInfo.conn_mode, devItemInfo.vendor_id, devItemInfos.size() + nodeId + "",
                                devItemInfo.umid, devItemInfo.ip, devItemInfo.port, devItemInfo.dev_user, devItemInfo.dev_passaword, i, i,
                                devItemInfo.dev_stream_no, devItemInfo.dev_type, null, custom_param);
                    }
                    devItemInfo1.dev_id = encryptDevId(String.valueOf(devItemInfo1.node_id), devItemInfo.umid, i);
                    devItemInfos.add(devItemInfo1);
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseAddNode commonSocketText = new ResponseAddNode();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                commonSocketText.b = new ResponseAddNodeBody();
                commonSocketText.b.node_id = devItemInfo.node_id;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED, commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            // Remote mode sends the item's fields as given, and the server assigns the ids.
            webRequst.addNodeInfo(devItemInfo.node_name, devItemInfo.parent_node_id, devItemInfo.node_type,
                    devItemInfo.conn_mode, devItemInfo.vendor_id, devItemInfo.umid, devItemInfo.ip, devItemInfo.port,
                    devItemInfo.dev_user, devItemInfo.dev_passaword, devItemInfo.dev_ch_num, devItemInfo.dev_ch_no,
                    devItemInfo.dev_stream_no, devItemInfo.dev_type, devItemInfo.sub_names,
                    devItemInfo.only_umid, devItemInfo.limit_appid, custom_param);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ADD_DEV, handler);
        }
    }

    /**
     * 修改设备节点信息
     */
    public void modifyNodeInfo(String node_id, String node_name, int node_type,
                               int id_type, int vendor_id, String dev_umid,
                               String dev_addr, int dev_port, String dev_user,
                               String dev_passwd, int dev_ch_no, int dev_stream_no, String custom_param, int update_channelname, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // Local mode edits in one pass. The matching node gets the new name and connection fields.
        // Its direct children get the new connection fields but keep the channel number parsed
        // from their own conn_params.
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    devItemInfo.node_name = node_name;
                    // The matched node's conn_params are rebuilt from the new values, with
                    // dev_ch_no given for both channel arguments.
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(
                            vendor_id, dev_umid, dev_addr, dev_port, dev_user,
                            dev_passwd, dev_ch_no, dev_ch_no, dev_stream_no);
                }
                else if (String.valueOf(devItemInfo.parent_node_id)
                        .equals(node_id)) {
                    // With update_channelname 1, a child is renamed from the new name and its
                    // zero-based channel plus one; for example, new name "Gate" and channel 2 give
                    // "Gate 3".
                    if (update_channelname == 1) {
                        devItemInfo.node_name = node_name + " "
                                + (devItemInfo.dev_ch_no + 1);
                    }
                    ConnectInfo connectInfo = ConnectInfo
                            .changetoConnectInfo(devItemInfo.conn_params);
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(
                            vendor_id, dev_umid, dev_addr, dev_port, dev_user,
                            dev_passwd, connectInfo.DevChNo,
                            connectInfo.DevChNo, dev_stream_no);
                    // 修改子文件的umid、端口、用户名、密码
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                // A failed write still sends the success code, without an object.
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.modifyNodeInfo(node_id, node_name, node_type, id_type,
                    vendor_id, dev_umid, dev_addr, dev_port, dev_user,
                    dev_passwd, dev_ch_no, dev_stream_no, custom_param, update_channelname);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_DEV, handler);
        }
    }

    /**
     * 修改设备节点信息
     */
    public void modifyNodeInfo(String node_id, String node_name, int node_type,
                               int id_type, int vendor_id, String dev_umid,
                               String dev_addr, int dev_port, String dev_user,
                               String dev_passwd, int dev_ch_no, int dev_stream_no, String custom_param, int update_channelname, String pk, Handler handler) {
        // Same as the previous overload; pk goes only into the remote request.
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    devItemInfo.node_name = node_name;
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(
                            vendor_id, dev_umid, dev_addr, dev_port, dev_user,
                            dev_passwd, dev_ch_no, dev_ch_no, dev_stream_no);
                }
                else if (String.valueOf(devItemInfo.parent_node_id)
                        .equals(node_id)) {
                    if (update_channelname == 1) {
                        devItemInfo.node_name = node_name + " "
                                + (devItemInfo.dev_ch_no + 1);
                    }
                    ConnectInfo connectInfo = ConnectInfo
                            .changetoConnectInfo(devItemInfo.conn_params);
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(
                            vendor_id, dev_umid, dev_addr, dev_port, dev_user,
                            dev_passwd, connectInfo.DevChNo,
                            connectInfo.DevChNo, dev_stream_no);
                    // 修改子文件的umid、端口、用户名、密码
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.modifyNodeInfo(node_id, node_name, node_type, id_type,
                    vendor_id, dev_umid, dev_addr, dev_port, dev_user,
                    dev_passwd, dev_ch_no, dev_stream_no, custom_param, update_channelname, pk);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_DEV, handler);
        }
    }

    /**
     * 修改节点信息
     *
     * @param node_id
     * @param node_name  <br>
     * @param node_type  <br>
     * @param id_type    <br>                {@link NodeDescription}
     * @param vendor_id  <br>
     * @param dev_umid   <br>
     * @param dev_addr   <br>
     * @param dev_port   <br>
     * @param dev_user   <br>
     * @param dev_passwd <br>
     * @param dev_ch_no  <br>
     * @param dev_stream_no
     * @param response   <br>
     */
    public void modifyNodeInfo(String node_id, String node_name, int node_type, int id_type, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_no,
                               int dev_stream_no, final Handler response) {
        // Same local branch as the other overloads, without child renaming.
        WebRequest webRequst = new WebRequest(this);

        if (isLocalList) {

            if (TextUtils.isEmpty(localFilePath)) {
                response.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);


            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    devItemInfo.node_name = node_name;
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_no, dev_ch_no, dev_stream_no);
                } else if (String.valueOf(devItemInfo.parent_node_id).equals(node_id)) {
                    ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, connectInfo.DevChNo, connectInfo.DevChNo, dev_stream_no);
                }
            }


            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                response.sendMessage(Message.obtain(response, WebRequest.SERVER_RESPONSE_SUCCEED, commonSocketText));
            } else {
                response.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }

            return;
        }

        webRequst.modifyNodeInfo(node_id, node_name, node_type, id_type, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_no, dev_stream_no);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_DEV, response);
    }

    /**
     * 删除设备节点信息
     *
     * @param node_id
     * @param node_type
     * @param id_type
     * @param dev_type
     * @param from_user
     * @param to_user
     * @param handler
     */
    public void deleteNodeInfoEx(String node_id, int node_type, int id_type, int dev_type, String from_user, String to_user, Handler handler) {
        // Local deletion removes the node and its direct children only; deeper descendants are not
        // searched.
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
            List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    deleteItems.add(devItemInfo);
                    // Children, and a matched node that is itself a camera, are also collected for
                    // the relay push cleanup below.
                    if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE)
                        deleteChildItems.add(devItemInfo);
                }
                else if (String.valueOf(devItemInfo.parent_node_id).equals(
                        node_id)) {
                    deleteItems.add(devItemInfo);
                    deleteChildItems.add(devItemInfo);
                }
            }
            int[] alarm_event = {};
            // Each collected entry becomes one P2pConnectInfo carrying its umid, credentials,
            // name, dev_id and channel. The array goes straight to WebRequest.alarmSettings.
            P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems
                    .size()];
            for (int i = 0; i < p2pConnectInfos.length; i++) {
                DevItemInfo devItemInfo = deleteChildItems.get(i);
                P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
                p2pConnectInfo.umid = devItemInfo.umid;
                p2pConnectInfo.user = devItemInfo.dev_user;
                p2pConnectInfo.passwd = devItemInfo.dev_passaword;
                p2pConnectInfo.dev_name = devItemInfo.node_name;
                p2pConnectInfo.dev_id = devItemInfo.dev_id;
                p2pConnectInfo.channel = devItemInfo.dev_ch_no;
                p2pConnectInfos[i] = p2pConnectInfo;
            }
            alarmSettings(p2pConnectInfos);
            // Opcode 2 with no events for device "". In local mode without local push, this only
            // sends CLIENT_UNSUPPORT_LOCAL_PUSH to the throwaway Handler, whose constructor needs
            // a Looper on the calling thread.
            alarmSettings(2, "", alarm_event, new Handler(), "");
            // Entries are taken out of the list by removeAll, which matches by equals, before the
            // list is written back.
            devItemInfos.removeAll(deleteItems);

            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.deleteNodeInfoEx(node_id, node_type, id_type, dev_type, from_user, to_user);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_DEV, handler);
        }
    }

    /**
     * 删除设备节点信息
     *
     * @param node_id
     * @param node_type
     * @param id_type
     * @param handler
     */
    public void deleteNodeInfo(String node_id, int node_type, int id_type, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
            List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    deleteItems.add(devItemInfo);
                    if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE)
                        deleteChildItems.add(devItemInfo);
                }
                else if (String.valueOf(devItemInfo.parent_node_id).equals(
                        node_id)) {
                    deleteItems.add(devItemInfo);
                    deleteChildItems.add(devItemInfo);
                }
            }
            int[] alarm_event = {};
            P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems
                    .size()];
            for (int i = 0; i < p2pConnectInfos.length; i++) {
                DevItemInfo devItemInfo = deleteChildItems.get(i);
                P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
                p2pConnectInfo.umid = devItemInfo.umid;
                p2pConnectInfo.user = devItemInfo.dev_user;
                p2pConnectInfo.passwd = devItemInfo.dev_passaword;
                p2pConnectInfo.dev_name = devItemInfo.node_name;
                p2pConnectInfo.dev_id = devItemInfo.dev_id;
                p2pConnectInfo.channel = devItemInfo.dev_ch_no;
                p2pConnectInfos[i] = p2pConnectInfo;
            }
            alarmSettings(p2pConnectInfos);
            alarmSettings(2, "", alarm_event, new Handler(), "");
            devItemInfos.removeAll(deleteItems);

            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            // The remote request marks type 1 as a DVR and any other type as a camera.
            webRequst.deleteNodeInfo(node_id, node_type, id_type, node_type == 1 ? DeviceTypeDef.DEVICE_DVR
                    : DeviceTypeDef.DEVICE_CAMREA);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_DEV, handler);
        }
    }

    /**
     * 删除节点
     *
     * @param node_ids
     * @param node_type
     * @param id_type
     * @param dev_type
     * @param from_user
     * @param to_user
     * @param handler
     */
    public void deleteNodeInfoExs(String[] node_ids, int node_type, int id_type, int dev_type, String from_user, String to_user, Handler handler) {
        // Same as deleteNodeInfoEx for several ids at once: a node matches when its own id or its
        // parent's id is in node_ids.
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
            List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
            List<String> nodes = Arrays.asList(node_ids);
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (nodes.contains(String.valueOf(devItemInfo.node_id))) {
                    deleteItems.add(devItemInfo);
                    if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE)
                        deleteChildItems.add(devItemInfo);
                }
                else if (nodes.contains(String.valueOf(devItemInfo.parent_node_id))) {
                    deleteItems.add(devItemInfo);
                    deleteChildItems.add(devItemInfo);
                }
            }
            int[] alarm_event = {};
            P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems
                    .size()];
            for (int i = 0; i < p2pConnectInfos.length; i++) {
                DevItemInfo devItemInfo = deleteChildItems.get(i);
                P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
                p2pConnectInfo.umid = devItemInfo.umid;
                p2pConnectInfo.user = devItemInfo.dev_user;
                p2pConnectInfo.passwd = devItemInfo.dev_passaword;
                p2pConnectInfo.dev_name = devItemInfo.node_name;
                p2pConnectInfo.dev_id = devItemInfo.dev_id;
                p2pConnectInfo.channel = devItemInfo.dev_ch_no;
                p2pConnectInfos[i] = p2pConnectInfo;
            }
            alarmSettings(p2pConnectInfos);
            alarmSettings(2, "", alarm_event, new Handler(), "");
            devItemInfos.removeAll(deleteItems);

            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.deleteNodeInfoExs(node_ids, node_type, id_type, dev_type, from_user, to_user);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_DEV, handler);
        }
    }

    /**
     * 删除节点
     */
    public void deleteNodeInfos(String[] node_ids, int node_type, int id_type, Handler handler) {
        // Same as deleteNodeInfo for several ids at once.
        WebRequest webRequst = new WebRequest(this);
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
            List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
            List<String> nodes = Arrays.asList(node_ids);
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (nodes.contains(String.valueOf(devItemInfo.node_id))) {
                    deleteItems.add(devItemInfo);
                    if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE) {
                        deleteChildItems.add(devItemInfo);
                    }
                }
                else if (nodes.contains(String.valueOf(devItemInfo.parent_node_id))) {
                    deleteItems.add(devItemInfo);
                    deleteChildItems.add(devItemInfo);
                }
            }

            int[] alarm_event = {};
            P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems
                    .size()];
            for (int i = 0; i < p2pConnectInfos.length; i++) {
                DevItemInfo devItemInfo = deleteChildItems.get(i);
                P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
                p2pConnectInfo.umid = devItemInfo.umid;
                p2pConnectInfo.user = devItemInfo.dev_user;
                p2pConnectInfo.passwd = devItemInfo.dev_passaword;
                p2pConnectInfo.dev_name = devItemInfo.node_name;
                p2pConnectInfo.dev_id = devItemInfo.dev_id;
                p2pConnectInfo.channel = devItemInfo.dev_ch_no;
                p2pConnectInfos[i] = p2pConnectInfo;
            }
            alarmSettings(p2pConnectInfos);
            alarmSettings(2, "", alarm_event, new Handler(), "");
            devItemInfos.removeAll(deleteItems);

            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.deleteNodeInfos(node_ids, node_type, id_type,
                    node_type == 1 ? DeviceTypeDef.DEVICE_DVR
                            : DeviceTypeDef.DEVICE_CAMREA);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_DEV, handler);
        }
    }

    /**
     * 在本地列表中标记当前选中播放的节点
     *
     * @return
     */
    public boolean setPlayHistory(String node_id) {
        // Marks only the entry with node_id as selected to play and clears the mark on all others;
        // with no match, all marks are cleared. Returns false outside local mode, when the path is
        // empty, or when the list is empty.
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return false;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    devItemInfo.isSelectToPlay = true;
                } else {
                    devItemInfo.isSelectToPlay = false;
                }
            }

            if (!devItemInfos.isEmpty()) {
                return writeLocalNodeList(localFilePath, devItemInfos);
            }
        }
        return false;
    }

    /**
     * 获取服务器UST服务器列表
     */
    public void getServerList(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_SERVER_LIST, handler);
    }

    /**
     * 条件查询报警记录
     */
    public void queryAlarm(int page_index, int page_size, String user_id, String dev_id, int[] alarm_events, String start_time, String end_time, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // Results are requested sorted by "alarm_time".
        webRequst.queryAlarm(page_index, page_size, "alarm_time",
                user_id, dev_id, alarm_events, start_time, end_time);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
    }

    public void queryAlarm1(int page_index, int page_size, String user_id, String[] dev_ids, int[] alarm_events, String start_time, String end_time, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.queryAlarm(page_index, page_size, "alarm_time",
                user_id, dev_ids, alarm_events, start_time, end_time);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
    }


    /**
     * 查询当前用户所有报警记录
     *
     * @param handler
     */
    public void queryAlarmList(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // Local-list mode refuses unless isSuportLocalAlarmPush is set. The same gate guards the
        // other alarm, push and cloud-storage calls below.
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            // A page index and size of zero with null filters ask for every record of the user.
            webRequst.queryAlarm(0, 0, "alarm_time",
                    null, null, null, null, null);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
        }
    }

    /**
     * 查询当前设备所有报警记录
     *
     * @param handler
     */
    public void queryAlarmList(String dev_id, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.queryAlarm(0, 0, "alarm_time", null, dev_id, null, null, null);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
        }
    }

    /**
     * 删除当前用户指定报警记录
     */
    public void deleteAlarm(String alarm_id, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            // A single id goes in the first slot and an array in the second; all filters are null.
            webRequst.deleteAlarm(alarm_id, null, null, null, null, null, null);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
        }
    }

    public void deleteAlarm(String[] alarm_ids, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.deleteAlarm(null, alarm_ids, null, null, null, null, null);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
        }
    }

    /**
     * 按条件删除当前用户指定报警记录
     */
    public void deleteAllAlarm(String alarm_id, String user_id, String dev_id, int[] alarm_events, String start_time, String end_time, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.deleteAlarm(alarm_id, null, user_id, dev_id, alarm_events, start_time, end_time);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
        }
    }

    /**
     * 删除所有记录
     *
     * @param handler
     */
    public void deleteAllAlarm(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            // All-null arguments select every record.
            webRequst.deleteAlarm(null, null, null, null, null, null, null);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
        }
    }

    /**
     * 查询当前用户报警设置
     *
     * @param handler
     */
    public void queryAlarmSettings(String dev_id, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.queryAlarmSettings(dev_id);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_ALARM_SETTINGS, handler);
        }
    }

    /**
     * 查询当前用户报警设置
     *
     * @param handler
     */
    public void queryAlarmSettings(String[] dev_ids, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.queryAlarmSettings(dev_ids);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_ALARM_SETTINGS, handler);
        }
    }

    /**
     * 查询当前用户信息
     */
    public void queryInfomation(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_INFOMATION, handler);
    }

    /**
     * 获得宝宝资料信息
     */
    public void getBabyInfo(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_BABY_INFO, handler);
    }

    /**
     * 获得宝宝有关食谱
     */
    public void getCookbook(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_COOKBOOK, handler);

    }

    /**
     * 获得宝宝课程
     */
    public void getCoursesInfo(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_COURSES, handler);

    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public boolean IsLogin() {
        // Reflects only the local-mode login flag; remote logins do not set it here.
        return isAutualLogin;
    }

    /**
     * 判断是否登录(加入本地模式登入)
     *
     * @return
     */
    public boolean IsLoginEx() {
        // A local-mode user counts as logged in while UserInfo reports auto login; any other user
        // counts once SESSION_ID is non-empty.
        UserInfo userInfo = UserInfo.getUserInfo(context);
        if (userInfo != null && userInfo.isLocalMode()) {
            return userInfo.isAuto();
        }
        return !TextUtils.isEmpty(SESSION_ID);
    }

    /**
     * @return 用户信息
     * @Description: 返回当前登入用户信息
     */
    public UserInfo getUserInfo() {
        return UserInfo.getUserInfo(context);
    }

    /**
     * 释放穿透连接
     */
    public void RelaseClient() {
        // Stops the native client, forgets the saved server record, and leaves local mode without
        // going through setLocalList.
        CLTStopClient();
        SharedPrefsUtil.clearLoginInfo(context);
        isLocalList = false;
        WebRequest.ipAddress = "";
        // A client with no server address: the next request builds a fresh one, and a request
        // still running finds a client rather than null.
        WebRequest.postClient = new PostClient("", WebRequest.sBackDoMainIp);
        SESSION_ID = "";
    }

    /**
     * 报警设置
     *
     * @param opcode
     */
    public void alarmSettings(int opcode, String notify_param, int[] alarm_event, Handler handler, String... devs) {
        // devs are passed as varargs, so a call with no device ids sends an empty array.
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.alarmSettings(opcode, notify_param, alarm_event, devs);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ALARM_SETTINGS, handler);
        }
    }


    /**
     * 报警推送设置
     *
     * @param opcode
     */
    public void alarmSettingsEx(int opcode, String notify_param, int[] alarm_event, int disable_notify, Handler handler, String... devs) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.alarmSettingsEx(opcode, notify_param, alarm_event, disable_notify, devs);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_ALARM_SETTINGS, handler);
        }
    }

    /**
     * RTS穿透接口进行消息推送设置，不经过云平台
     *
     * @param p2pConnectInfos P2p连接设备的具体信息
     */
    public void alarmSettings(P2pConnectInfo[] p2pConnectInfos) {
        // A static call on WebRequest; no state of this instance is used.
        WebRequest.alarmSettings(p2pConnectInfos);
    }

    /**
     * @param enable_push     是否启动推送
     * @param client_lang     用户语言
     * @param client_token    推送标识
     * @param enable_wechat_push 是否使用微信公众平台推送
     * @param handler
     */
    public void setUserPush(int enable_push, int client_lang,
                            String client_token, int disable_push_other_users, int unread_count, int enable_wechat_push, Handler handler) {
        // Fills param_type, param_content and platform_flag with null.
        setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, null, null, enable_wechat_push, handler);
    }

    public void setUserPush(int enable_push, int client_lang, String client_token, int disable_push_other_users, int unread_count, String platform_flag,
                            int enable_wechat_push, Handler handler) {
        // Fills param_type and param_content with null and passes platform_flag through.
        setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, null, null, platform_flag, enable_wechat_push, handler);
    }

    public void setUserPush(int enable_push, int client_lang,
                            String client_token, int disable_push_other_users, int unread_count, String param_type, String param_content,
                            int enable_wechat_push, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // A refused call is answered with what CLIENT_UNSUPPORT_LOCAL_PUSH and a ResponseCommon
        // whose header code is the same value.
        if (!isSuportLocalAlarmPush && isLocalList) {
            ResponseCommon responseCommon = new ResponseCommon();
            responseCommon.h = new Header();
            responseCommon.h.e = CLIENT_UNSUPPORT_LOCAL_PUSH;
            handler.sendMessage(Message.obtain(handler, CLIENT_UNSUPPORT_LOCAL_PUSH, responseCommon));
        } else {
            // platform_flag is sent as null in this overload.
            webRequst.setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, param_type, param_content, null, enable_wechat_push);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS, handler);
        }
    }

    public void setUserPush(int enable_push, int client_lang,
                            String client_token, int disable_push_other_users, int unread_count, String param_type, String param_content, String platform_flag,
                            int enable_wechat_push, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        if (!isSuportLocalAlarmPush && isLocalList) {
            ResponseCommon responseCommon = new ResponseCommon();
            responseCommon.h = new Header();
            responseCommon.h.e = CLIENT_UNSUPPORT_LOCAL_PUSH;
            handler.sendMessage(Message.obtain(handler, CLIENT_UNSUPPORT_LOCAL_PUSH, responseCommon));
        } else {
            webRequst.setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, param_type, param_content, platform_flag, enable_wechat_push);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS, handler);
        }
    }

    /**
     * 设置用户推送信息，主力推送以该命令为主
     *
     * @param enable_push              <br>    是否启动推送 0 不启动推送 1启动推动
     * @param client_lang              <br>     推送语言 {@link Language}
     * @param client_token             <br>    推送手机的令牌,如通过gets("DeviceToken")获取
     * @param disable_push_other_users <br>    禁用其他同ID用户个推送，1.禁用  0.不禁用
     * @param unread_count
     * @param param_type
     * @param param_content <br>
     * @param response      <br>
     */
    public void setUserPush(int enable_push, int client_lang, String client_token, int disable_push_other_users, int unread_count, String param_type, String param_content, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            ResponseCommon responseCommon = new ResponseCommon();
            Header h = new Header();
            responseCommon.h = h;
            responseCommon.h.e = CLIENT_UNSUPPORT_LOCAL_PUSH;
            response.sendMessage(Message.obtain(response, CLIENT_UNSUPPORT_LOCAL_PUSH, responseCommon));
        } else {
            webRequst.setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, param_type, param_content);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS, response);
        }
    }


    /**
     * 设置用户推送信息，主力推送以该命令为主
     *
     * @param enable_push              <br>    是否启动推送 0 不启动推送 1启动推动
     * @param client_lang              <br>     推送语言 {@link Language}
     * @param client_token             <br>    推送手机的令牌,如通过gets("DeviceToken")获取
     * @param disable_push_other_users <br>    禁用其他同ID用户个推送，1.禁用  0.不禁用
     * @param unread_count
     * @param response                 <br>
     */
    public void setUserPush(int enable_push, int client_lang, String client_token, int disable_push_other_users, int unread_count, Handler response) {
        // Delegates with param_type and param_content set to null.
        setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, null, null, response);
    }


    // ///////////////localFile///////////////////////////
    private void setContext(Context context) {
        // Keeps the application context, so no activity is held. localFilePath is recomputed; for
        // example, package "p" gives "//data//data//p//localFile.data".
        this.context = context.getApplicationContext();
        localFilePath = "//data//data//" + context.getPackageName()
                + "//localFile.data";
    }

    public Context getContext() {
        return context;
    }

    // Wraps readList in a success-shaped ResponseDevList with header 200, even when the list is
    // empty.
    public ResponseDevList readLocalNodeList(String localFilePath) {
        ResponseDevList responseDevList = new ResponseDevList();
        Header header = new Header();
        header.e = 200;
        ResponseDevListBody responseDevListBody = new ResponseDevListBody();
        responseDevListBody.nodes = readList(localFilePath);
        responseDevList.b = responseDevListBody;
        responseDevList.h = header;
        return responseDevList;
    }

    // Returns the local device list and requires init. Every local-mode edit reads the whole list
    // here, changes it in memory, and writes it back with writeLocalNodeList.
    private List<DevItemInfo> readList(String localFilePath) {
        CheckInvalidInit();
        // Migrates a legacy file first. If a file exists at the path, its text is stored under the
        // same path as a preference key, encrypted when possible and raw otherwise, and the file
        // is deleted even when it was empty.
        try {
            File localFile = new File(localFilePath);
            if (localFile.exists()) {
                String readOldNodeList = FileUtils.readFile(localFilePath);
                if (!TextUtils.isEmpty(readOldNodeList)) {
                    LogOut.i("local", "读取到之前设备列表，转存中");
                    try {
                        LogOut.i("local", "存在文件数据，转写加密数据");
                        SharedPrefsUtil.putDeviceValue(context, localFilePath, RSAUtils.localDataEncryptWithRSA(readOldNodeList));
                    } catch (Exception e) {
                        LogOut.i("local", "存在文件数据，转写失败写入原始数据");
                        SharedPrefsUtil.putDeviceValue(context, localFilePath, readOldNodeList);
                    }
                }
                localFile.delete();
            } else {
                LogOut.i("local", "未采用本地文件保存，文件查找失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Text that begins with "[" and ends with "]" is taken as raw JSON. Anything else is
        // decrypted, and a failed decryption yields an empty list.
        String readNodeList = SharedPrefsUtil.getDeviceValue(context, localFilePath, "[]");
        if (readNodeList.startsWith("[") && readNodeList.endsWith("]")) {
            LogOut.i("local", "读取未加密数据，使用原始数据");
        } else {
            try {
                LogOut.i("local", "读取加密数据，开始解密");
                readNodeList = RSAUtils.localDataDecryptWithRSA(readNodeList);
            } catch (Exception e) {
                LogOut.i("local", "解密失败，数据置空");
                readNodeList = "[]";
                e.printStackTrace();
            }
        }
        List<DevItemInfo> devItemInfos = new ArrayList<DevItemInfo>();
        if (!TextUtils.isEmpty(readNodeList)) {
            // parseArray's result is returned as it is, so a null result reaches the caller as
            // null.
            devItemInfos = JSON.parseArray(readNodeList, DevItemInfo.class);
            if (devItemInfos != null) {
                LogOut.d("DevItemInfo", "DevItemInfo size:" + devItemInfos.size());
                for (int i = 0; i < devItemInfos.size(); i++) {
                    DevItemInfo devItemInfo = devItemInfos.get(i);
                    // Entries without conn_params are kept but not filled in. For the rest,
                    // conn_mode 2 copies DevId into umid, conn_mode 0 copies DevIp into ip, and
                    // other modes are left alone.
                    if (TextUtils.isEmpty(devItemInfo.conn_params)) {
                        LogOut.w("conn_params", devItemInfo.node_name + ", conn_params is NULL，devItemInfo.node_type:" + devItemInfo.node_type);
                        continue;
                    }
                    ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
                    if (devItemInfo.conn_mode == 2) {
                        devItemInfo.umid = connectInfo.DevId;
                    } else if (devItemInfo.conn_mode == 0) {
                        devItemInfo.ip = connectInfo.DevIp;
                    }
                }
            } else {
                LogOut.e("readLocalNodeList", "读取记录出错");
            }
        }
        return devItemInfos;
    }

    public boolean writeLocalNodeList(String localFilePath,
                                      List<DevItemInfo> devItemInfos) {
        CheckInvalidInit();
        // A null list returns false without writing anything.
        if (devItemInfos == null) {
            LogOut.e("writeLocalNodeList", "写入记录出错，设备列表为null");
            return false;
        }
        // Writes the list encrypted, falling back to raw JSON if encryption throws, and returns
        // what the preference store reports.
        String jsonString = JSON.toJSONString(devItemInfos);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                LogOut.e("writeLocalNodeList", "写入加密数据");
                return SharedPrefsUtil.putDeviceValue(context, localFilePath, RSAUtils
                        .localDataEncryptWithRSA(jsonString));
            } catch (Exception e) {
                LogOut.e("writeLocalNodeList", "写入加密数据失败，写入原始数据");
                return SharedPrefsUtil.putDeviceValue(context, localFilePath, jsonString);
            }
        }
        LogOut.e("writeLocalNodeList", "写入记录出错，设备列表json串为null");
        return false;
    }

    public boolean isLocalList() {
        return isLocalList;
    }


    public void setLocalList(boolean isLocalList) {
        // Keeps WebRequest's copy in step, so requests built there see the same mode.
        this.isLocalList = isLocalList;
        WebRequest.localLogin = isLocalList;
    }

    /**
     * 是否限制umid的长度（默认为true）
     */
    public static void setLimitUmidLength(boolean limitUm) {
        // Both copies change together; getDevState reads the copy on this class.
        ClientCore.limitUmidLength = limitUm;
        UmProtocol.limitUmidLength = limitUm;
    }

    /**
     * @param devs dev_id列表
     * @function 批量获取设备列表的状态
     */
    public void getDevState(List<String> devs, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // With isKeDaDev and limitUmidLength both set, every 18-character id in the caller's own
        // list is replaced by UmProtocol.kedaOffset's result before the request is built.
        if (isKeDaDev && devs != null) {
            for (int i = 0; i < devs.size(); i++) {
                String dev = devs.get(i);
                if (dev != null && dev.length() == 18 && ClientCore.limitUmidLength) {
                    devs.set(i, UmProtocol.kedaOffset(dev));
                }
            }
        }
        webRequst.getDevState(devs);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE, handler);
    }

    // This overload sends need_arm_state under the separate QUERY_DEV_STATE1 message and rewrites
    // no ids.
    public void getDevState(int need_arm_state, List<String> devs, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getDevState(need_arm_state, devs);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE1, handler);
    }

    public void getBanners(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_BANNER, handler);
    }

    public String getSaveDirName() {
        return saveDirName;
    }

    /**
     * @param saveDirName 存储路径
     * @function 修改存储路径
     */
    public void setSaveDirName(String saveDirName) {
        this.saveDirName = saveDirName;
    }

    // Returns -1 when no client exists and the native state otherwise. restartClientCore returns
    // early on 2 and waits two seconds on 1.
    public synchronized int QueryP2pServerConnState() {
        if (Newstreamparser == null)
            return -1;
        return Newstreamparser.QueryP2pServerConnState();
    }


    /**
     * @param node_id                节点ID
     * @param umid                   设备umid
     * @param ch                     通道号
     * @return
     * @Description: 将umid加密转成字符串
     */
    public String encryptDevId(String node_id, String umid, int ch) {
        // The result depends on aCustomFlag and aClientId from setupHost, so the same node gets a
        // different dev_id once those change.
        return AesEncryptionUtil.encryptDevId(aCustomFlag, 3, aClientId, node_id, umid, ch);
    }

    /**
     * 返回当前穿透服务器与验证服务器地址
     *
     * @return
     */
    public String[] getCurrentServer() {
        // Index 0 holds the relay address and index 1 the auth address; either can be empty before
        // a lookup.
        String[] serverInfo = new String[2];
        serverInfo[0] = ustServerAddress;
        serverInfo[1] = authServerAddress;
        return serverInfo;
    }


    /**
     * 设置推送，在没有登录情况下
     *
     * @param enable_push     是否启用推送
     * @param userName        用户名
     * @param client_token    用户token，推送标识
     * @param platform_flag
     * @param enable_wechat_push 是否使用微信平台推送
     * @param handler         数据处理handler
     */
    public void setUserPushWithNoLogin(int enable_push, String userName, String client_token, String platform_flag, int enable_wechat_push, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.setMobilePush(userName, client_token, enable_push, platform_flag, enable_wechat_push, handler);
    }

    /**
     * 设置绑定推送设备
     *
     * @param enable_push  0、不启动推送 1启动推动
     * @param userName
     * @param client_token 推送手机的令牌
     * @param handler
     */
    public void setUserPushWithNoLogin(int enable_push, String userName, String client_token, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.setMobilePush(context, userName, client_token, enable_push, handler);
    }

    /**
     * 查询用户属性
     *
     * @param handler
     */
    public void queryUserInfo(String userName, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.queryUserInfo(userName, handler);
    }

    /**
     * 查询用户信息，返回用户信息(包括email、autocall、user_id、user_name、user_flag、enable_push)
     *
     * @param context
     * @param userName
     * @param handler
     */
    public void queryUserInfo(Context context, String userName, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.queryUserInfo(context, userName, handler);
    }


    /**
     * 修改设备通道数
     */
    public void modifyDevNum(String node_id, String dev_id, int dev_ch_num, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // Local mode adjusts a DVR's child entries to the new channel count and rewrites the list.
        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                handler.sendEmptyMessage(WebRequest.LOCAL_DEV_CACHE_PATH_NULL);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }
            List<DevItemInfo> devItemInfos = readList(localFilePath);
            int index = 0;
            DevItemInfo devItemInfo = null;
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo item = devItemInfos.get(i);
                if (String.valueOf(item.node_id).equals(node_id)) {
                    devItemInfo = item;
                    index = i;
                    break;
                }
            }
            // An unknown node, or a node that is not type 1, is answered with what -103, and
            // nothing is written.
            if (devItemInfo == null) {
                handler.sendEmptyMessage(-103);
                return;
            }
            if (devItemInfo.node_type != 1) {
                LogOut.e("modifyDevNum", "修改的不是设备节点");
                handler.sendEmptyMessage(-103);
                return;
            }
            // An equal count is only logged; the list is still rewritten.
            if (devItemInfo.dev_ch_num == dev_ch_num) {
                LogOut.w("modifyDevNum", "设备通道数已经是" + dev_ch_num);
            }
            // Shrinking deletes the node's direct children whose channel is at or above the new
            // count; for example, going from 8 to 4 removes channels 4 to 7.
            if (devItemInfo.dev_ch_num > dev_ch_num) {// 删除子文件多余的子文件
                List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
                for (int i = 0; i < devItemInfos.size(); i++) {
                    DevItemInfo devItemInfo1 = devItemInfos.get(i);
                    if (String.valueOf(devItemInfo1.parent_node_id).equals(
                            node_id)
                            && devItemInfo1.dev_ch_no >= dev_ch_num) {
                        deleteChildItems.add(devItemInfo1);
                    }
                }
                devItemInfos.removeAll(deleteChildItems);
            }
            else if (devItemInfo.dev_ch_num < dev_ch_num) {// 增加子文件
                List<DevItemInfo> addChildItems = new ArrayList<DevItemInfo>();
                DevItemInfo devItemInfo1;
                // Growing adds channels from the old count up to the new count minus one, copying
                // port, credentials and stream from the parent's conn_params.
                for (int i = devItemInfo.dev_ch_num; i < dev_ch_num; i++) {
                    ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
                    // New children get their id here, the clock plus the list index they are
                    // inserted at (as the loop below numbers items), so dev_id is built from it.
                    devItemInfo1 = FileUtils.toDevItemInfo(
                            devItemInfo.node_name + " "+ String.valueOf(i + 1), devItemInfo.node_id,
                            2, devItemInfo.conn_mode,
                            devItemInfo.vendor_id, (int) (System.currentTimeMillis() % Integer.MAX_VALUE) + index + 1 + i + "", devItemInfo.umid,
                            devItemInfo.ip, connectInfo.DevPort,
                            connectInfo.DevUserName, connectInfo.DevUserPwd,
                            i, i, connectInfo.DevStreamNo,
                            devItemInfo.dev_type, null,devItemInfo.custom_param);
                    devItemInfo1.dev_id = encryptDevId(
                            String.valueOf(devItemInfo1.node_id),
                            devItemInfo.umid, i);
                    addChildItems.add(devItemInfo1);
                }
                // New children are inserted right after the existing ones, at parent index plus
                // old count plus one, which relies on the children sitting directly after the
                // parent. For example, a parent at index 2 with 4 channels grown to 6 gets two
                // children inserted at index 7, named "<name> 5" and "<name> 6".
                devItemInfos.addAll(index + devItemInfo.dev_ch_num + 1,
                        addChildItems);
            }
            // The count is stored on the parent after its children are adjusted.
            devItemInfo.dev_ch_num = dev_ch_num;

            // Any entry with id "0" or an empty id gets a clock-based id plus its index, so the
            // saved list has no blank ids.
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo1;
                devItemInfo1 = devItemInfos.get(i);
                if (devItemInfo1.node_id.equals("0")
                        || TextUtils.isEmpty(devItemInfo1.node_id)) {
                    String nodeId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE) + i + "";
                    Log.d("currentTimeMillis", "PlayNode.dwNodeId" + nodeId);
                    devItemInfo1.node_id = nodeId;
                }
            }
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                handler.sendMessage(Message.obtain(handler, WebRequest.SERVER_RESPONSE_SUCCEED,
                        commonSocketText));
            } else {
                handler.sendEmptyMessage(WebRequest.SERVER_RESPONSE_SUCCEED);
            }
        } else {
            webRequst.modifyDevNum(node_id, dev_id, dev_ch_num);
            webRequst.excute(WebRequest.CLIENT_MESSAGE_MODIFY_DEV_NUM, handler);
        }
    }

    public void preConnectDev(List<DevItemInfo> devs, int maxPreconnect) {
        // Collects up to maxPreconnect connection strings of relay-mode devices that are DVRs or
        // top-level cameras, then starts one PreConnectDevThread for each. maxPreconnect must be
        // at least 1 once any device qualifies, since the first store writes index 0.
        String[] conenctP = new String[maxPreconnect];
        if (devs != null) {
            int index = 0;
            for (int i = 0; i < devs.size(); i++) {
                DevItemInfo dvrNode = devs.get(i);
                if (dvrNode.conn_mode == 2) {
                    if (dvrNode.node_type == 1
                            || (dvrNode.node_type == 2
                            && (TextUtils.isEmpty(dvrNode.parent_node_id) || dvrNode.parent_node_id
                            .equals("0")))) { // 单通道设备创建连接
                        conenctP[index] = dvrNode.conn_params;
                        // Stops as soon as the last slot is filled; for example, maxPreconnect 3
                        // with five qualifying devices keeps the first three.
                        if (index == conenctP.length - 1)
                            break;
                        index++;
                    }
                }
            }
            for (int i = 0; i < conenctP.length; i++) {
                // Slots beyond index 9 are ignored, so at most ten threads start.
                if (!TextUtils.isEmpty(conenctP[i]) && i < 10) {
                    String conenctp = conenctP[i];
                    PreConnectDevThread devThread = new PreConnectDevThread(conenctp);
                    devThread.start();
                }
            }
        }
    }

    /**
     * 将老版本的本地设备列表进行更新
     *
     * @param playerclient
     * @param NodeList
     * @return
     */
    private ResponseDevList getLocalDevParaList(PlayerClient playerclient, List<TFileListNode> NodeList) {
        // Converts nodes read from the older native list into DevItemInfo entries and, when any
        // were converted, saves them under localFilePath. Nodes whose details cannot be queried
        // are logged and skipped.
        Log.d("GetOldVersionLocalDevList", "NodeList.size():" + NodeList.size());
        List<DevItemInfo> devItemInfos = new ArrayList<>();
        for (int i = 0; i < NodeList.size(); i++) {
            TFileListNode tmpFileListNode = NodeList.get(i);
            TDevNodeInfor info = playerclient.QueryDevNodeInfo(tmpFileListNode);
            Log.d("GetOldVersionLocalDevList", "TFileListNode.sNodeName:" + tmpFileListNode.sNodeName + ",tmpFileListNode.iNodeType:" + tmpFileListNode.iNodeType);
            if (info != null) {
                Log.d("GetOldVersionLocalDevList", "TFileListNode.sNodeName:" + tmpFileListNode.sNodeName +
                        ",info.pDevId:" + info.pDevId + ",tmpFileListNode.dwNodeId:" + tmpFileListNode.dwNodeId
                        + ",tmpFileListNode.iConnMode:" + tmpFileListNode.iConnMode);

                devItemInfos.add(FileUtils.toDevItemInfo(tmpFileListNode.sNodeName, String.valueOf(tmpFileListNode.dwParentNodeId), tmpFileListNode.iNodeType, info.iConnMode, info.dwVendorId, String.valueOf(tmpFileListNode.dwNodeId), info.pDevId, info.pAddress, info.devport, info.pDevUser, info.pDevPwd, info.iChNo, info.iChNo, info.streamtype, tmpFileListNode.iNodeType == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA, null, null));

            } else {
                Log.e("GetOldVersionLocalDevList", "获取参数错误");
            }
        }
        Log.d("GetOldVersionLocalDevList", "devItemInfos.size():" + devItemInfos.size());
        ResponseDevList responseDevList = new ResponseDevList();
        Header header = new Header();
        header.e = 200;
        ResponseDevListBody responseDevListBody = new ResponseDevListBody();
        responseDevListBody.nodes = devItemInfos;
        responseDevList.b = responseDevListBody;
        responseDevList.h = header;


        if (devItemInfos.size() > 0) {
            LogOut.d("writeLocalNodeList", "writeLocalNodeList:" + writeLocalNodeList(localFilePath, devItemInfos));
        }
        return responseDevList;
    }

    public List<TFileListNode> GetDevList(PlayerClient playerclient, int dwQueryNodeId, List<TFileListNode> NodeList) {
        // Walks the native device tree depth first and appends to NodeList. A group or DVR node is
        // added and then followed by its own subtree, a camera node is added as a leaf, and other
        // types are skipped. A query handle of 0 returns the list unchanged.
        int hDevList = playerclient.DevListQuery(dwQueryNodeId);
        if (hDevList != 0) {

            Log.d("GetOldVersionLocalDevList", "GetOldVersionLocalDevList LocalDeviceList:" + hDevList);
            int MoveFirst = playerclient.DevListMoveFirst(hDevList);
            Log.d("GetOldVersionLocalDevList", "GetOldVersionLocalDevList DevListMoveFirst:" + MoveFirst);
            while (true) {
                TFileListNode tmpFileListNode = playerclient.DevListGetNextNode(hDevList);
                if (null == tmpFileListNode) break;
                Log.d("GetOldVersionLocalDevList", "GetOldVersionLocalDevList DevListGetNextNode:" + tmpFileListNode.sNodeName);

                // Nodes at the top of the walk are given parent 0, so the converted list treats
                // them as root entries.
                if (dwQueryNodeId == 0) {
                    tmpFileListNode.dwParentNodeId = 0;
                }

                if ((tmpFileListNode.iNodeType == 0) || (tmpFileListNode.iNodeType == 1)) {
                    NodeList.add(tmpFileListNode);
                    GetDevList(playerclient, tmpFileListNode.dwNodeId, NodeList);
                } else if (tmpFileListNode.iNodeType == 2) {
                    NodeList.add(tmpFileListNode);
                } else {
                    System.out.println("其他类型的节点");
                }
            }
            //清空节点
            playerclient.DevListRelease(hDevList);
        } else {
            return NodeList;
        }
        return NodeList;
    }


    /*** 设置设备P2P 连接超时时间 */
    public int SetDevP2pConnTimeout(int timeOut) {
        // Returns -1 when no client exists.
        if (Newstreamparser == null) {
            return -1;
        }
        return Newstreamparser.SetDevP2pConnTimeout(timeOut);

    }

    /**
     * 重新连接服务器
     */
    public void restartClientCore() {
        // Does nothing once the client has been stopped, since the wrapper is null then.
        if (Newstreamparser == null) {
            return;
        }
        // In AP LAN mode, or with no known address, this runs the full lookup with replies going
        // to a throwaway Handler, which needs a Looper on the calling thread.
        if (isAPLanMode || TextUtils.isEmpty(ustServerAddress)) {
            getCurrentBestServer(new Handler());
        } else {
            // Already connected (state 2): nothing to do.
            if (QueryP2pServerConnState() == 2)
                return;
            singleThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // 等待断连
                    if (QueryP2pServerConnState() == 1) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    CLTStartClient(ustServerAddress, ustServerPort);
                }
            });
        }


    }

    /**
     * 当服务连接状态断开后,尝试重新启动Client
     * 判断当前穿透服务器状态,如果当前穿透服务器状态为已连接,将不会有任何作用
     */
    public void restartClientCore(final Context con) {
        // Like restartClientCore() but uses a plain new thread instead of the worker, ignores
        // isAPLanMode, and falls back to the Context-based lookup.
        if (Newstreamparser != null) {
            if (QueryP2pServerConnState() == 2) {
                return;
            }
            if (!TextUtils.isEmpty(ustServerAddress)) {
                new Thread() {
                    @Override
                    public void run() {
                        if (QueryP2pServerConnState() == 1) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        CLTStartClient(ustServerAddress, ustServerPort);
                    }
                }.start();
            } else {
                getCurrentBestServer(con, new Handler());
            }
        }
    }

    /**
     * 根据平台用户名，查询用户所属最优服务器
     */
    public void queryServerByUser(String userName, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.queryServerByUser(userName, handler);
    }

    /**
     * 通过用户名获取服务器地址
     *
     * @param context
     * @param userName
     * @param handler
     */
    public void queryServerByUser(Context context, String userName, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.queryServerByUser(context, userName, handler);
    }


    /**
     * 向服务器注册所有服务
     */
    public CheckInfo registAll(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        return webRequst.registAll(handler);
    }

    public List<CheckInfo> registAlls(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        return webRequst.testRegistAll(handler);
    }

    /**
     * 设备分享
     */
    public void addShareDevice(Handler handler, int opcode, int shareType, List<String> node_ids, String toUserId, List<Integer> dev_rights) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.addShareDevice(handler, opcode, shareType, node_ids, toUserId, dev_rights);

    }

    /**
     * 获取共享设备列表
     *
     * @param handler
     */
    public void getShareDeviceList(Handler handler, int shareType) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getShareDeviceList(handler, shareType);
    }

    /**
     * 反馈
     *
     * @param handler
     */
    public void addReport(String content, String contact, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.addReport(handler, content, contact);
    }

    /**
     * 添加房间
     *
     * @param handler
     */
    public void addRoom(Handler handler, String roomName, String roomIcon, List<String> devs) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.addRoom(handler, roomName, roomIcon, devs);
    }

    /**
     * 获取房间列表
     *
     * @param handler
     */
    public void getRooms(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getRoomList(handler);
    }

    /**
     * 删除房间
     *
     * @param handler
     */
    public void deleteRooms(Handler handler, List<String> ids) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.deleteRoomList(handler, ids);
    }

    /**
     * 编辑房间
     *
     * @param handler
     */
    public void editRoom(Handler handler, String roomId, String roomName, String roomIcon, List<String> devs) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.editRoom(handler, roomId, roomName, roomIcon, devs);
    }

    /**
     * 添加场景
     *
     * @param handler
     */
    public void addSence(Handler handler, String senceName, String senceIcon, List<SenceRoom> rooms) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.addSence(handler, senceName, senceIcon, rooms);
    }

    /**
     * 获取场景列表
     *
     * @param handler
     */
    public void getSences(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getSenceList(handler);
    }

    /**
     * 删除场景列表
     *
     * @param handler
     */
    public void deleteSences(Handler handler, List<String> ids) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.deleteSenceList(handler, ids);
    }

    /**
     * 编辑场景
     *
     * @param handler
     */
    public void editSences(Handler handler, String senceId, String senceName, String senceIcon, List<SenceRoom> rooms) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.editSence(handler, senceId, senceName, senceIcon, rooms);
    }

    /**
     * 编辑用户信息
     *
     * @param handler
     */
    public void editUserInfo(Handler handler, String user_email, String user_name, String user_phone, String img) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.editUserInfo(handler, user_email, user_name, user_phone, img, "", "", "", "", "");
    }

    /**
     * 编辑用户信息
     *
     * @param handler
     */
    public void editUserInfo(Handler handler, String user_email, String user_name, String user_phone, String img, String telephone, String sex, String address, String birth_time, String online_duration) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.editUserInfo(handler, user_email, user_name, user_phone, img, telephone, sex, address, birth_time, online_duration);
    }

    /**
     * 获取设备最新固件版本信息
     *
     * @param handler
     */
    public void getDeviceLastVersion(final Handler handler, String enter_id, String mode) {
        WebRequest webRequst = new WebRequest(this);
        // Sends the language id stored by setupHost.
        webRequst.getDeviceLastVersion(handler, enter_id, mode, aLangId);
    }

    /**
     * 获取设备服务列表
     *
     * @param handler
     */
    public void getDeviceServiceList(Handler handler, List<String> umids) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getDevicePayMessage(handler, umids);
    }

    /**
     * 获取设备云存储录像记录(多参数)
     *
     * @param handler
     */
    public void getDeviceCloudStorage(Handler handler, List<RequestGetDeviceCloudStorageBody.camera> cameras, int pageIndex
            , int pageSize, int createMode, int alarmEvent, String startTime, String endTime) {
        // Refused in local mode without local push; otherwise WebRequest sends the query and
        // answers on handler.
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            WebRequest webRequst = new WebRequest(this);
            webRequst.getDeviceCloudStorage(handler, cameras, pageIndex, pageSize, createMode, alarmEvent, startTime, endTime);
        }
    }

    /**
     * 获取HTML设备消息
     *
     * @param handler
     * @param key
     * @param umid
     * @param userId
     * @param userPass
     * @param channel
     * @param expire_time
     */
    public void getDeviceHtmlMsg(Handler handler, String key, String umid, String userId, String userPass, int channel, int expire_time, int stream) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getDeviceHtml5Msg(handler, key, umid, userId, userPass, channel, expire_time,stream);
    }

    public void verifyRegist(final String aUserId, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.verifyRegist(aUserId);
        // Sends the check under the server-lookup message id CLIENT_MESSAGE_GET_SERVER.
        webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_SERVER, handler);
    }


    /**
     * 设置是否使用私有协议模式
     */
    public int SetPrivateTrans(boolean ifUsePriTrans, int enterId) {
        // Returns -1 when no client exists.
        if (Newstreamparser == null) {
            return -1;
        }
        return Newstreamparser.SetPrivateTrans(ifUsePriTrans, enterId);
    }

    /*** 刷新用户会话 */
    public void refreshSession(Handler handler) {
        WebRequest webRequest = new WebRequest(this);
        webRequest.excute(WebRequest.CLIENT_MESSAGE_REFRESH_SESSION, handler);
    }


    public void logoutUserAccount(Handler handler) {
        WebRequest webRequest = new WebRequest(this);
        webRequest.excute(WebRequest.CLIENT_MESSAGE_UNREGISTER_USER_ACCOUNT, handler);
    }

    /**
     * 获取设备超级密码信息
     */
    public void getDeviceSuperPasswordInfo(int notice_type, String mac, String time, String email, String phone_area, String phone, Handler handler) {
        WebRequest webRequest = new WebRequest(this);
        webRequest.getDeviceSuperPasswordInfo(notice_type, mac, time, email, phone_area, phone);
        webRequest.excute(WebRequest.CLIENT_MESSAGE_GET_DEVICE_SUPER_PASSWORD_INFO, handler);
    }


    public void sendCommonJsonStr(int function, String json, Handler handler) {
        WebRequest webRequest = new WebRequest(this);
        // The two sendCommonJsonStr methods differ only in the last argument to excute: false here
        // and true in sendCommonJsonStr1.
        webRequest.excute(function, json, handler, false);
    }

    /**
     * 向指定的服务器发送数据
     */
    public void sendCommonJsonStr1(int function, String json, Handler handler) {
        WebRequest webRequest = new WebRequest(this);
        webRequest.excute(function, json, handler, true);
    }

    /**
     * 发送公共方式的云平台数据
     *
     * @param ver_cloud_api   路径版本api
     * @param path            自定义路径
     * @param json            json参数
     * @param language        语言
     * @param handler         消息处理句柄
     */
    public void sendCloudJsonStr(String ver_cloud_api, String path, String json, String language, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        // Without a saved UserInfo nothing is sent and the handler receives nothing; an encryption
        // failure is only logged, in the same silent way.
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) return;
        String user_id = userInfo.getFullName();
        try {
            // The token is built from the custom flag, the full user name, and WebRequest's client
            // type and client id.
            String s = AesEncryptionUtil.encryptCloudData(aCustomFlag, user_id, WebRequest.aClientType, WebRequest.aClientId);
            webRequst.excuteCloudService2(ver_cloud_api, path, json, s, language, handler);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("encrypt", "encrypt failed");
        }
    }

    public void sendCloudJsonStr(String ver_cloud_api, String path, String json, Handler handler) {
        sendCloudJsonStr(ver_cloud_api, path, json, "", handler);
    }

    /**
     * 批量获取文件的临时播放地址
     *
     * @param file_ids
     * @param check_sub_file 检查子文件检测开关
     * @param schema         播放地址文件格式
     * @param select_key     加密密钥，为空时使用默认公钥
     * @param handler
     */
    @Deprecated
    public void batchCloudQueryFileURL(String[] file_ids, int check_sub_file, int schema, String select_key, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        UserInfo userInfo = UserInfo.getUserInfo(context);
        // Needs a saved user with auto login; otherwise it returns without sending any message.
        if (userInfo == null || !userInfo.isAuto())
            return;
        String user_id = userInfo.getFullName();
        try {
            String s = "";
            if (!TextUtils.isEmpty(select_key)) {
                // The plaintext joins custom flag, user id, client type, client id and the current
                // time in whole seconds with CRLF; for example, 5000 ms gives "5". A
                // caller-supplied key encrypts it through RSAUtils; otherwise RSAUtils2 uses its
                // named default key.
                s = RSAUtils.localDataEncryptWithRSA(aCustomFlag + "\r\n" + user_id + "\r\n" + WebRequest.aClientType + "\r\n" + WebRequest.aClientId + "\r\n" + System.currentTimeMillis() / 1000, select_key);
            } else {
                s = RSAUtils2.encryptRSAForBase64("GetCloudServiceDataRsaPublicKey", "", aCustomFlag + "\r\n" + user_id + "\r\n" + WebRequest.aClientType + "\r\n" + WebRequest.aClientId + "\r\n" + System.currentTimeMillis() / 1000);
            }
            webRequst.setBatchQueryFileUrl(s, file_ids, check_sub_file, schema);
            webRequst.excuteCloudService(WebRequest.CLIENT_CLOUD_BATCH_QUERY_FILE_URL, handler);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("encrypt", "encrypt failed");
        }
    }

    /**
     * 获取文件详情
     *
     * @param file_id
     * @param check_sub_file 检查子文件检测开关
     * @param schema         播放地址文件格式
     * @param select_key     加密密钥，为空时使用默认公钥
     * @param handler
     */
    @Deprecated
    public void getCloudFileDetail(String file_id, int check_sub_file, int schema, String select_key, Handler handler) {
        // Same token and key choice as batchCloudQueryFileURL.
        WebRequest webRequst = new WebRequest(this);
        UserInfo userInfo = UserInfo.getUserInfo(context);
        if (userInfo == null || !userInfo.isAuto())
            return;
        String user_id = userInfo.getFullName();
        try {
            String s = "";
            if (!TextUtils.isEmpty(select_key)) {
                s = RSAUtils.localDataEncryptWithRSA(aCustomFlag + "\r\n" + user_id + "\r\n" + WebRequest.aClientType + "\r\n" + WebRequest.aClientId + "\r\n" + System.currentTimeMillis() / 1000, select_key);
            } else {
                s = RSAUtils2.encryptRSAForBase64("GetCloudServiceDataRsaPublicKey", "", aCustomFlag + "\r\n" + user_id + "\r\n" + WebRequest.aClientType + "\r\n" + WebRequest.aClientId + "\r\n" + System.currentTimeMillis() / 1000);
            }
            webRequst.setCloudFileDetail(s, file_id, check_sub_file, schema);
            webRequst.excuteCloudService(WebRequest.CLIENT_CLOUD_FILE_DETAIL, handler);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("encrypt", "encrypt failed");
        }
    }

    /**
     * 获取云服务文件列表
     *
     * @param file_type      文件类型
     * @param umid_id        设备umid
     * @param start_time     开始时间
     * @param end_time       结束时间
     * @param channel        通道号
     * @param check_sub_file 检查子文件开关
     * @param schema         播放地址格式
     * @param select_key     加密密钥，为空时使用默认公钥
     * @param handler
     */
    @Deprecated
    public void getCloudFileList(int file_type, String umid_id, String start_time, String end_time, int channel, int check_sub_file, int schema, String select_key, Handler handler) {
        // Same token and key choice as batchCloudQueryFileURL.
        WebRequest webRequst = new WebRequest(this);
        UserInfo userInfo = UserInfo.getUserInfo(context);
        if (userInfo == null || !userInfo.isAuto())
            return;
        String user_id = userInfo.getFullName();
        try {
            String s = "";
            if (!TextUtils.isEmpty(select_key)) {
                s = RSAUtils.localDataEncryptWithRSA(aCustomFlag + "\r\n" + user_id + "\r\n" + WebRequest.aClientType + "\r\n" + WebRequest.aClientId + "\r\n" + System.currentTimeMillis() / 1000, select_key);
            } else {
                s = RSAUtils2.encryptRSAForBase64("GetCloudServiceDataRsaPublicKey", "", aCustomFlag + "\r\n" + user_id + "\r\n" + WebRequest.aClientType + "\r\n" + WebRequest.aClientId + "\r\n" + System.currentTimeMillis() / 1000);
            }
            webRequst.setCloudFileList(s, file_type, umid_id, channel, check_sub_file, start_time, end_time, schema);
            webRequst.excuteCloudService(WebRequest.CLIENT_CLOUD_FILE_LIST, handler);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("encrypt", "encrypt failed");
        }
    }

    /**
     * 注册透传Invalid回调
     *
     * @param listener
     */
    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        // Replaces any earlier listener.
        iotTokenInvalidListener = listener;
    }

    private static final int APP_STATUS_KILLED = 0;
    private static final int APP_STATUS_NORMAL = 1;
    // Starts as KILLED and is set to KILLED again by init. onActivityCreated sets it to NORMAL
    // once a created activity passes its check.
    private int appStatus = APP_STATUS_KILLED;
    // Registered once by init; only onActivityCreated, onActivityStarted and onActivityStopped do
    // any work.
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        private UstServiceThread ustServiceThread;

        // Together with onActivityStarted, this keeps activityCount equal to the number of started
        // activities.
        public void onActivityStopped(Activity activity) {
            activityCount--;
        }

        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The launch intent names the activity the app starts with. Any other activity created
            // while appStatus is not NORMAL means the process came back without it.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            try {
                // A null launch intent throws here; the catch prints it, and the status still
                // becomes NORMAL.
                if (!intent.getComponent().getClassName().equals(activity.getClass().getName())) {
                    Log.e("activityName", intent.getComponent().getClassName() + "----" + activity.getClass().getName());
                    if (appStatus != APP_STATUS_NORMAL) {
                        Log.e("activityName", "restart...");
                        // Without a recycle callback, the launcher is restarted in a fresh task
                        // that clears the current one; with a callback, onRecycled is called
                        // instead. Returning keeps the status KILLED, so further restored
                        // activities take the same path.
                        if (onRecycleMemoryCallBack == null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                        } else onRecycleMemoryCallBack.onRecycled();

                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for the launcher activity, for any activity once the status is NORMAL, and
            // after an exception.
            appStatus = APP_STATUS_NORMAL;
        }
    };
    // When set, it is called instead of the automatic launcher restart.
    private OnRecycleMemoryCallBack onRecycleMemoryCallBack;
    // Number of started activities, changed only by the lifecycle callback.
    private int activityCount = 0;

    public void getPublicAccountInfo(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_GET_PUBLIC_ACCOUNT_INFO, handler);
    }

    public void queryUserPush(Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_QUERY_USER_PUSH, handler);
    }

    // Passing null restores the automatic launcher restart.
    public void setOnRecycleMemoryCallBack(OnRecycleMemoryCallBack onRecycleMemoryCallBack) {
        this.onRecycleMemoryCallBack = onRecycleMemoryCallBack;
    }

    // Throws RuntimeException until init(Context) has run; called at the start of methods that
    // need the context.
    void CheckInvalidInit() {
        if (!isInit)
            throw new RuntimeException("You must invoke init(Context context) first");
    }

    public void clearUserByDeviceId(String user_id, String comp_id, String umid, String pkid, String mac, String rsaPubKey, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.setClearUserByDeviceId(user_id, comp_id, umid, pkid, mac, rsaPubKey);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_CLEAR_USER_BY_DEVICE_ID, handler);
    }

    public void clearUserByDeviceId(String comp_id, String umid, String pkid, String mac, String rsaPubKey, Handler handler) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.setClearUserByDeviceId(comp_id, umid, pkid, mac, rsaPubKey);
        webRequst.excute(WebRequest.CLIENT_MESSAGE_CLEAR_USER_BY_DEVICE_ID, handler);
    }

    /**
     * 删除设备云存储录像记录
     *
     * @param handler
     */
    public void deleteDeviceCloudStorage(Handler handler, List<Integer> cs_files) {
        if (!isSuportLocalAlarmPush && isLocalList) {
            handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            WebRequest webRequst = new WebRequest(this);
            webRequst.deleteDeviceCloudStorage(handler, cs_files);
        }
    }


}
