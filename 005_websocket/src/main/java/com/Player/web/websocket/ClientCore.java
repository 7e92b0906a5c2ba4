package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.request.ConnectInfo;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevListBody;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.ResponseServerBody;
import com.alibaba.fastjson.JSON;
import com.stream.NewAllStreamParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single shared facade for this SDK. It creates and stops the UST client through
 * NewAllStreamParser and sends web commands through WebRequest using numeric command codes. In
 * local-list mode it keeps the device list in a JSON file. Results reach callers as Handler
 * messages, where what 200 means success.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ClientCore {

    public static final String ERROR = "ClientCore_error";
    public String localFilePath = "";
    public boolean isDevListCache = false;
    public String cacheListPath = "";
    static ClientCore clientCore;
    public static boolean isSuportLocalAlarmPush = false;
    public static boolean isWebSocket = false;
    public static boolean isKeDaDev = false;
    public static final int CLIENT_UNSUPPORT_LOCAL_PUSH = 4;
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static String SESSION_ID = "";
    public static String ustServerAddress = "";
    public static int ustServerPort = 8300;
    public static final String WebSdkApi_Error = "WebSdkApi_Error";
    public static int TIME_OUT = 8000;
    public static final int LUNCH_FAILED = -1;
    public static final int CLIENT_MESSAGE_VERSION = 2;
    NewAllStreamParser Newstreamparser = null;
    String saveDirName = "";

    String aHost;
    int aPort;
    String aClientId;
    int aLangId;
    String aCustomFlag;
    String aClientVer;
    String aClientTime;
    public static boolean isAppointServer = false;//是否为用户指定穿透服务器
    int no_login_mode;
    private Context context;
    private boolean isLocalList;

    //标识服务器是否为Handler返回,当为false则为ws返回的服务器信息
    public static boolean isLoginHandlerBackServer = false;

    // The constructor always builds a parser, so a new instance has a non-null Newstreamparser
    // until something clears it.
    public ClientCore() {
        //创建客户端
        Newstreamparser = new NewAllStreamParser();
        Newstreamparser.saveModeisRun = true;
    }

    // Creates the shared instance on first use. The constructor is public, so other instances can
    // still be built next to this one.
    public static ClientCore getInstance() {
        if (clientCore == null) {
            return clientCore = new ClientCore();
        } else {
            return clientCore;
        }
    }

    /**
     * websocket连接设置参数
     */
    public void setupHost(Context context, String aHost, int aPort,
                          String aClientId, int aLangId, String aCustomFlag,
                          String aClientVer, String aClientTime) {
        // setContext also resets localFilePath from the package name, so the local list path
        // follows the last Context passed here.
        setContext(context);
        this.aHost = aHost;
        this.aPort = aPort;
        this.aClientId = aClientId;
        this.aLangId = aLangId;
        this.aCustomFlag = aCustomFlag;
        this.aClientVer = aClientVer;
        this.aClientTime = aClientTime;
        // The same connection parameters are also stored in WebRequest's static state, and later
        // requests read them from there.
        WebRequest.setupHost(aHost, aPort, aClientId, aLangId, aCustomFlag,
                aClientVer, aClientTime);
        //根据服务器地址自动设置设备厂商标识
        String hztsVendorFlag = "v4.api.vendor-one.example";
        String tdksVendorFlag = "api.vendor-two.example";

        LogOut.d("setupHost", "setupHost:" + aHost);

        // The vendor flag is chosen by exact string match on the host. Any other host leaves
        // whatever vendor flag was set before.
        if (hztsVendorFlag.equals(aHost)) {
            LogOut.d("sDevVendorFlag", "sDevVendorFlag: hzts");
            NewAllStreamParser.sDevVendorFlag = "hzts";
        } else if (tdksVendorFlag.equals(aHost)) {
            LogOut.d("sDevVendorFlag", "sDevVendorFlag: tdks");
            NewAllStreamParser.SetVendorClientFlag("tdks", "tiandikuanshi");
        }
    }

    /**
     * 设置客户端自定义标识
     */
    public static void setClientCustomFlag(String customflag, int flagNums) {
        // These are static fields on the parser class, so they affect every parser instance, not
        // only this one.
        NewAllStreamParser.CustomFlag = customflag;
        NewAllStreamParser.clientFlagNum = flagNums;
    }

    /**
     * 使用联网服务器返回的UST服务器地址和端口创建客户端
     *
     * @param responseServer<br>               联网服务器返回值
     * @return 创建结果，UST信息为空时返回{@link #LUNCH_FAILED}
     */
    public int CLTStartClient(ResponseServer responseServer) {
        // The call fails without creating a client when the body or its UST ip is missing.
        if (responseServer.b == null || TextUtils.isEmpty(responseServer.b.ust_ip)) {
            return LUNCH_FAILED;
        }
        return createClient(responseServer.b.ust_ip, responseServer.b.ust_port);
    }

    public int CLTStartClient(String ust_ip, int ust_port) {
        return createClient(ust_ip, ust_port);
    }

    private String tempUst = "";
    private int tempPort = 0;

    private synchronized int createClient(String ust_ip, int ust_port) {
        // If the same ip and port are requested again while the server state is 2, the existing
        // client handle is returned unchanged. State 2 is treated as connected, as
        // restartClientCore also does.
        if (Newstreamparser != null && tempPort == ust_port && tempUst.equals(ust_ip) && QueryP2pServerConnState() == 2) {
            return Newstreamparser.hMonClient;
        }
        // Any existing client is destroyed before a new one is created, so only one client is live
        // per parser.
        CLTStopClient();
        if (Newstreamparser == null) {
            Newstreamparser = new NewAllStreamParser();
        }
        int client = Newstreamparser.RTS_CreateClient(ust_ip, ust_port);
        // The endpoint is recorded even if creation failed, so the reuse check above compares
        // against the last request, not the last success.
        tempPort = ust_port;
        tempUst = ust_ip;
        return client;
    }

    /**
     * 停止所有连接的设备
     *
     * @return
     */
    public int CLTStopClient() {
        // Returns -1 when there is no parser. After a destroy the parser object is kept, so
        // createClient reuses it.
        if (Newstreamparser != null) {
            int ret = Newstreamparser.RTS_DestroyClient();
            return ret;
        }
        return -1;
    }

    /**
     * 获取日志数据
     *
     * @param timeOut <br>
     *              超时时间
     * @return 返回读取的日志的字符串
     */
    public String CLTLogData(int timeOut) {
        if (Newstreamparser == null) {
            return "";
        }
        return Newstreamparser.CLTGetLogData(timeOut);
    }

    /**
     * 设置推送Token
     *
     * @param client_token
     */
    public void setPushToken(String client_token) {
        WebRequest.setPushToken(client_token);
    }


    /**
     * 通过指定的用户名，获取相应UST服务器ip地址（联网服务器）
     * <p>{@link ResponseServer}里的{@link ResponseServerBody}里存在Ip和端口
     *
     * @param aUserId  <br>
     *                 用户名
     * @param aIp      <br>
     *                 未使用
     * @param response
     */
    public void authUstServerAtUserId(String aUserId, String aIp,
                                      Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.userName = aUserId;
        webRequst.excute(100, response);
    }

    private void authUstServer(Context con, String userName, Handler response) {
        // The web server address is cleared before command 100, so the server lookup starts from
        // an empty address.
        WebRequest.ipAddress = "";
        authUstServerAtUserId(userName, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseServer responseServer = (ResponseServer) msg.obj;
                // On a good reply the server is saved with today's date, the client is started and
                // the reply is forwarded. The caller gets 200 even if the client failed to start.
                if (null != responseServer && responseServer.b != null) {
                    ustServerAddress = responseServer.b.ust_ip;
                    ustServerPort = responseServer.b.ust_port;
                    /**保存上一次的连接信息*/
                    setCurrentBestServer(con, responseServer.b.ust_ip, responseServer.b.ust_port);
                    int client_handle = CLTStartClient(responseServer);
                    LogOut.i("getCurrentBestServer", "获取到新的UST服务器：" + responseServer.b.ust_ip + ",启动客户端：" + client_handle);
                    response.sendMessage(Message.obtain(response, 200, responseServer));
                } else {
                    //当获取不到UST信息时,使用缓存的服务器信息启动
                    ResponseServer cacheresponseServer = SharedPrefsUtil.getLoginInfo(con, "loginInfo");
                    // The first fallback is the cached "loginInfo" record, and its server is used
                    // as is.
                    if (cacheresponseServer != null && cacheresponseServer.b != null) {
                        ustServerAddress = cacheresponseServer.b.ust_ip;
                        ustServerPort = cacheresponseServer.b.ust_port;
                        CLTStartClient(cacheresponseServer);
                        response.sendMessage(Message.obtain(response, 200, cacheresponseServer));
                    } else {
                        // With neither a reply nor a cache, a fixed endpoint is started and the
                        // caller gets -101 without an object.
                        ustServerPort = 8300;
                        LogOut.e("getCurrentBestServer", "获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
                        CLTStartClient("8.8.8.8", 8300);
                        response.sendEmptyMessage(-101);
                    }
                }
                super.handleMessage(msg);
            }
        });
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
        // ResponseServer whose body is null, and ustServerPort is left unchanged.
        if (isAppointServer) {
            LogOut.d("isAppointServer", "指定穿透服务器连接：" + aHost + ":" + WebRequest.appointUstPort);
            ustServerAddress = aHost;
            CLTStartClient(aHost, WebRequest.appointUstPort);
            Message msg = Message.obtain();
            msg.what = 200;
            msg.obj = new ResponseServer();
            response.sendMessage(msg);
            return;
        }
        getCurrentBestServer(con, "", response);
    }

    public void getCurrentBestServer(final Context con, final String userName, final Handler response) {
        setContext(con);
        //从缓存中读取上次的登录服务器信息
        final ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(con, "loginInfo");
        // With no cached record there is nothing to reuse. Without a network the client goes to a
        // fixed endpoint, and otherwise a fresh lookup runs.
        if (responseServer == null) {
            NetTool.isNetWorkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A message with what 0 from NetTool means no external network was detected.
                    if (msg.what == 0) {
                        LogOut.e(WebSdkApi_Error, "客户端没有检测到外网！启动局域网模式");
                        CLTStartClient("8.8.8.8", 8888);
                        // The reply is 200 with a null object, because no cached record exists on
                        // this path.
                        response.sendMessage(Message.obtain(response, 200, responseServer));
                    } else {
                        authUstServer(con, userName, response);
                    }
                }
            });
        } else {
            NetTool.isNetWorkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // With no network, the cached server is started without checking whether it is
                    // reachable.
                    if (msg.what == 0) {
                        LogOut.e(WebSdkApi_Error, "客户端没有检测到外网！启动缓存服务器局域网模式");
                        CLTStartClient(responseServer);
                        response.sendMessage(Message.obtain(response, 200, responseServer));
                    } else {
                        int currentMonth = 0;
                        int currentDay = 0;
                        // Today is formatted as "MM-dd" and split into numbers, for example
                        // "03-07" becomes month 3 and day 7. If the split fails, both stay 0 and
                        // the record is treated as stale.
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
                            // The cached server is reused only if it was saved on the same month
                            // and day for the same aHost. The year is not compared. Reachability
                            // probes run one at a time on the single-thread executor.
                            singleThreadExecutor.execute(new HostConnectableRunable(responseServer.b.ust_ip, responseServer.b.ust_port, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // A message with what 1 from the probe means the cached server
                                    // answered. Any other value triggers a fresh lookup.
                                    if (msg.what == 1) {
                                        LogOut.i("getCurrentBestServer", "读取到" + responseServer.month + "-" + responseServer.day + "号保存记录：" + responseServer.b.ust_ip);
                                        ustServerAddress = responseServer.b.ust_ip;
                                        // A nonzero handle counts as success here. A return of 0
                                        // is reported to the caller as -101.
                                        if (CLTStartClient(responseServer) != 0) {
                                            response.sendMessage(Message.obtain(response, 200, responseServer));
                                        } else {
                                            response.sendEmptyMessage(-101);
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
     * 保存当前服务器，下次当天登录，则使用上次成功连接的服务器登录
     *
     * @param con
     * @param ust_ip
     * @param ust_port
     * @return
     */
    public boolean setCurrentBestServer(Context con, String ust_ip, int ust_port) {
        // This updates the existing record in place if there is one, so the fields not set here
        // keep their stored values.
        ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(con, "loginInfo");
        if (responseServer == null) {
            // A new record gets header e 200 and isSelect true, so it looks like a successful
            // server reply when it is read back.
            responseServer = new ResponseServer();
            Header h = new Header();
            h.e = 200;
            responseServer.h = h;
            ResponseServerBody responseServerBody = new ResponseServerBody();
            responseServerBody.ust_ip = ust_ip;
            responseServerBody.ust_port = ust_port;
            responseServerBody.auth_ip = "";
            responseServerBody.auth_port = 0;
            responseServer.b = responseServerBody;
            responseServer.isSelect = true;
            responseServer.userName = "";
            responseServer.host = aHost;
        } else {
            responseServer.b.ust_ip = ust_ip;
            responseServer.b.ust_port = ust_port;
            responseServer.host = aHost;
        }
        // The "MM-dd" stamp is what getCurrentBestServer compares with today to decide whether the
        // record is reusable.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        String[] date = simpleDateFormat.format(new Date(System.currentTimeMillis())).split("-");
        if (null != date && date.length == 2) {
            responseServer.month = Integer.parseInt(date[0]);
            responseServer.day = Integer.parseInt(date[1]);
        }
        // The return value is the result of persisting the record.
        return SharedPrefsUtil.setLoginInfo(con, "loginInfo", responseServer);
    }

    /**
     * 用户注册
     *
     * @param aUserId    <br>
     * @param aPassword  <br>
     * @param user_email <br>
     * @param nickName   <br>
     * @param user_phone <br>
     * @param user_id_card
     *                   @param responses <br>
     */
    public void registeredUser(String aUserId, String aPassword, String user_email, String nickName, String user_phone, String user_id_card, Handler responses) {
        WebRequest webRequst = new WebRequest(this);
        // User id, password and email are required. A missing one sends what 0 and stops without a
        // request. Nickname, phone and id card may be empty.
        if (TextUtils.isEmpty(aUserId)) {
            LogOut.e(ERROR, "用户名为空");
            responses.sendEmptyMessage(0);
            return;
        }
        if (TextUtils.isEmpty(aPassword)) {
            LogOut.e(ERROR, "密码为空");
            responses.sendEmptyMessage(0);
            return;
        }
        if (TextUtils.isEmpty(user_email)) {
            LogOut.e(ERROR, "邮箱为空");
            responses.sendEmptyMessage(0);
            return;
        }
        webRequst.registeredUser(aUserId, aPassword, user_email, nickName, user_phone, user_id_card, responses);
    }

    /**
     * 用户注册扩展接口
     *
     * @param aUserId      <br>
     * @param aPassword    <br>
     * @param user_email   <br>
     * @param nickName     <br>
     * @param user_phone   <br>
     * @param user_id_card <br>
     * @param email_active  <br>
     * @param client_lang
     * @param response     <br>
     */
    public void registeredUser(String aUserId, String aPassword, String user_email, String nickName, String user_phone, String user_id_card, int email_active, int client_lang,Handler response) {
        // These are static WebRequest fields, so they stay in effect for later requests, not only
        // this registration.
        WebRequest.email_active = email_active;
        WebRequest.aLangId = client_lang;

        registeredUser(aUserId, aPassword, user_email, nickName, user_phone, user_id_card, response);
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
        this.context = context;

        // When local push is not supported, a local list never contacts the server. The caller
        // gets a synthetic 200 with isLocalLogin true.
        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            ResponseCommon responseCommon = new ResponseCommon();
            Header h = new Header();
            responseCommon.h = h;
            responseCommon.isLocalLogin = true;
            responseCommon.h.e = 200;
            response.sendMessage(Message.obtain(response, 200, responseCommon));
        } else {
            webRequst.loginServerAtUserId(context, isLocalList, aUserId, aPassword, response);
            // The device-list cache path is set only on the server branch and is built from host
            // plus user id. With host "h" and user "u" the file name is "devlisthu.data".
            cacheListPath = "//data//data//" + context.getPackageName() + "//" + "devlist" + aHost + aUserId + ".data";
        }
    }

    /**
     * 用户登出服务器
     *
     * @param disableAlarm
     * @param response     <br>
     */
    public void logoutServer(int disableAlarm, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        //本地列表不支持推送
        if (isLocalList) {
            // A local list logs out without a server call, and local-list mode is switched off
            // afterwards.
            ResponseCommon responseCommon = new ResponseCommon();
            Header h = new Header();
            responseCommon.h = h;
            responseCommon.h.e = 200;
            response.sendMessage(Message.obtain(response, 200, responseCommon));
            isLocalList = false;
            return;
        }

        webRequst.logoutServer(disableAlarm);
        webRequst.excute(203, response);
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

        // The flag is stored on the instance. Later add, modify, delete and alarm calls branch on
        // it, not only this one.
        this.isLocalList = isLocalList;
        if (isLocalList) {//获取本地的列表
            new Thread() {
                @Override
                public void run() {
                    // The local file is read on a new thread so the caller does not block on file
                    // I/O.
                    synchronized (localFilePath) {
                            ResponseDevList responseDevList = readLocalNodeList(localFilePath);
                            // Only parent id 0 marks the reply as the root directory.
                            if (responseDevList != null && parent_node_id == 0) {
                                responseDevList.isRootDir = true;
                            }
                            response.sendMessage(Message.obtain(response, 200, responseDevList));
                    }
                    super.run();
                }
            }.start();

        } else {
            // When caching is on, the cached list is sent first with isDevListCache true, and the
            // server request still follows. The caller can get two 200 messages for one call.
            if (isDevListCache) {
                ResponseDevList ResponseDevList = readLocalNodeList(cacheListPath);
                if (ResponseDevList != null && ResponseDevList.b.nodes != null) {
                    ResponseDevList.isDevListCache = true;
                    if (parent_node_id == 0) {
                        ResponseDevList.isRootDir = true;
                    }
                    response.sendMessage(Message.obtain(response, 200, ResponseDevList));
                }
            }
            WebRequest webRequst = new WebRequest(this);
            webRequst.getNodeList(parent_node_id, page_index, page_size);
            webRequst.excute(231, response);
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
        getNodeList(isLocalList, parent_node_id, page_index, page_size, response);
    }

    /**
     * 修改用户密码
     *
     * @param aOldPassword <br>
     * @param aNewPassword <br>
     * @param response     <br>
     */
    public void modifyUserPassword(String aOldPassword, String aNewPassword, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.modifyUserPassword(aOldPassword, aNewPassword);
        webRequst.excute(210, response);
    }

    /**
     * 修改用户密码 扩展接口，通过用户名修改
     *
     * @param userName     <br>
     * @param aOldPassword <br>
     * @param aNewPassword <br>
     * @param response     <br>
     */
    public void modifyUserPassword(String userName, String aOldPassword, String aNewPassword, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.modifyUserPassword(userName, aOldPassword, aNewPassword);
        webRequst.excute(210, response);
    }

    /**
     * 用户重置用户密码
     *
     * @param user_id  <br>
     * @param language <br>
     * @param response <br>
     */
    public void resetUserPassword(String user_id, int language, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.resetUserPassword(user_id, language);
        webRequst.excute(211, response);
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
        WebRequest webRequst = new WebRequest(this);

        // In local-list mode the node is written to the JSON file and no server request is made.
        // An empty path replies -102.
        if (isLocalList) {

            if (TextUtils.isEmpty(localFilePath)) {
                response.sendEmptyMessage(-102);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);

            // A null or empty address or umid is stored as "", never as null.
            if (TextUtils.isEmpty(dev_addr)) dev_addr = "";

            if (TextUtils.isEmpty(dev_umid)) dev_umid = "";

            //以当前时间生成节点id
            int nodeId = (int) (System.currentTimeMillis() % 2147483647L);
            // The node id is the current milliseconds modulo 2147483647 plus the list size. For
            // example, 1700000000000 ms gives 1340435223, and with 5 stored items the node id is
            // 1340435228.
            DevItemInfo devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, devItemInfos.size() + nodeId, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no);


            // Only node types 1 and 2 get an encrypted dev_id, and it is derived from the stored
            // node id.
            if (node_type == 1) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            } else if (node_type == 2) {
                devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
            }

            devItemInfos.add(devItemInfo);

            // A type 1 device also gets one type 2 child per channel. The children are named "name
            // 1".."name N" and use channel index i, counting from 0.
            if (node_type == 1) {
                for (int i = 0; i < dev_ch_num; i++) {
                    // The id base grows by one per child because the list grows with each add.
                    // With base X and 5 items, the device is X+5, the first child X+6 and the next
                    // X+7.
                    DevItemInfo devItemInfo_ = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1), devItemInfo.node_id, 2, conn_mode, vendor_id, devItemInfos.size() + nodeId, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no);
                    devItemInfo_.dev_id = encryptDevId(String.valueOf(devItemInfo_.node_id), dev_umid, i);
                    devItemInfos.add(devItemInfo_);
                }
            }

            // Success sends what 200 with a ResponseCommon. A failed write sends what 200 with no
            // object, so callers must check obj.
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                response.sendMessage(Message.obtain(response, 200, commonSocketText));
            } else {
                // This is the failure reply for the local write: what 200 with no object.
                response.sendEmptyMessage(200);
            }

            return;
        }

        webRequst.addNodeInfo(node_name, parent_node_id, node_type, conn_mode, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no);
        webRequst.excute(232, response);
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
        WebRequest webRequst = new WebRequest(this);

        if (isLocalList) {

            if (TextUtils.isEmpty(localFilePath)) {
                response.sendEmptyMessage(-102);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);


            // Ids are compared as strings. The matched node gets the new name and connection
            // parameters, using dev_ch_no for both channel slots.
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    devItemInfo.node_name = node_name;
                    // Node type and id type are not used on the local branch.
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_no, dev_ch_no, dev_stream_no);
                } else if (String.valueOf(devItemInfo.parent_node_id).equals(node_id)) {
                    ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
                    // Each direct child keeps its own channel number, taken from its stored
                    // connection parameters. It takes everything else from the new values, and its
                    // name is not changed.
                    devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, connectInfo.DevChNo, connectInfo.DevChNo, dev_stream_no);
                }
            }


            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                response.sendMessage(Message.obtain(response, 200, commonSocketText));
            } else {
                response.sendEmptyMessage(200);
            }

            return;
        }

        webRequst.modifyNodeInfo(node_id, node_name, node_type, id_type, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_no, dev_stream_no);
        webRequst.excute(234, response);
    }

    /**
     * 删除节点信息
     *
     * @param node_id   <br>
     * @param node_type <br>
     * @param id_type   <br>                         {@link NodeDescription}
     * @param response  <br>
     */
    public void deleteNodeInfo(String node_id, int node_type, int id_type, final Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (isLocalList) {

            if (TextUtils.isEmpty(localFilePath)) {
                response.sendEmptyMessage(-102);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);

            List<DevItemInfo> deleteItems = new ArrayList<>();
            List<DevItemInfo> deleteChildItems = new ArrayList<>();
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    deleteItems.add(devItemInfo);
                } else if (String.valueOf(devItemInfo.parent_node_id).equals(node_id)) {
                    deleteItems.add(devItemInfo);
                    deleteChildItems.add(devItemInfo);
                }
            }

            //取消被删除设备的布防和报警
            int[] alarm_event = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 22};
            // Only direct children of the deleted node are collected here. Grandchildren are
            // neither removed nor disarmed.
            P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems.size()];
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
            // Alarm settings for the removed channels are sent before they are removed from the
            // list.
            alarmSettings(p2pConnectInfos);
            // The reply goes to a new Handler, so the caller never sees it. With local push
            // unsupported and a local list, this call only posts code 4.
            alarmSettings(2, "", alarm_event, new Handler(), "");

            //从列表中移除节点及其子节点
            devItemInfos.removeAll(deleteItems);

            // The deleted node and its direct children are gone from the list written here. The
            // reply rule is the same as in addNodeInfo.
            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                response.sendMessage(Message.obtain(response, 200, commonSocketText));
            } else {
                response.sendEmptyMessage(200);
            }
            return;
        }

        webRequst.deleteNodeInfo(node_id, node_type, id_type);
        webRequst.excute(233, response);
    }


    public boolean setPlayHistory(String node_id) {
        if (isLocalList) {

            if (TextUtils.isEmpty(localFilePath)) {
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return false;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);

            // Exactly one node, the one with the matching id, ends up with isSelectToPlay true.
            // All others are cleared.
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo = devItemInfos.get(i);
                if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
                    devItemInfo.isSelectToPlay = true;
                } else {
                    devItemInfo.isSelectToPlay = false;
                }
            }

            // Returns false when not in local-list mode, when the path is empty or when the list
            // is empty. Otherwise it returns the write result.
            if (!devItemInfos.isEmpty()) {
                return writeLocalNodeList(localFilePath, devItemInfos);
            }
        }
        return false;
    }

    ///////////////////////////////////////////////// ustServer interface /////////////////////////////////////////////////

    /**
     * 获取服务器列表信息
     *
     * @param response
     */
    public void getServerList(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(101, response);
    }


    ///////////////////////////////////////////////// alarm interface /////////////////////////////////////////////////


    /**
     * 查询报警信息,Web接口使用分页
     *
     * @param page_index  <br>
     * @param page_size   <br>
     * @param user_id     <br>
     * @param dev_id      <br>
     * @param alarm_event <br>                    Alarms {@link AlarmMessageList}
     * @param start_time  <br>
     * @param end_time    <br>
     * @param response    <br>
     */
    public void queryAlarm(int page_index, int page_size, String user_id, String dev_id, int[] alarm_event,
                           String start_time, String end_time, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.queryAlarm(page_index, page_size, "alarm_time", user_id, dev_id, alarm_event, start_time, end_time);
        webRequst.excute(261, response);
    }

    /**
     * 查询报警信息列表,获取所有的列表
     *
     * @param response <br>
     */
    public void queryAlarmList(Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            // Page index 0 and size 0 request the full list.
            webRequst.queryAlarm(0, 0, "alarm_time", null, null, null, null, null);
            webRequst.excute(261, response);
        }
    }

    /**
     * 查询具体的报警信息，获取该设备全部报警列表
     *
     * @param dev_id
     * @param response
     */
    public void queryAlarmList(String dev_id, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.queryAlarm(0, 0, "alarm_time", null, dev_id, null, null, null);
            webRequst.excute(261, response);
        }
    }


    /**
     * 删除报警信息
     *
     * @param alarm_id <br>
     * @param response <br>
     */
    public void deleteAlarm(String alarm_id, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.deleteAlarm(alarm_id, null, null, null, null, null, null);
            webRequst.excute(262, response);
        }
    }

    /**
     * 删除多条报警信息
     *
     * @param alarm_id <br>
     * @param response <br>
     */
    public void deleteAlarm(String[] alarm_id, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.deleteAlarm(null, alarm_id, null, null, null, null, null);
            webRequst.excute(262, response);
        }
    }

    /**
     * 按条件删除报警信息
     *
     * @param alarm_id
     * @param user_id     <br>
     * @param dev_id      <br>
     * @param alarm_event <br>                     Alarms {@link AlarmMessageList}
     * @param start_time  <br>
     * @param end_time    <br>
     * @param response    <br>
     */
    public void deleteAllAlarm(String alarm_id, String user_id, String dev_id, int[] alarm_event,
                               String start_time, String end_time, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.deleteAlarm(alarm_id, null, user_id, dev_id, alarm_event, start_time, end_time);
            webRequst.excute(262, response);
        }
    }

    /**
     * 删除所有报警数据
     *
     * @param response
     */
    public void deleteAllAlarm(Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            //删除所有报警数据，需要告警ID为null
            webRequst.deleteAlarm(null, null, null, null, null, null, null);
            webRequst.excute(262, response);
        }

    }

    /**
     * 查询设备的布防设置 {@link P2pInfo}
     *
     * @param response <br>
     */
    public void queryAlarmSettings(String dev_id, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            webRequst.queryAlarmSettings(dev_id);
            webRequst.excute(271, response);
        }

    }


    ///////////////////////////////////////////////// information interface /////////////////////////////////////////////////

    /**
     * 查询流程信息
     *
     * @param response <br>
     */
    public void queryInfomation(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(401, response);
    }

    /**
     * 获取宝宝信息
     *
     * @param response <br>
     */
    public void getBabyInfo(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(402, response);
    }

    /**
     * 获取食谱信息
     *
     * @param response <br>
     */
    public void getCookbook(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(403, response);
    }

    /**
     * 获取推荐课程信息
     *
     * @param response <br>
     */
    public void getCoursesInfo(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(404, response);
    }


    public boolean IsLogin() {
        return !TextUtils.isEmpty(SESSION_ID);
    }

    /**
     * 释放该Client，只释放其连接
     *
     */
    public void RelaseClient() {
        // After this call IsLogin is false and local-list mode is off until set again.
        CLTStopClient();
        isLocalList = false;
        WebRequest.ipAddress = "";
        WebRequest.postClient = null;
        ClientCore.SESSION_ID = "";
        LogOut.stopWriteLog();

    }

    /**
     * 报警布防设置
     *
     * @param opcode {@link NotifyType}
     * @param notify_param <br>
     *                     作用Push用户,app用户自定义参数 <br>
     *                     示例:COMMAND:1 <br>
     *                     接收透传后解析command:PlayVideo(根据服务注册决定, 不能乱设！)
     *                     <br>
     * @param alarm_event  <br>                    Alarms {@link AlarmMessageList}
     * @param response     <br>
     * @param devs         <br>                    传入dev_id
     */
    public void alarmSettings(int opcode, String notify_param, int[] alarm_event, Handler response, String... devs) {

        WebRequest webRequst = new WebRequest(this);

        //本地列表不支持推送
        if (!isSuportLocalAlarmPush && isLocalList) {
            response.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
        } else {
            // With local push unsupported and a local list, every alarm call answers what 4 and
            // sends no request.
            webRequst.alarmSettings(opcode, notify_param, alarm_event, devs);
            webRequst.excute(272, response);
        }
    }

    /**
     * 设置网络设备报警布防
     *
     * @param p2pConnectInfos
     */
    public void alarmSettings(P2pConnectInfo[] p2pConnectInfos) {
        WebRequest.alarmSettings(p2pConnectInfos);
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

        // Unlike the other alarm calls, this one answers what 4 with a ResponseCommon whose header
        // e is also 4.
        if (!isSuportLocalAlarmPush && isLocalList) {
            //本地列表不支持推送
            ResponseCommon responseCommon = new ResponseCommon();
            Header h = new Header();
            responseCommon.h = h;
            responseCommon.h.e = CLIENT_UNSUPPORT_LOCAL_PUSH;
            response.sendMessage(Message.obtain(response, CLIENT_UNSUPPORT_LOCAL_PUSH, responseCommon));
        } else {
            webRequst.setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, param_type, param_content);
            webRequst.excute(279,response);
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
        setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, null, null, response);
    }

    ///////////////////////////////////////////////// old interface //////////////////////////////////////////////


    /**
     * 设置上下文并生成本地列表路径
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
        // Every call overwrites localFilePath, replacing any value assigned directly to the field.
        localFilePath = "//data//data//" + context.getPackageName() + "//" + "localFile.data";
    }

    /**
     * 获取本地的设备列表
     *
     * @param localFilePath <br>
     * @return
     */
    public ResponseDevList readLocalNodeList(String localFilePath) {
        // This always returns a non-null wrapper with header 200. A missing file gives empty
        // nodes, and a failed parse can give null nodes.
        ResponseDevList responseDevList = new ResponseDevList();
        Header header = new Header();
        header.e = 200;
        ResponseDevListBody responseDevListBody = new ResponseDevListBody();
        responseDevListBody.nodes = readList(localFilePath);
        responseDevList.b = responseDevListBody;
        responseDevList.h = header;
        return responseDevList;
    }

    /**
     * 解析缓存下来的数据
     *
     * @param localFilePath
     */
    private List<DevItemInfo> readList(String localFilePath) {
        String readNodeList = FileUtils.readFile(localFilePath);
        List<DevItemInfo> devItemInfos = new ArrayList<DevItemInfo>();
        //解析设备列表字符串
        if (!TextUtils.isEmpty(readNodeList)) {
            // An empty or missing file yields an empty list. A parse that returns null is logged
            // and passed back as null.
            devItemInfos = JSON.parseArray(readNodeList, DevItemInfo.class);

            if (devItemInfos != null) {
                LogOut.d("DevItemInfo", "DevItemInfo size:" + devItemInfos.size());
                for (int i = 0; i < devItemInfos.size(); i++) {
                    DevItemInfo devItemInfo = devItemInfos.get(i);
                    //转换locallist中的ip和umid
                    if (!TextUtils.isEmpty(devItemInfo.conn_params)) {
                        ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
                        // umid and ip are filled from conn_params on every read. Connection mode 2
                        // sets umid, mode 0 sets ip, and other modes set neither.
                        if (devItemInfo.conn_mode == 2) {
                            devItemInfo.umid = connectInfo.DevId;
                        } else if (devItemInfo.conn_mode == 0) {
                            devItemInfo.ip = connectInfo.DevIp;
                        }
                    } else {
                        LogOut.w("conn_params", devItemInfo.node_name + ", conn_params is NULL，" +
                                "devItemInfo.node_type:" + devItemInfo.node_type);
                    }
                }
            } else {
                LogOut.e("readLocalNodeList", "读取记录出错");
            }
        }
        return devItemInfos;
    }

    /**
     * 写入设备列表
     *
     * @param localFilePath <br>
     * @param devItemInfos  <br>
     */
    public boolean writeLocalNodeList(String localFilePath, List<DevItemInfo> devItemInfos) {
        // Returns false for a null list or empty JSON. An empty list serializes to "[]" and is
        // still written.
        if (devItemInfos == null) {
            LogOut.e("writeLocalNodeList", "写入记录出错，设备列表为null");
            return false;
        }
        String jsonString = JSON.toJSONString(devItemInfos);
        if (!TextUtils.isEmpty(jsonString)) {
            return FileUtils.writeFile(localFilePath, jsonString);
        } else {
            LogOut.e("writeLocalNodeList", "写入记录出错，设备列表json串为null");
        }
        return false;
    }

    public boolean isLocalList() {
        return isLocalList;
    }

    public void setLocalList(boolean isLocalList) {
        this.isLocalList = isLocalList;
    }

    /**
     * 查询设备状态
     *
     * @param devs     设备ID最多同时查询个数 {@link WebRequest, devIDMaxNum}
     * @param response <br>
     */
    public void getDevState(List<String> devs, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        // With isKeDaDev set, ids are mapped through kedaOffset before command 235. The extended
        // variant below sends them unmapped.
        if (isKeDaDev) {
            if (devs != null) {
                List<String> kedaDevs = new ArrayList<>();
                for (String dev : devs) {
                    kedaDevs.add(NewAllStreamParser.kedaOffset(dev));
                }
                devs = kedaDevs;
            }
        }
        webRequst.getDevState(devs);
        webRequst.excute(235, response);
    }


    /**
     * 查询设备状态 扩展接口
     *
     * @param need_arm_state <br>                    是否查询设备布防状态 0、不查询 1、查询
     * @param devs           设备ID最多同时查询个数 {@link WebRequest, devIDMaxNum}
     * @param response       <br>
     */
    public void getDevState(int need_arm_state, List<String> devs, Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.getDevState(need_arm_state, devs);
        webRequst.excute(237, response);
    }

    public void getBanners(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        webRequst.excute(312, response);
    }


    public String getSaveDirName() {
        return saveDirName;
    }

    public void setSaveDirName(String saveDirName) {
        this.saveDirName = saveDirName;
    }


    /**
     * 查询穿透服务器连接状态
     *
     * @return
     */
    public int QueryP2pServerConnState() {
        // Returns -1 without a parser. Elsewhere, 2 is treated as connected.
        if (Newstreamparser == null) {
            return -1;
        } else {
            return Newstreamparser.QueryP2pServerConnState();
        }
    }

    /**
     * 将设备ID加密
     *
     * @param node_id
     * @param umid
     * @return
     */
    public String encryptDevId(String node_id, String umid, int ch) {
        return AesEncryptionUtil.encryptDevId(aCustomFlag, 3, aClientId, node_id, umid, ch);
    }

    /**
     * 获取当前连接穿透服务器
     *
     * @return 0：穿透服务器 1：联网服务器
     */
    public String[] getCurrentServer() {
        String[] serverInfo = new String[2];
        serverInfo[0] = ustServerAddress;

        if (WebRequest.ipAddress.contains("ws://")) {
            String ipaddress = WebRequest.ipAddress;
            ipaddress = ipaddress.substring(ipaddress.indexOf("//") + 2, ipaddress.indexOf(":8888"));
            serverInfo[1] = ipaddress;
        } else {
            serverInfo[1] = WebRequest.ipAddress;
        }
        return serverInfo;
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

    public void modifyDevNum(String node_id, String dev_id, int dev_ch_num, Handler response) {
        WebRequest webRequst = new WebRequest(this);

        if (isLocalList) {
            if (TextUtils.isEmpty(localFilePath)) {
                response.sendEmptyMessage(-102);
                LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
                return;
            }

            List<DevItemInfo> devItemInfos = readList(localFilePath);
            DevItemInfo devItemInfo = null;
            int index = 0;
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo item = devItemInfos.get(i);
                if (String.valueOf(item.node_id).equals(node_id)) {
                    devItemInfo = item;
                    index = i;
                    break;
                }
            }

            if (devItemInfo == null) {
                response.sendEmptyMessage(-103);
                return;
            }

            //不是设备类型,直接返回出错
            if (devItemInfo.node_type != 1) {
                // A missing node or a node whose type is not 1 replies -103 and writes nothing.
                LogOut.e("modifyDevNum", "修改的不是设备节点");
                response.sendEmptyMessage(-103);
                return;
            }

            //若通道数相同,则直接成功
            if (devItemInfo.dev_ch_num == dev_ch_num) {
                // An unchanged count only logs a warning, and the list is still rewritten.
                LogOut.w("modifyDevNum", "设备通道数已经是" + dev_ch_num);
            }

            //执行删减通道逻辑
            if (devItemInfo.dev_ch_num > dev_ch_num) {
                // Reducing the count removes the direct children whose channel is at or above the
                // new count. Going from 4 to 2 removes channels 2 and 3.
                List<DevItemInfo> deleteChildItems = new ArrayList<>();
                for (int i = 0; i < devItemInfos.size(); i++) {
                    DevItemInfo devItemInfo_ = devItemInfos.get(i);
                    if (String.valueOf(devItemInfo_.parent_node_id).equals(node_id) && devItemInfo_.dev_ch_no >= dev_ch_num) {
                        deleteChildItems.add(devItemInfo_);
                    }
                }
                devItemInfos.removeAll(deleteChildItems);
            } else if (devItemInfo.dev_ch_num < dev_ch_num) {//增加通道数
                List<DevItemInfo> addChildItems = new ArrayList<>();

                // New children copy port, user, password and stream from the parent's conn_params,
                // and umid and ip from its derived fields. They start with node id 0.
                for (int i = devItemInfo.dev_ch_num; i < dev_ch_num; i++) {
                    ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
                    DevItemInfo devItemInfo_ = FileUtils.toDevItemInfo(devItemInfo.node_name + " " + String.valueOf(i + 1), devItemInfo.node_id, 2, devItemInfo.conn_mode, devItemInfo.vendor_id, 0, devItemInfo.umid, devItemInfo.ip, connectInfo.DevPort, connectInfo.DevUserName, connectInfo.DevUserPwd, i, i, connectInfo.DevStreamNo);
                    devItemInfo_.dev_id = encryptDevId(String.valueOf(devItemInfo_.node_id), devItemInfo.umid, i);
                    addChildItems.add(devItemInfo_);
                }
                // They are inserted after the old children, assuming those children directly
                // follow the device in the list. With the device at 3 and 2 old children,
                // insertion is at 6.
                devItemInfos.addAll((index + devItemInfo.dev_ch_num + 1), addChildItems);
            }

            //重新设定通道数量
            devItemInfo.dev_ch_num = dev_ch_num;

            // Every node with id 0 gets a time-based id plus its list index, so new children in
            // one pass get distinct ids.
            for (int i = 0; i < devItemInfos.size(); i++) {
                DevItemInfo devItemInfo_ = devItemInfos.get(i);
                if (devItemInfo_.node_id == 0) {
                    int nodeId = (int) (System.currentTimeMillis() % 2147483647L);
                    nodeId = nodeId + i;
                    Log.d("currentTimeMillis", "PlayNode.dwNodeId" + nodeId);
                    devItemInfo_.node_id = nodeId;
                }
            }

            boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
            if (isSuccess) {
                ResponseCommon commonSocketText = new ResponseCommon();
                Header header = new Header();
                header.e = 200;
                commonSocketText.h = header;
                response.sendMessage(Message.obtain(response, 200, commonSocketText));
            } else {
                response.sendEmptyMessage(200);
            }

            return;
        }

        webRequst.modifyDevNum(node_id, dev_id, dev_ch_num);
        webRequst.excute(238, response);
    }


    public void preConnectDev(List<DevItemInfo> devs, int maxPreconnect) {

        // The array holds at most maxPreconnect connection strings. maxPreconnect must be at least
        // 1 whenever a P2P node may be present, because the first match is stored at index 0.
        String[] conenctP = new String[maxPreconnect];
        //播放前提前连接P2P模式的设备
        if (devs != null) {
            int index = 0;
            for (int i = 0; i < devs.size(); i++) {
                DevItemInfo dvrNode = devs.get(i);
                // Only P2P entries, connection mode 2, are pre-connected: type 1 devices, or type
                // 2 channels at the root with parent id 0.
                if (dvrNode.conn_mode == 2) {
                    if (dvrNode.node_type == 1) {
                        conenctP[index] = dvrNode.conn_params;
                        if (index == conenctP.length - 1) {
                            break;
                        } else {
                            index++;
                        }
                    } else if (dvrNode.node_type == 2 && dvrNode.parent_node_id == 0) {
                        conenctP[index] = dvrNode.conn_params;
                        if (index == conenctP.length - 1) {
                            break;
                        } else {
                            index++;
                        }
                    }
                }
            }

            for (int i = 0; i < conenctP.length; i++) {
                // Only the first 10 slots are started, so at most 10 threads run whatever
                // maxPreconnect is.
                if (!TextUtils.isEmpty(conenctP[i]) && i < 10) {
                    String conenctp = conenctP[i];
                    new PreConnectDevThread(conenctp).start();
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
        // Nodes whose info cannot be queried are skipped, not converted.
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

                devItemInfos.add(FileUtils.toDevItemInfo(tmpFileListNode.sNodeName, tmpFileListNode.dwParentNodeId, tmpFileListNode.iNodeType, info.iConnMode, info.dwVendorId, tmpFileListNode.dwNodeId, info.pDevId, info.pAddress, info.devport, info.pDevUser, info.pDevPwd, info.iChNo, info.iChNo, info.streamtype));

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


        // The local file is overwritten only when at least one node was converted. Otherwise the
        // existing file is kept.
        if (devItemInfos.size() > 0) {
            LogOut.d("writeLocalNodeList", "writeLocalNodeList:" + writeLocalNodeList(localFilePath, devItemInfos));
        }
        return responseDevList;
    }

    public List<TFileListNode> GetDevList(PlayerClient playerclient, int dwQueryNodeId, List<TFileListNode> NodeList) {
        // A handle of 0 returns NodeList unchanged.
        int hDevList = playerclient.DevListQuery(dwQueryNodeId);
        if (hDevList != 0) {

            Log.d("GetOldVersionLocalDevList", "GetOldVersionLocalDevList LocalDeviceList:" + hDevList);
            int MoveFirst = playerclient.DevListMoveFirst(hDevList);
            Log.d("GetOldVersionLocalDevList", "GetOldVersionLocalDevList DevListMoveFirst:" + MoveFirst);
            while (true) {
                TFileListNode tmpFileListNode = playerclient.DevListGetNextNode(hDevList);
                if (null == tmpFileListNode) break;
                Log.d("GetOldVersionLocalDevList", "GetOldVersionLocalDevList DevListGetNextNode:" + tmpFileListNode.sNodeName);

                // Nodes at the top level get parent id 0 whatever the stored value was.
                if (dwQueryNodeId == 0) {
                    tmpFileListNode.dwParentNodeId = 0;
                }

                // Types 0 and 1 are added and then descended into, depth first, so each parent
                // comes before its children. Type 2 is added as a leaf, and other types are
                // dropped.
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

    /**
     * 设置P2p连接超时时间
     * @param timeOut
     * @return
     */
    public int SetDevP2pConnTimeout(int timeOut) {
        // Returns -1 without a parser.
        if (Newstreamparser != null) {
            int ret = Newstreamparser.SetDevP2pConnTimeout(timeOut);
            return ret;
        }
        return -1;
    }

    /**
     * 当服务连接状态断开后,尝试重新启动Client
     * 判断当前穿透服务器状态,如果当前穿透服务器状态为已连接,将不会有任何作用
     */
    public void restartClientCore(final Context con) {
        if (Newstreamparser != null) {
            // Nothing is done when there is no parser or when the state is already 2.
            if (QueryP2pServerConnState() == 2) {
                return;
            }
            if (!TextUtils.isEmpty(ustServerAddress)) {
                new Thread() {
                    @Override
                    public void run() {
                        // State 1 makes the restart wait 2000 ms before creating the client.
                        if (QueryP2pServerConnState() == 1) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // createClient returns early if this endpoint connected during the wait.
                        CLTStartClient(ustServerAddress, ustServerPort);
                    }
                }.start();
            } else {
                // With no known UST address, a full server lookup runs. Its reply goes to a new
                // Handler and is not passed to anyone.
                getCurrentBestServer(con, new Handler());
            }
        }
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
     *  通过调用此函数来开启自动测试更换服务器
     * @param response
     */
    public CheckInfo registAll(Handler response) {
        WebRequest webRequst = new WebRequest(this);
        return webRequst.registAll(response);
    }

    /**
     * 测试多服务器，只用做测试专用
     * @param response
     * @return
     */
    public List<CheckInfo> registAlls(Handler response){
        WebRequest webRequst = new WebRequest(this);
        return webRequst.testRegistAll(response);
    }
}
