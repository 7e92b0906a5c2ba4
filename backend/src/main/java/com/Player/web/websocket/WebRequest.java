/*
 * Sends account, device, alarm, push and cloud-file requests for an Android client and reports
 * each outcome to an android.os.Handler, mostly from a fresh worker thread. Most requests first
 * call isServerConnected on the static PostClient, which picks a server using a user name as key.
 * After that, either a dedicated PostClient method runs, or sendMessage turns stored fields into a
 * JSON body that is posted and then parsed by reciveMessage into a typed response. The login paths
 * cache the chosen server per user and hour in shared preferences, set ClientCore.SESSION_ID and
 * may restart the RTS client. Replies parsed by reciveMessage or reciveCommonMessage then pass
 * through onIoTTokenInvalid, which on code 405 or 451, or on any logout, clears the session and
 * turns auto login off.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.Utils.LogUtil;
import com.Player.Source.LogOut;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseBanner;
import com.Player.web.response.ResponseBaseDictionary;
import com.Player.web.response.ResponseBatchQueryFileUrl;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDeleteDeviceCloudStorageMsg;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.response.ResponseDeviceHtmlMsg;
import com.Player.web.response.ResponseDeviceLastVersion;
import com.Player.web.response.ResponseDeviceSuperPasswordInfo;
import com.Player.web.response.ResponseFileDetail;
import com.Player.web.response.ResponseFileList;
import com.Player.web.response.ResponseGetBabyInfo;
import com.Player.web.response.ResponseGetCookbook;
import com.Player.web.response.ResponseGetCourses;
import com.Player.web.response.ResponseGetDeviceCloudStorageMsg;
import com.Player.web.response.ResponseGetDevicePayMsg;
import com.Player.web.response.ResponseGetInfomation;
import com.Player.web.response.ResponseGetPublicAccountInfo;
import com.Player.web.response.ResponseGetRooms;
import com.Player.web.response.ResponseGetSences;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseGetShareDeviceList;
import com.Player.web.response.ResponseLogin;
import com.Player.web.response.ResponseLoginThirdParty;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseQueryUserPush;
import com.Player.web.response.ResponseRefreshSession;
import com.Player.web.response.ResponseResetPwd;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.tool.websocket.WebSocket;
import com.tool.websocket.WebSocketConnection;
import com.tool.websocket.WebSocketConnectionHandler;
import com.tool.websocket.WebSocketException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Client for the account and device server. Most requests are two steps: a setter stores
 * parameters in fields, then excute(function, handler) builds the body from them. Replies arrive
 * on the Handler as SERVER_RESPONSE_SUCCEED, SERVER_CONNECT_FAILED, PARSE_DATA_FAILED,
 * SERVER_IS_NULL or AUTH_SERVER_RESPONSE_SUCCEED. Static fields are shared by all instances.
 */
public class WebRequest {
    /**
     * Supplies the Android Context, the RTS client start and stop calls, the best-server setters,
     * the device-list cache settings and the token-invalid listener. Almost every request method
     * reads it, and most call its CheckInvalidInit before doing anything else.
     */
    ClientCore clientCore;

    /**
     * Only stores the core. No server is chosen and nothing is sent until setupHost has filled
     * aHost and a request method runs.
     */
    public WebRequest(ClientCore clientCore) {
        this.clientCore = clientCore;
    }

    public static String HTTP = "http://";
    public static String HTTPS = "https://";
    public static int PORT = 8888;
    public static boolean USER_HTTPS = true;

    /**
     * The values from here to UMID_INVALID are what codes sent to the caller's Handler.
     * SERVER_IS_NULL is sent with no object by the methods that find aHost empty before starting
     * any thread.
     */
    public static final int SERVER_IS_NULL = -100;
    /**
     * Sent in two forms depending on the method: with no object, or with a response whose h.e
     * holds PostClient.returnState instead of a server code. Receivers must allow msg.obj to be
     * null.
     */
    public static final int SERVER_CONNECT_FAILED = -101;
    /**
     * Sent with no object when a JSONException escapes a reply parser. The WebSocket path sends it
     * through sendEmptyMessage, so arg1 and obj are both empty there too.
     */
    public static final int PARSE_DATA_FAILED = -103;
    /**
     * Means a reply was received and handed over, not that the server accepted the request.
     * Receivers still have to read h.e in the object, which is null when a parser returned
     * nothing.
     */
    public static final int SERVER_RESPONSE_SUCCEED = 200;
    /**
     * Carries the auth_ip string as msg.obj. Where it is sent at all, it always comes before the
     * final reply message of the same request.
     */
    public static final int AUTH_SERVER_RESPONSE_SUCCEED = 201;
    public static final int USER_NO_LOGIN = -102;
    public static final int LOCAL_DEV_CACHE_PATH_NULL = -102;
    public static final int UMID_INVALID = -104;
    /**
     * Function ids from here on go into the request body through TextRequest and pick the parsing
     * branch in reciveMessage. GET_SERVER (100) is also handled apart by both excute overloads.
     */
    public static final int CLIENT_MESSAGE_GET_SERVER = 100;
    public static final int CLIENT_MESSAGE_GET_SERVER_LIST = 101;
    public static final int CLIENT_MESSAGE_GET_ADDRESS_BY_PARAM = 103;

    /**
     * Account functions use the 2xx range. REGIST has the same number as
     * AUTH_SERVER_RESPONSE_SUCCEED, but one is a function id inside a body and the other a
     * Message.what, so they never meet.
     */
    public static final int CLIENT_MESSAGE_REGIST = 201;
    public static final int CLIENT_MESSAGE_LOGIN = 202;
    public static final int CLIENT_MESSAGE_LOGOUT = 203;
    public static final int CLIENT_MESSAGE_LOGIN_THIRD_PARTY = 204;
    public static final int CLIENT_MESSAGE_QUERY_USER_RIGHT = 206;
    public static final int CLIENT_MESSAGE_MODIFY_PAWSSWORD = 210;
    public static final int CLIENT_MESSAGE_RESET_PAWSSWORD = 211;
    public static final int CLIENT_MESSAGE_RESET_PAWSSWORD1 = 212;
    public static final int CLIENT_MESSAGE_SEND_SMS = 213;
    public static final int CLIENT_MESSAGE_REFRESH_SESSION = 215;
    public static final int CLIENT_MESSAGE_UNREGISTER_USER_ACCOUNT = 216;
    public static final int CLIENT_MESSAGE_SEND_EMAIL_CODE = 217;
    public static final int CLIENT_MESSAGE_DEV_SHARE_INFO = 230;
    public static final int CLIENT_MESSAGE_GET_DEV_LIST = 231;
    public static final int CLIENT_MESSAGE_ADD_DEV = 232;
    public static final int CLIENT_MESSAGE_DELETE_DEV = 233;
    public static final int CLIENT_MESSAGE_MODIFY_DEV = 234;
    public static final int CLIENT_MESSAGE_MODIFY_DEV_NUM = 238;
    public static final int CLIENT_MESSAGE_QUERY_ALARM_LIST = 261;
    public static final int CLIENT_MESSAGE_DELETE_ALARM_LIST = 262;
    public static final int CLIENT_MESSAGE_QUERY_ALARM_SETTINGS = 271;
    public static final int CLIENT_MESSAGE_ALARM_SETTINGS = 272;
    public static final int CLIENT_MESSAGE_PUSH_SETTINGS = 279;
    public static final int CLIENT_MESSAGE_QUERY_USER_INFO = 208;

    /**
     * Passed by editUserInfo straight to PostClient.editUserInfo. sendMessage has no case for it,
     * so it is not meant for excute.
     */
    public static final int ClIENT_MESSAGE_SET_USER_INFO = 209;
    /**
     * Both state queries share one parser in reciveMessage. They differ only in which list field,
     * and which need_arm_state, sendMessage puts in the body.
     */
    public static final int CLIENT_MESSAGE_QUERY_DEV_STATE = 235;
    public static final int CLIENT_MESSAGE_QUERY_DEV_STATE1 = 237;

    public static final int CLIENT_MESSAGE_QUERY_BANNER = 312;
    /**
     * Each of 401 to 404 has its own parser in reciveMessage: queryInfomation, getBabyInfo,
     * getCookbook and getCoursesInfo in that order of ids.
     */
    public static final int CLIENT_MESSAGE_QUERY_INFOMATION = 401;
    public static final int CLIENT_MESSAGE_QUERY_BABY_INFO = 402;
    public static final int CLIENT_MESSAGE_QUERY_COOKBOOK = 403;
    public static final int CLIENT_MESSAGE_QUERY_COURSES = 404;
    /**
     * The share, room and scene ids 239 to 248 are handed directly to PostClient methods by the
     * thread-based methods further down. sendMessage has no case for any of them.
     */
    public static final int CLIENT_MESSAGE_GET_SHARE = 239;
    public static final int CLIENT_MESSAGE_ADD_SHARE = 240;
    public static final int CLIENT_MESSAGE_GET_SENCE_LIST = 241;
    public static final int CLIENT_MESSAGE_ADD_SENCE = 242;
    public static final int CLIENT_MESSAGE_DELETE_SENCE = 243;
    public static final int CLIENT_MESSAGE_EDIT_SENCE = 244;
    public static final int CLIENT_MESSAGE_GET_ROOM_LIST = 245;
    public static final int CLIENT_MESSAGE_ADD_ROOM = 246;
    public static final int CLIENT_MESSAGE_DELETE_ROOM = 247;
    public static final int CLIENT_MESSAGE_EDIT_ROOM = 248;

    public static final int CLIENT_MESSAGE_ADD_REPORT = 302;
    public static final int CLIENT_MESSAGE_UPLOAD_IMG = 303;
    /**
     * Sent by excute after modifyDevNodeOrder has stored node_id and node_order. The reply is
     * parsed as a header-only response.
     */
    public static final int CLIENT_MESSAGE_DEV_NODE_ORDER = 2301;
    /**
     * The ids 3014, 280, 281, 3008 and 304 are passed straight to the matching PostClient call by
     * getDevicePayMessage, the two cloud storage methods, getDeviceHtml5Msg and
     * getDeviceLastVersion.
     */
    public static final int CLIENT_MESSAGE_GET_PAY_MSG = 3014;
    public static final int CLIENT_MESSAGE_GET_CLOUD_STORAGE = 280;
    public static final int CLIENT_MESSAGE_DELETE_CLOUD_STORAGE = 281;
    public static final int CLIENT_MESSAGE_GET_HTML_MSG = 3008;
    public static final int CLIENT_MESSAGE_LAST_VERSON = 304;
    /**
     * Its body is built from the six fields stored by getDeviceSuperPasswordInfo, with the static
     * aLangId added.
     */
    public static final int CLIENT_MESSAGE_GET_DEVICE_SUPER_PASSWORD_INFO = 2302;
    /**
     * Its body needs only aCustomFlag, so no setter has to run before excute.
     */
    public static final int CLIENT_MESSAGE_GET_PUBLIC_ACCOUNT_INFO = 221;
    /**
     * Its body sends the static client_token and localLogin. Set the token with setPushToken or
     * setUserPush before asking.
     */
    public static final int CLIENT_MESSAGE_QUERY_USER_PUSH = 278;
    /**
     * Needs one of the setClearUserByDeviceId overloads to run first. The reply is parsed as a
     * header-only response.
     */
    public static final int CLIENT_MESSAGE_CLEAR_USER_BY_DEVICE_ID = 164;

    /**
     * Static: the account name last set by any login, register or setter. Requests use it as the
     * server lookup key.
     */
    public static String userName = "";
    /**
     * An instance field, unlike userName. A WebRequest that never ran a login or register setter
     * sends the empty default in the LOGIN and REGIST bodies.
     */
    private String password = "";
    /**
     * WebSocket endpoint. It is set from bestWSServer by the context-based login, from a 200
     * GET_SERVER reply while isWebSocket is on, and by the first reachable probe in
     * excute(String). excute tests it to choose between connecting at once and resolving the host
     * first.
     */
    public static String ipAddress = "";
    /**
     * Host handed to every new PostClient. While it is empty, most request methods stop with
     * SERVER_IS_NULL, and registAll and testRegistAll return null.
     */
    public static String aHost;
    /**
     * Used to pin the server under isAppointServer on most paths, and as the middle part of the
     * UserInfo save key.
     */
    public static int aPort;
    /**
     * Sent with every server lookup and in most bodies. Only setupHost assigns it.
     */
    public static String aClientId = "";
    /**
     * Besides setupHost, resetUserPassword and the setUserPush overloads overwrite it, and later
     * requests then send the new value.
     */
    public static int aLangId;
    public static String aCustomFlag = "";
    public static String aClientVer = "";
    public static String aClientTime = "";
    /**
     * Second argument of new PostClient and the last part of the save key. Only the eight-argument
     * setupHost sets it, so the shorter overload leaves the previous value.
     */
    public static String sBackDoMainIp = "";
    /**
     * Defaults to 3. Nothing in this class assigns it, so setupHost cannot change it.
     */
    public static int aClientType = 3;

    private String old_passwd = "";
    private String new_passwd = "";
    /**
     * ver_code and ver_type are set only by the five-argument modifyUserPassword. The
     * seven-argument login takes its own copies as parameters and does not touch these fields.
     */
    private String ver_code = "";
    private int ver_type = 0;
    private String user_email = "";
    private String nickName = "";
    private String user_phone = "";
    private String user_id_card = "";
    /**
     * code and phone_areacode are filled by the nine-argument registeredUser and read by the
     * REGIST body. code starts null, phone_areacode starts empty.
     */
    private String code;
    private String phone_areacode = "";
    private int disableAlarm;

    /**
     * Push token. setPushToken and setUserPush write it. LOGOUT, QUERY_USER_PUSH and PUSH_SETTINGS
     * send it, and ALARM_SETTINGS falls back to it when notify_param is empty.
     */
    public static String client_token = "";

    /**
     * Kept as a string. The int overloads of getNodeList and addNodeInfo convert with
     * String.valueOf, so 0 becomes "0", which reciveMessage treats as the root.
     */
    private String parent_node_id;
    private int page_index;
    private int page_size;
    /**
     * Last device-list reply. reciveMessage stores it here as well as posting it, so it stays
     * reachable after the message is handled.
     */
    private ResponseDevList responseDevList;
    private String node_name;
    private int node_type;
    private int conn_mode;
    private int vendor_id;
    private String dev_umid;
    private String dev_addr;
    private int dev_port;
    private String dev_user;
    private String dev_passwd;
    private int dev_ch_num;
    private int dev_ch_no;
    private int dev_stream_no;
    private int dev_type;
    private List<String> sub_names;
    private int only_umid;
    private int limit_appid;
    private String node_id;
    private String from_user;
    private String to_user;
    private String[] node_ids;
    private int id_type;
    /**
     * Written by getDevShareInfo, modifyDevNum, the String form of queryAlarm and deleteAlarm. It
     * is read by the share-info, channel-count, alarm-query and alarm-delete bodies, so each
     * setter's value reaches the others that run after it.
     */
    private String dev_id;
    /**
     * Sent as given by QUERY_ALARM_SETTINGS. Its concrete type is left to
     * TextRequest.queryAlarmSettings.
     */
    private Object dev_ids;
    private String user_id;
    private int opcode;
    private String[] alarm_dev_ids;
    private int[] alarm_events;
    private String start_time, alarm_id, end_time;
    private String sort;
    private String[] alarm_ids;
    private String notify_param;
    private int disable_notify;
    private int[] alarm_event;
    private String[] devs;
    private int enable_push;
    private int disable_push_other_users;
    private String platform_flag;
    private int unread_count;
    private String custom_param;
    private String pk;
    private int update_channelname;
    private int node_order;
    private int send_lang;
    private int enable_wechat_push;
    private int notice_type;
    private String mac;
    private String time;
    private String email;
    private String phone_area;
    private String phone;


    /**
     * Shared by all instances. Replaced by login and SMS calls, and set to null by the session
     * clean-up. Each request that needs it recreates it if null.
     */
    public static PostClient postClient;

    private List<String> devsUmid;
    private List<String> deviceids;
    private int need_arm_state;
    static boolean localLogin;
    private String comp_id;
    private String pkid;
    private String rsaPubKey;
    private String clearUser;
    private String param_type;
    private String param_content;
    public static int email_active;

    /**
     * Must run before any request method. Those that test aHost send SERVER_IS_NULL, or return
     * null, while it is empty.
     */
    public static void setupHost(String host, int port, String aClientId, int aLangId, String customFlag, String aClientVer,
                                 String aClientTime, String aBackMainIp) {
        // Plain assignments with no checks. An empty host is accepted here and is only caught
        // later by the aHost tests in the request methods.
        aHost = host;
        aPort = port;
        WebRequest.aClientId = aClientId;
        WebRequest.aLangId = aLangId;
        WebRequest.aCustomFlag = customFlag;
        WebRequest.aClientVer = aClientVer;
        WebRequest.aClientTime = aClientTime;
        WebRequest.sBackDoMainIp = aBackMainIp;
    }

    /**
     * Leaves sBackDoMainIp as an earlier eight-argument call set it, or at its empty default.
     */
    public static void setupHost(String host, int port, String clientId, int langId, String customFlag, String clientVer, String clientTime) {
        aHost = host;
        aPort = port;
        aClientId = clientId;
        aLangId = langId;
        aCustomFlag = customFlag;
        aClientVer = clientVer;
        aClientTime = clientTime;
    }

    ;

    /**
     * Static entries sent by every ALARM_SETTINGS body. Only the static
     * alarmSettings(P2pConnectInfo[]) sets them, and they stay null until it runs.
     */
    private static P2pConnectInfo[] p2pConnectInfos;
    /**
     * Reuses the shared postClient unless it is null or has an empty serverUrl. On reuse it clears
     * bestServerUrl, which is static on PostClient, so the next connect cannot rely on a
     * previously chosen server.
     */
    private void InitePostClient() {
        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);
        else {
            postClient.bestServerUrl = "";
            // bestWSServer is cleared together with bestServerUrl here, while the isCheck overload
            // below leaves bestWSServer untouched.
            postClient.bestWSServer = "";
        }
    }

    /**
     * Like InitePostClient(), but bestServerUrl is cleared only when isCheck is true. With false,
     * the server already chosen is kept.
     */
    private void InitePostClient(boolean isCheck) {
        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (isCheck)
            postClient.bestServerUrl = "";
    }

    /**
     * Restores the cached server for userName from the preferences key "userInfo-" + userName. An
     * entry only counts if its month, day and hour equal the current local "MM-dd-HH". For
     * example, one saved at 03-14-09 is dropped at 03-14-10. A stale or missing entry makes
     * clearLoginInfo run. Returns the key so callers save the fresh entry under the same name.
     * Needs postClient to be non-null.
     */
    private String readServerByUser(String userName, ResponseServer responseServer) {

        String userSavekey = "userInfo-" + userName;
        // Reassigning the parameter does not reach the caller's object. The caller keeps the
        // ResponseServer it passed in, and only this local reference is checked below.
        responseServer = SharedPrefsUtil.getLoginInfo(clientCore.getContext(), userSavekey);
        // They stay 0 if the formatted date does not split into exactly three parts.
        int moth = 0;
        int day = 0;
        int hour = 0;

        // HH is the 24-hour field, so the three parts parse as month 1–12, day 1–31 and hour 0–23.
        // Year and minutes are not part of the match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH");

        String date[] = dateFormat.format(new Date(System.currentTimeMillis())).split("-");
        if (date != null && date.length == 3) {
            moth = Integer.parseInt(date[0]);
            day = Integer.parseInt(date[1]);
            hour = Integer.parseInt(date[2]);
        }

        if (responseServer == null || moth != responseServer.month || day != responseServer.day || hour != responseServer.hour) {
            SharedPrefsUtil.clearLoginInfo(clientCore.getContext());
        } else {
            // A fresh entry with no b or with an empty auth_ip is neither applied nor cleared, so
            // it stays in preferences for the rest of the hour.
            if (responseServer != null && responseServer.b != null && !TextUtils.isEmpty(responseServer.b.auth_ip)) {
                if (userName.equals(responseServer.userName)) {
                    // A cached auth_ip is applied only when the cached userName equals the
                    // requested one. If setBestServerUrlFromLocal returns false, the cache is
                    // cleared so the next login does a full lookup.
                    if (!postClient.setBestServerUrlFromLocal(responseServer.b.auth_ip, responseServer.b.http_port)) {
                        SharedPrefsUtil.clearLoginInfo(clientCore.getContext());
                    }
                }
            }
        }
        return userSavekey;
    }

    /**
     * Unlike the other overload there is no month, day or hour check, and postClient must already
     * be non-null. The caller's responseServer is not filled here either.
     */
    private String readServerByUser(Context context, String userName, ResponseServer responseServer) {
        String userSavekey = "userInfo-" + userName;
        responseServer = SharedPrefsUtil.getLoginInfo(context, userSavekey);

        // Applies only when the cached userName equals the one asked for. A match calls
        // setBestServerUrl, which returns nothing to check, and then clearLoginInfo runs.
        if (responseServer != null && responseServer.b != null && !TextUtils.isEmpty(responseServer.b.auth_ip) &&
                userName.equals(responseServer.userName)) {
            postClient.setBestServerUrl(responseServer.b.auth_ip, responseServer.b.http_port);
            SharedPrefsUtil.clearLoginInfo(context);
        }
        return userSavekey;
    }

    /**
     * Only stores the token. It goes out with the next logout, push query or push setting, and
     * with ALARM_SETTINGS when notify_param is empty.
     */
    public static void setPushToken(String token) {
        client_token = token;
    }

    /**
     * Port used to pin the server under isAppointServer by the context-based login and the
     * seven-argument registeredUser. The other pinning paths use aPort.
     */
    public static int specifiedServerPort = 8888;
    public static int appointUstPort = 8300;

    /**
     * Always replaces the shared postClient. With type 1, areacode + number is the server lookup
     * key, otherwise "" is used. SESSION_ID is set from h.s only when h.e is 200, and cleared
     * otherwise.
     */
    public void sendSMS(final int type, final String phone_num, final String phone_areacode, final Handler handler) {

        clientCore.CheckInvalidInit();
        postClient = new PostClient(aHost, sBackDoMainIp);
        // The pin is set on the calling thread before the worker starts, so isServerConnected
        // already sees it.
        if (ClientCore.isAppointServer) {
            LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + aPort);
            postClient.setBestServerUrl(aHost, aPort);
        }

        new Thread() {
            @Override
            public void run() {

                // For type 1 the key is the area code followed by the number, for example "44" and
                // "7700" give "447700". Every other type looks up with an empty key.
                if (postClient.isServerConnected(type == 1 ? phone_areacode + phone_num : "", aCustomFlag, aClientId, aClientType, 0)) {
                    // The auth server address is sent first as AUTH_SERVER_RESPONSE_SUCCEED,
                    // before the SMS reply.
                    if (ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String url = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + url);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, url));
                    }

                    // Type, number and area code are passed as given. userName appears only in the
                    // log line above, not in the SMS request.
                    ResponseCommon responseCommon = postClient.sendSMS(type, phone_num, phone_areacode);

                    if (responseCommon != null && responseCommon.h != null && responseCommon.h.e == 200 && !TextUtils.isEmpty(responseCommon.h.s))
                        ClientCore.SESSION_ID = responseCommon.h.s;
                    else
                        ClientCore.SESSION_ID = "";

                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    // On a failed lookup the reply is built locally, so h.e holds returnState
                    // rather than a server code and no session is set.
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 注册
     */
    public void registeredUser(final String user_id, final String password,
                               final String user_email, final String nickName, final String user_phone, final String user_id_card,
                               final Handler handler) {
        // this.userName writes the static field, so the new account name also becomes the lookup
        // key for every later request.
        this.userName = user_id;
        this.password = password;
        this.user_email = user_email;
        this.nickName = nickName;
        this.user_phone = user_phone;
        this.user_id_card = user_id_card;
        // Uses the one-argument PostClient constructor, so no backup address is passed. Unlike the
        // other register overload, any existing client is always replaced.
        postClient = new PostClient(aHost);

        if (ClientCore.isAppointServer) {
            LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + specifiedServerPort);
            postClient.setBestServerUrl(aHost, specifiedServerPort);
        }

        new Thread() {
            @Override
            public void run() {
                // The lookup uses an empty key, not the account being registered.
                if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
                    if (ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String authServer = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + authServer);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, authServer));
                    }
                    // WebRequest.this.password names the field because the parameter password
                    // hides it. Both hold the same value at this point.
                    ResponseCommon res = postClient.regist(userName, WebRequest.this.password, user_email, nickName, user_phone, user_id_card,
                            email_active, aLangId);

                    // On failure this overload sets SESSION_ID to null, while the other register
                    // overload and sendSMS set "". Readers must allow both.
                    if (res != null && res.h != null && res.h.e == 200 && !TextUtils.isEmpty(res.h.s)) {
                        ClientCore.SESSION_ID = res.h.s;
                    } else {
                        ClientCore.SESSION_ID = null;
                    }

                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                } else {
                    ResponseCommon res = new ResponseCommon();
                    res.h = new Header();
                    res.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                }
                super.run();
            }
        }.start();
    }

    /**
     * The account fields go into the static userName and instance fields. email_active is static
     * and sent as it stands. The shared postClient is reused unless null or with an empty
     * serverUrl.
     */
    public void registeredUser(String aUserId, String aPassword, final String user_email, final String nickName, final String user_phone, final String user_id_card, final String code, final String phone_areacode, final Handler handler) {

        clientCore.CheckInvalidInit();
        WebRequest.userName = aUserId;
        password = aPassword;
        this.user_email = user_email;
        this.nickName = nickName;
        this.user_phone = user_phone;
        this.user_id_card = user_id_card;
        this.code = code;
        this.phone_areacode = phone_areacode;

        // Same reuse rule as InitePostClient(false), written out inline: a usable existing client
        // and its chosen server are kept.
        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);

        // Pins to aPort, whereas the seven-argument overload pins to specifiedServerPort.
        if (ClientCore.isAppointServer) {
            LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + aPort);
            postClient.setBestServerUrl(aHost, aPort);
        }

        new Thread() {
            @Override
            public void run() {

                if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {

                    if (ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String url = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + url);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, url));
                    }

                    // Inside the thread, password is the instance field, because this overload's
                    // parameter is named aPassword.
                    ResponseCommon responseCommon = postClient.regist(userName, password, user_email, nickName, user_phone, user_id_card,
                            email_active, aLangId, code, phone_areacode);

                    if (responseCommon != null && responseCommon.h != null && responseCommon.h.e == 200 && !TextUtils.isEmpty(responseCommon.h.s))
                        ClientCore.SESSION_ID = responseCommon.h.s;
                    else
                        ClientCore.SESSION_ID = "";

                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }


    /**
     * 登录服务器
     *
     * @param userId   用户ID
     * @param password 密码
     * @param handler  回调函数
     */
    public void loginServerAtUserId(final Context context, final boolean locallogin, String userId, String password, final Handler handler) {
        // aHost is checked before anything is stored, so a missing host leaves userName and
        // password as they were. This overload does not call CheckInvalidInit.
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("loginServerAtUserId", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }
        // userName is static, so the new account name is visible to other requests as soon as this
        // line runs.
        this.userName = userId;
        this.password = password;
        localLogin = locallogin;
        // Always a new client with no backup address, so any server chosen by an earlier request
        // is dropped.
        postClient = new PostClient(aHost);

        new Thread() {
            @Override
            public void run() {
                // Local login clears the static userName on the worker thread. The cache key and
                // the lookup below then both use an empty name.
                if (localLogin) {
                    userName = "";
                }
                ResponseServer responseServer = new ResponseServer();
                // A cached server for this user is applied before the lookup. The key returned,
                // for example "userInfo-u1" for user "u1", is where the fresh result is saved
                // below.
                String userSavekey = readServerByUser(context, userName, responseServer);

                // The isAppointServer pin runs after the cache step, so it takes precedence over
                // any cached server.
                if (ClientCore.isAppointServer) {
                    LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + specifiedServerPort);
                    postClient.setBestServerUrl(aHost, specifiedServerPort);
                }
                // The last argument is 1 for local login and 0 otherwise.
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin?1:0)) {
                    // ipAddress takes the WebSocket address this lookup found. excute connects to
                    // it later while isWebSocket is on.
                    ipAddress = postClient.bestWSServer;
                    // Only a lookup with h.e 200 is stamped with the user name, passed to
                    // ClientCore as the ust server and cached. No month, day or hour is set on it
                    // in this overload.
                    if (postClient.responseServer != null && postClient.responseServer.b != null && postClient.responseServer.h.e == 200) {
                        postClient.responseServer.userName = userName;
                        clientCore.setCurrentBestServer(context, postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
                        SharedPrefsUtil.setLoginInfo(context, userSavekey, postClient.responseServer);
                    } else {
                        // Otherwise postClient.responseServer is replaced by the object made at
                        // the start of run. That object is never null, so the check always passes.
                        if (responseServer != null) {
                            postClient.responseServer = responseServer;
                        }
                    }
                    /**
                    * 非局域登录下
                    */
                    if (!localLogin && ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String authServer = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + authServer);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, authServer));
                    }
                    // This overload restarts the RTS client without testing
                    // ClientCore.ENABLE_RTS_CLIENT, unlike the other login paths.
                    if (!ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        if (!checkConnect()) {
                            clientCore.CLTStopClient();
                            clientCore.CLTStartClient(postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
                            ClientCore.ustServerAddress = postClient.responseServer.b.ust_ip;
                            ClientCore.ustServerPort = postClient.responseServer.b.ust_port;
                        }
                    }

                    ResponseCommon res = null;
                    // Local login skips the login API and reports a synthetic 200 with
                    // isLocalLogin set. SESSION_ID is left as it was.
                    if (localLogin) {
                        res = new ResponseCommon();
                        res.h = new Header();
                        res.isLocalLogin = true;
                        res.h.e = 200;
                    } else {
                        res = postClient.Login(userName, WebRequest.this.password, aCustomFlag, aClientType, aClientId, aClientVer);
                        if (res != null && res.h != null && res.h.e == 200 && !TextUtils.isEmpty(res.h.s)) {
                            ClientCore.SESSION_ID = res.h.s;
                        } else {
                            // On failure SESSION_ID becomes null here, while the seven-argument
                            // login sets "".
                            ClientCore.SESSION_ID = null;
                        }
                    }
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                } else {
                    // With no reachable server, a local login still reports
                    // SERVER_RESPONSE_SUCCEED with h.e 200. Only an account login reports
                    // SERVER_CONNECT_FAILED.
                    if (localLogin) {
                        ResponseCommon res = new ResponseCommon();
                        res.h = new Header();
                        res.isLocalLogin = true;
                        res.h.e = 200;
                        handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                    } else {
                        ResponseCommon res = new ResponseCommon();
                        res.h = new Header();
                        res.h.e = postClient.returnState;
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * Account login or local login. The stored userName is areacode + username, for example "86" +
     * "1380000" gives "861380000". Local login passes 1 as the last isServerConnected argument,
     * never calls the login API, and reports success even when no server is reachable.
     */
    public void loginServerAtUserId(final boolean locallogin, final String areacode, final String username, String pass, final String ver_code, final int ver_type, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("loginServerAtUserId", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        WebRequest.userName = areacode + username;
        password = pass;
        // localLogin is static. Every later request passes it to isServerConnected as 1 or 0, and
        // alarm and push bodies include it, until the next login call.
        localLogin = locallogin;
        // A new client every time, so a server chosen by an earlier request is never reused for
        // login.
        postClient = new PostClient(aHost, sBackDoMainIp);

        new Thread() {
            @Override
            public void run() {
                // The reset runs on the worker thread after areacode + username was stored.
                // Readers in between see the account name.
                if (locallogin)
                    WebRequest.userName = "";
                // Used only as the fallback below. readServerByUser receives it but cannot replace
                // the reference held here.
                ResponseServer responseServer = new ResponseServer();
                if (ClientCore.isAppointServer) {
                    LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + aPort);
                    postClient.setBestServerUrl(aHost, aPort);
                }


                // The lookup key is the stored name, which is "" for local login because of the
                // reset just above.
                if (postClient.isServerConnected(WebRequest.userName, aCustomFlag, aClientId, aClientType, (locallogin ? 1 : 0))) {

                    // The server result is cached with a timestamp only when h.e is 200.
                    // readServerByUser must run before userName is set on the response, because it
                    // reads the cache for this user first.
                    if (postClient.responseServer != null && postClient.responseServer.b != null && postClient.responseServer.h.e == 200) {
                        String userSavekey = readServerByUser(WebRequest.userName, responseServer);
                        postClient.responseServer.userName = WebRequest.userName;
                        // The final false differs from the third-party path, which passes true.
                        clientCore.setCurrentBestServer(postClient.responseServer.b.auth_ip, postClient.responseServer.b.http_port, postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port, postClient.responseServer.b.open_ip, postClient.responseServer.b.open_port, postClient.responseServer.b.pay_ip, postClient.responseServer.b.pay_port, false);

                        // The month, day and hour stamped here are what readServerByUser compares
                        // against the current hour on a later call. An entry saved at 07-02-23
                        // stays valid only until 07-03-00.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH");
                        String date[] = dateFormat.format(new Date(System.currentTimeMillis())).split("-");
                        if (date != null && date.length == 3) {
                            postClient.responseServer.month = Integer.parseInt(date[0]);
                            postClient.responseServer.day = Integer.parseInt(date[1]);
                            postClient.responseServer.hour = Integer.parseInt(date[2]);
                        }
                        // Saved under "userInfo-" plus the account name, for example
                        // "userInfo-861380000" for area code "86" and number "1380000".
                        SharedPrefsUtil.setLoginInfo(clientCore.getContext(), userSavekey, postClient.responseServer);
                    } else {
                        if (responseServer != null) {
                            postClient.responseServer = responseServer;
                        }

                    }
                    // Local login never reports the auth server address, even when
                    // isLoginHandlerBackServer is set.
                    if (!locallogin && ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String url = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + url);
                        LogUtil.LOGE("handler.sendMessage1");
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, url));
                    }

                    // The RTS client is restarted on the auth server's ust address only when it is
                    // enabled, isLoginHandlerBackServer is false and checkConnect fails. That
                    // check can hold this thread for about 5 s before login starts.
                    if (ClientCore.ENABLE_RTS_CLIENT && ClientCore.isLoginHandlerBackServer == false && postClient.responseServer != null && postClient.responseServer.b != null) {

                        if (!checkConnect()) {
                            clientCore.CLTStopClient();
                            clientCore.CLTStartClient(postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
                            ClientCore.ustServerAddress = postClient.responseServer.b.ust_ip;
                            // ClientCore keeps the ust address and port it last started with.
                            // Update them together with CLTStartClient.
                            ClientCore.ustServerPort = postClient.responseServer.b.ust_port;
                        }
                    }

                    ResponseLogin responseLogin = null;

                    // Builds a successful local ResponseLogin with h.e 200 and no session.
                    // UserInfo is saved with the local flag true and an empty session id.
                    if (locallogin) {
                        LogUtil.LOGE("locallogin true");
                        responseLogin = new ResponseLogin();
                        responseLogin.h = new Header();
                        responseLogin.isLocalLogin = true;
                        responseLogin.h.e = 200;
                        // The save key joins host, port and backup address with "-". For example,
                        // host "srv", port 8888 and an empty backup give "srv-8888-".
                        String saveKey = aHost + "-" + aPort + "-" + sBackDoMainIp;
                        UserInfo userInfo = new UserInfo("", "", "", "", aClientId, true, true, "", saveKey);
                        UserInfo.setUserInfo(clientCore.getContext(), userInfo);
                        // isAutualLogin is set for local login too. onIoTTokenInvalid clears it
                        // again.
                        clientCore.isAutualLogin = true;
                    } else {
                        LogUtil.LOGE("locallogin false");
                        // areacode is sent separately as well as inside the combined name,
                        // together with the verification code and its type.
                        responseLogin = postClient.Login(WebRequest.userName, password, aCustomFlag, aClientType, aClientId, aClientVer, areacode, ver_code, ver_type);
                        // SESSION_ID is taken only when h.e is 200 and h.s is non-empty. Any other
                        // result clears it, so a failed login also ends the previous session.
                        if (responseLogin != null && responseLogin.h != null && responseLogin.h.e == 200 && !TextUtils.isEmpty(responseLogin.h.s)) {
                            ClientCore.SESSION_ID = responseLogin.h.s;
                            String saveKey = aHost + "-" + aPort + "-" + sBackDoMainIp;
                            // This record keeps areacode and username apart, along with SESSION_ID
                            // and the same host-port-backup key.
                            UserInfo userInfo = new UserInfo("", areacode, username, "", aClientId, false, true, ClientCore.SESSION_ID, saveKey);
                            UserInfo.setUserInfo(clientCore.getContext(), userInfo);
                            clientCore.isAutualLogin = true;
                        } else
                            ClientCore.SESSION_ID = "";
                    }
                    LogUtil.LOGE("handler.sendMessage2");
                    // responseLogin is null if Login returned nothing, and the message is still
                    // SERVER_RESPONSE_SUCCEED.
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseLogin));
                } else {
                    // When the server cannot be reached, a local login still gets h.e 200, while
                    // an account login gets h.e = returnState under SERVER_CONNECT_FAILED.
                    if (locallogin) {
                        ResponseLogin responseLogin = new ResponseLogin();
                        responseLogin.h = new Header();
                        responseLogin.isLocalLogin = true;
                        responseLogin.h.e = 200;
                        LogUtil.LOGE("handler.sendMessage3");
                        // Here the message goes out before UserInfo is written, the reverse of the
                        // order in the reachable-server branch above.
                        handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseLogin));

                        String saveKey = aHost + "-" + aPort + "-" + sBackDoMainIp;
                        UserInfo userInfo = new UserInfo("", "", "", "", aClientId, true, true, "", saveKey);
                        UserInfo.setUserInfo(clientCore.getContext(), userInfo);
                        clientCore.isAutualLogin = true;
                    } else {
                        ResponseLogin responseLogin = new ResponseLogin();
                        responseLogin.h = new Header();
                        responseLogin.h.e = postClient.returnState;

                        LogUtil.LOGE("handler.sendMessage4 ret=" + responseLogin.h.e);
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseLogin));
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * Third-party login. The server lookup runs with an empty userName. After a successful
     * LoginThirdParty, userName becomes b.user_id from the response. Results arrive as
     * AUTH_SERVER_RESPONSE_SUCCEED (optional), then SERVER_RESPONSE_SUCCEED or
     * SERVER_CONNECT_FAILED.
     */
    public void loginServerAtUserIdByThirdParty(final String open_id, final String open_name, final int open_type, final String open_user, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("loginServerAtUserId", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        // The static userName is cleared at once, before the thread runs, so other requests made
        // in between look up with an empty name.
        WebRequest.userName = "";
        postClient = new PostClient(aHost, sBackDoMainIp);

        new Thread() {
            @Override
            public void run() {

                ResponseServer responseServer = new ResponseServer();
                if (ClientCore.isAppointServer) {
                    LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + aPort);
                    postClient.setBestServerUrl(aHost, aPort);
                }


                // The lookup always uses an empty key and 0, whatever localLogin holds.
                if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseLoginThirdParty responseLogin = null;
                    // The reply message is sent only inside this branch. If the lookup succeeds
                    // but its header is not 200, the handler receives no message at all.
                    if (postClient.responseServer != null && postClient.responseServer.b != null && postClient.responseServer.h.e == 200) {
                        // userName is still "" here, so the key returned is "userInfo-". The
                        // refreshed entry at the end of this branch is saved under that key.
                        String userSavekey = readServerByUser(WebRequest.userName, responseServer);
                        clientCore.setCurrentBestServer(postClient.responseServer.b.auth_ip, postClient.responseServer.b.http_port, postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port, postClient.responseServer.b.open_ip, postClient.responseServer.b.open_port, postClient.responseServer.b.pay_ip, postClient.responseServer.b.pay_port, true);
                        String url = "";
                        ResponseServer responseServer1 = null;
                        LogUtil.LOGE("locallogin false");
                        // Uses the static localLogin left by the last loginServerAtUserId call,
                        // not a value tied to this third-party login.
                        responseServer1 = postClient.searchAddressByParam(aClientId, aClientType, aCustomFlag, open_user, open_id, 1, localLogin, clientCore.getContext().getPackageName());
                        // A null reply or a null header goes to the fallback branch, and
                        // SERVER_RESPONSE_SUCCEED is then sent with a null object.
                        if (responseServer1 != null && responseServer1.h != null) {
                            if (responseServer1.b != null && responseServer1.h.e == 200) {
                                // The values passed come from postClient.responseServer, the same
                                // as in the call above, not from responseServer1.
                                clientCore.setCurrentBestServer(postClient.responseServer.b.auth_ip, postClient.responseServer.b.http_port, postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port, postClient.responseServer.b.open_ip, postClient.responseServer.b.open_port, postClient.responseServer.b.pay_ip, postClient.responseServer.b.pay_port, true);
                                url = postClient.bestServerUrl;
                            } else {
                                // A 406 still goes ahead with the current bestServerUrl. Any other
                                // non-200 code sends SERVER_CONNECT_FAILED with no object and ends
                                // the thread.
                                if (responseServer1.h.e == 406) {
                                    url = postClient.bestServerUrl;
                                } else {
                                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                                    return;
                                }
                            }

                            // The auth address is announced only after the lookup by parameter has
                            // passed, so a failing lookup ends without it.
                            if (ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                                String url1 = postClient.responseServer.b.auth_ip;
                                LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + url1);
                                LogUtil.LOGE("handler.sendMessage1");
                                handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, url1));
                            }

                            if (ClientCore.ENABLE_RTS_CLIENT && ClientCore.isLoginHandlerBackServer == false && postClient.responseServer != null && postClient.responseServer.b != null) {

                                if (!checkConnect()) {
                                    clientCore.CLTStopClient();
                                    clientCore.CLTStartClient(postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
                                    ClientCore.ustServerAddress = postClient.responseServer.b.ust_ip;
                                    ClientCore.ustServerPort = postClient.responseServer.b.ust_port;
                                }
                            }

                            // An empty url means no server was chosen. Login is skipped and the
                            // one reply below carries no login response.
                            if (!TextUtils.isEmpty(url)) {
                                LogUtil.LOGE("locallogin false");
                                responseLogin = postClient.LoginThirdParty(url, aClientId, aClientType, "", aCustomFlag, open_type, open_id, open_name, open_user, aClientVer);
                                if (responseLogin != null && responseLogin.h != null && responseLogin.h.e == 200 && !TextUtils.isEmpty(responseLogin.h.s)) {
                                    ClientCore.SESSION_ID = responseLogin.h.s;
                                    String saveKey = aHost + "-" + aPort + "-" + sBackDoMainIp;
                                    // userName switches from "" to b.user_id from the reply, so
                                    // later requests use that id as their lookup key.
                                    userName = responseLogin.b.user_id;
                                    // open_id, open_user and open_type are kept in UserInfo as
                                    // well as the session.
                                    UserInfo userInfo = new UserInfo("", "", userName, "", aClientId, false, true, ClientCore.SESSION_ID, open_id, open_user, open_type, saveKey);
                                    UserInfo.setUserInfo(clientCore.getContext(), userInfo);
                                    clientCore.isAutualLogin = true;

                                    // The entry stored under "loginInfo" is reloaded, stamped with
                                    // the new userName and the current hour, and saved under
                                    // userSavekey. A reply that names no ust_ip leaves no such entry
                                    // (SharedPrefsUtil keeps no server without one), so nothing is
                                    // saved then.
                                    ResponseServer savedServer = SharedPrefsUtil.getLoginInfo(clientCore.getContext(), "loginInfo");
                                    if (savedServer != null) {
                                        postClient.responseServer = savedServer;
                                        postClient.responseServer.userName = userName;
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH");
                                        String date[] = dateFormat.format(new Date(System.currentTimeMillis())).split("-");
                                        if (date != null && date.length == 3) {
                                            postClient.responseServer.month = Integer.parseInt(date[0]);
                                            postClient.responseServer.day = Integer.parseInt(date[1]);
                                            postClient.responseServer.hour = Integer.parseInt(date[2]);
                                        }
                                        SharedPrefsUtil.setLoginInfo(clientCore.getContext(), userSavekey, postClient.responseServer);
                                    }
                                } else
                                    ClientCore.SESSION_ID = "";
                            }
                        } else {
                            if (responseServer != null) {
                                postClient.responseServer = responseServer;
                            }
                        }
                        // responseLogin is null whenever login was skipped or the lookup by
                        // parameter gave no header.
                        handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseLogin));
                    }
                } else {
                    ResponseLoginThirdParty responseLogin = new ResponseLoginThirdParty();
                    responseLogin.h = new Header();
                    responseLogin.h.e = postClient.returnState;

                    LogUtil.LOGE("handler.sendMessage4");
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseLogin));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Leaves userName as it is, so the body names the account last set by a login, register or
     * other setter.
     */
    public void modifyUserPassword(String old_passwd, String new_passwd) {
        this.old_passwd = old_passwd;
        this.new_passwd = new_passwd;
    }

    /**
     * Sets the static userName, which the MODIFY_PAWSSWORD body sends as the account.
     */
    public void modifyUserPassword(String aUserId, String old_passwd, String new_passwd) {
        WebRequest.userName = aUserId;
        this.old_passwd = old_passwd;
        this.new_passwd = new_passwd;
    }

    /**
     * Stores the fields read by CLIENT_MESSAGE_MODIFY_PAWSSWORD. The shorter overloads leave
     * ver_code and ver_type from an earlier call, and those are still sent.
     */
    public void modifyUserPassword(String aUserId, String old_passwd, String ver_code, String new_passwd, int ver_type) {
        WebRequest.userName = aUserId;
        this.old_passwd = old_passwd;
        this.ver_code = ver_code;
        this.new_passwd = new_passwd;
        this.ver_type = ver_type;
    }

    /**
     * Setter form for excute(CLIENT_MESSAGE_RESET_PAWSSWORD, handler). Both values are static, so
     * they also change the account and language that other requests send.
     */
    public void resetUserPassword(String aUserId, int aLangId) {
        WebRequest.userName = aUserId;
        WebRequest.aLangId = aLangId;
    }

    /**
     * Sends the reset through the server found by isServerConnected. An empty reply gives
     * SERVER_CONNECT_FAILED with no object, and bad JSON gives PARSE_DATA_FAILED.
     */
    public void resetUserPassword(String aUserId, int aLangId, final Handler handler) {
        clientCore.CheckInvalidInit();

        // The values are stored before the aHost check, so they change even when SERVER_IS_NULL is
        // sent.
        WebRequest.userName = aUserId;
        WebRequest.aLangId = aLangId;

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("ClientCore_error", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);

        new Thread() {
            @Override
            public void run() {

                // The account being reset is also the lookup key for the server.
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, (localLogin ? 1 : 0))) {
                    String sendText = sendMessage(CLIENT_MESSAGE_RESET_PAWSSWORD);
                    // The reply is parsed here with responseResetPwd and skips reciveMessage, so
                    // onIoTTokenInvalid never runs for it.
                    String resultText = postClient.httpPost(postClient.bestServerUrl, sendText);
                    try {
                        if (TextUtils.isEmpty(resultText)) {
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        } else {
                            ResponseResetPwd responseResetPwd = TextResponse.responseResetPwd(resultText);
                            handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseResetPwd));
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
                    }
                } else {
                    ResponseResetPwd responseResetPwd = new ResponseResetPwd();
                    responseResetPwd.h = new Header();
                    responseResetPwd.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseResetPwd));
                }
            }

        }.start();
    }

    /**
     * Setter for CLIENT_MESSAGE_DEV_SHARE_INFO. dev_id is shared with the channel-count and alarm
     * bodies.
     */
    public void getDevShareInfo(String dev_id) {
        this.dev_id = dev_id;
    }

    /**
     * Setter for CLIENT_MESSAGE_DEV_NODE_ORDER. node_id is shared with the modify, delete and
     * channel-count bodies.
     */
    public void modifyDevNodeOrder(String node_id, int order) {
        this.node_id = node_id;
        node_order = order;
    }

    /**
     * disableAlarm goes out with CLIENT_MESSAGE_LOGOUT. Any logout reply then clears the local
     * session.
     */
    public void logoutServer(int disableAlarm) {
        this.disableAlarm = disableAlarm;
    }

    /**
     * dev_umid and mac are shared with ADD_DEV, MODIFY_DEV and the super-password body, so this
     * overwrites values those requests would send next.
     */
    public void setClearUserByDeviceId(String clear_user, String comp_id, String umid, String pkid, String mac, String rsaPubKey) {
        this.comp_id = comp_id;
        this.clearUser = clear_user;
        this.dev_umid = umid;
        this.pkid = pkid;
        this.mac = mac;
        this.rsaPubKey = rsaPubKey;
    }

    /**
     * The clearUser sent is empty.
     */
    public void setClearUserByDeviceId(String comp_id, String umid, String pkid, String mac, String rsaPubKey) {
        this.comp_id = comp_id;
        this.dev_umid = umid;
        this.clearUser = "";
        this.pkid = pkid;
        this.mac = mac;
        this.rsaPubKey = rsaPubKey;
    }

    /**
     * Receives message 1 from the polling thread in getAddress, either once ipAddress is set or
     * after the wait runs out. Any message starts the work.
     */
    class GetAddressHandler extends Handler {
        int function;
        Handler handler;

        public GetAddressHandler(int function, WebSocket webSocket,
                                 Handler handler) {
            this.function = function;
            this.handler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            LogOut.d("ipAddress", "GetAddressHandler:" + ipAddress);
            // An empty ipAddress means no probe succeeded in time. The caller gets
            // SERVER_CONNECT_FAILED with no object.
            if (TextUtils.isEmpty(ipAddress)) {
                handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
            } else {
                try {
                    final WebSocket webSocket = new WebSocketConnection();
                    // First a GET_SERVER round trip over the socket. Its parsed reply arrives on
                    // the inner Handler, which starts the RTS client and then runs the requested
                    // function.
                    webSocket.connect(ipAddress, new MyHandler(CLIENT_MESSAGE_GET_SERVER, webSocket, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            ResponseServer responseServer = (ResponseServer) msg.obj;
                            if (responseServer != null && responseServer.b != null) {
                                // A reply with a body starts the RTS client from it. Otherwise a
                                // fixed fallback address and port 8300 are used.
                                clientCore.CLTStartClient(responseServer);
                            } else {
                                clientCore.CLTStartClient("8.8.8.8", 8300);
                            }

                            // If GET_SERVER was the request itself, its reply is passed on.
                            // Otherwise a second socket to the same ipAddress carries the
                            // function.
                            if(function==CLIENT_MESSAGE_GET_SERVER){
                                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,
                                        responseServer));
                            }else{
                                WebSocket webSocket = new WebSocketConnection();
                                try {
                                    webSocket.connect(ipAddress, new MyHandler(function, webSocket, handler));
                                } catch (WebSocketException e) {
                                    LogOut.e("ClientCore_error", "WebSocket连接异常");
                                    handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
                } catch (WebSocketException e) {
                    LogOut.e("ClientCore_error", "WebSocket连接异常");
                    handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Generic request: builds the body with sendMessage(function) and posts it to the chosen
     * server on a new thread. Results are SERVER_IS_NULL when aHost is empty,
     * SERVER_CONNECT_FAILED for an empty reply, PARSE_DATA_FAILED for bad JSON, otherwise whatever
     * reciveMessage posts.
     */
    public void excute(final int function, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("ClientCore_error", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        // With isWebSocket the request goes over a socket and the method returns at once. The HTTP
        // path below is not used.
        if (ClientCore.isWebSocket) {
            WebSocket webSocket = new WebSocketConnection();

            // No endpoint known yet, so aHost is resolved and probed first, and GetAddressHandler
            // connects afterwards.
            if (TextUtils.isEmpty(ipAddress)) {
                getAddress(aHost, new GetAddressHandler(function,
                        webSocket, handler));
            } else {
                LogOut.d("excuteHost", ipAddress + "");
                try {
                    // MyHandler sends the body when the socket opens and parses the first text
                    // reply.
                    webSocket.connect(ipAddress, new MyHandler(function, webSocket,
                            handler));
                } catch (WebSocketException e) {
                    LogOut.e("ClientCore_error", "WebSocket连接异常");
                    handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
            return;
        }

        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);

        UserInfo userInfo = UserInfo.getUserInfo(clientCore.getContext());
        // With auto login stored, userName is refreshed from UserInfo, so lookups use the saved
        // account even after a restart.
        if (userInfo != null && userInfo.isAuto()) {
            userName = userInfo.getFullName();
        }

        // The worker thread uses the client that existed at call time. The static postClient may
        // be replaced by another request, or by onIoTTokenInvalid, while this thread runs.
        final PostClient finalPostClient = postClient;
        new Thread() {
            @Override
            public void run() {

                // GET_SERVER skips isServerConnected and the body build. It returns the
                // best-server lookup raw, or SERVER_CONNECT_FAILED when it is empty.
                boolean isLookupAddress = (function == WebRequest.CLIENT_MESSAGE_GET_SERVER);
                if (isLookupAddress) {
                    // GET_SERVER passes 0 as the local flag, even during a local login.
                    String value = finalPostClient.getCurrentNetBestServer(aCustomFlag, aClientId, aClientType, 0);
                    if (TextUtils.isEmpty(value)) {
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                    } else {
                        reciveMessage(function, value, handler);
                    }
                    return;
                }

                if (finalPostClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, (localLogin ? 1 : 0))) {
                    // The body is built on the worker thread from the fields as they are now. A
                    // setter called after excute but before this line changes what is sent.
                    String sendText = sendMessage(function);
                    // bestServerUrl and httpPost are reached through the class, so they are static
                    // and shared by every PostClient. Clearing bestServerUrl on any instance
                    // affects this call too.
                    String resultText = PostClient.httpPost(PostClient.bestServerUrl, sendText);
                    try {
                        if (TextUtils.isEmpty(resultText)) {
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        } else {
                            reciveMessage(function, resultText, handler);
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
                    }
                } else {
                    // A non-zero returnState is turned into a synthetic response built from
                    // -10000. reciveMessage then parses it, so the caller gets the usual typed
                    // object under SERVER_RESPONSE_SUCCEED. A returnState of 0 yields
                    // SERVER_CONNECT_FAILED with no object.
                    if (finalPostClient.returnState != 0) {
                        String jsonString = TextResponse.responseWithNetErrorToString(-10000);
                        if (TextUtils.isEmpty(jsonString))
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        else
                            reciveMessage(function, jsonString, handler);
                    } else
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                }
            }
        }.start();
    }

    /**
     * Sends caller-supplied JSON wrapped for function. GET_SERVER returns the serialized
     * responseServer without a request. When isReturnString is true, the handler gets the reply
     * text instead of a parsed dictionary.
     */
    public void excute(final int function, final String json, final Handler handler, final boolean isReturnString) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("ClientCore_error", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);

        // Same auto-login refresh of userName as excute(int, Handler).
        UserInfo userInfo = UserInfo.getUserInfo(clientCore.getContext());
        if (userInfo != null && userInfo.isAuto()) {
            userName = userInfo.getFullName();
        }

        final PostClient finalPostClient = postClient;
        new Thread() {
            @Override
            public void run() {
                boolean isLookupAddress = (function == WebRequest.CLIENT_MESSAGE_GET_SERVER);
                if (finalPostClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, (localLogin ? 1 : 0))) {
                    if (isLookupAddress) {
                        reciveCommonMessage(function, JSON.toJSONString(finalPostClient.responseServer), handler, isReturnString);
                        return;
                    }
                    // The caller's json is wrapped together with the function id by
                    // getCommonJsonStr. No stored fields are read.
                    String sendText = TextRequest.getCommonJsonStr(function, json);
                    String resultText = PostClient.httpPost(PostClient.bestServerUrl, sendText);
                    try {
                        if (TextUtils.isEmpty(resultText)) {
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        } else {
                            reciveCommonMessage(function, resultText, handler, isReturnString);
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
                    }
                } else {
                    // As in excute(int, Handler), a non-zero returnState becomes a synthetic
                    // -10000 reply, here passed through reciveCommonMessage.
                    if (finalPostClient.returnState != 0) {
                        String jsonString = TextResponse.responseWithNetErrorToString(-10000);
                        reciveCommonMessage(function, jsonString, handler, isReturnString);
                    } else
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                }
            }
        }.start();
    }

    /**
     * Written by the lookup thread in getAllByName and read on the handler's thread in getAddress.
     * Each getAllByName call resets it to null first.
     */
    InetAddress[] inetAddresses = null;

    /**
     * Resolves server on a worker thread. The handler receives message 0 when the lookup ends and
     * again 5000 ms after the thread starts, whichever is first, so the receiver must accept two 0
     * messages. inetAddresses stays null if the lookup fails or is still running when the 5 s
     * message arrives.
     */
    void getAllByName(final String server, final Handler handler) {
        inetAddresses = null;
        new Thread() {
            @Override
            public void run() {
                // The delayed message acts as a timeout. It is queued before the blocking lookup
                // so it fires even if getAllByName hangs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 5000);
                try {
                    inetAddresses = InetAddress.getAllByName(server);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                super.run();
            }
        }.start();
    }

    /**
     * Resolves doman, probes every address found over WebSocket, and on a separate thread waits
     * for ipAddress before sending message 1 to handler. getAllByName sends message 0 twice, so
     * the probes can start twice for the same addresses, and the first reachable one is kept.
     */
    void  getAddress(String doman, final Handler handler) {
        getAllByName(doman, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (inetAddresses != null) {
                    for (int i = 0; i < inetAddresses.length; i++) {
                        // Each probe URL uses the resolved address, port 8888 and the fixed API
                        // path. Each probe runs on its own thread.
                        excute("ws://" + inetAddresses[i].getHostAddress()
                                + ":8888/umeye_ws_api");
                    }
                }
                super.handleMessage(msg);
            };
        });
        new Thread() {
            @Override
            public void run() {
                int n = 0;
                try {
                    // Polls every 100 ms for up to ClientCore.TIME_OUT / 100 rounds. With a
                    // TIME_OUT of 10000 that would be 100 rounds, about 10 s.
                    while (TextUtils.isEmpty(ipAddress) && n < ClientCore.TIME_OUT / 100) {
                        n++;
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Sent whether or not an address was found. GetAddressHandler checks ipAddress
                // itself.
                handler.sendEmptyMessage(1);
            }
        }.start();

    }

    /**
     * Probes ipadress on a new thread and keeps it as ipAddress only when no earlier probe has set
     * one.
     */
    private void excute(final String ipadress) {

        try {
            new Thread() {
                @Override
                public void run() {
                    WebSocket webSocket = new WebSocketConnection();
                    if (webSocket.isAvailable(ipadress)) {
                        if (TextUtils.isEmpty(ipAddress)) {
                            ipAddress = ipadress;
                            LogOut.d("getAddress", "快速解析域名，查找能连接的服务器ip:" + ipAddress);

                        }
                    }

                };
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Links one function id and its socket to the caller's Handler: onOpen sends the body, and
     * onTextMessage parses the reply and disconnects.
     */
    class MyHandler extends WebSocketConnectionHandler {
        Handler handler;
        private int function;
        private WebSocket webSocket;

        public MyHandler(int function, WebSocket webSocket, Handler handler) {
            this.handler = handler;
            this.function = function;

            this.webSocket = webSocket;
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            super.onBinaryMessage(payload);
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
            super.onRawTextMessage(payload);
        }

        @Override
        public void onClose(int code, String reason) {
            // Any close code other than 1 becomes SERVER_CONNECT_FAILED with no object. A close
            // with code 1 sends nothing.
            if (code != 1) {
                String erro = "onClose code=" + code + ",reason=" + reason;
                LogOut.e("onClose", erro);
                handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, 0, 0, null));
            }

            super.onClose(code, reason);
        }

        @Override
        public void onOpen() {
            onOpenToSendMessage(function, webSocket);
            super.onOpen();
        }

        @Override
        public void onTextMessage(String result) {
            try {
                // dealMessage disconnects in a finally block, so a parse error still closes the
                // socket before PARSE_DATA_FAILED is sent.
                dealMessage(function, result, webSocket, handler);
            } catch (JSONException e) {
                handler.sendEmptyMessage(PARSE_DATA_FAILED);
                e.printStackTrace();
            }

            super.onTextMessage(result);
        }

    }

    /**
     * Builds the JSON body for function from the fields filled by the setter methods. Fields are
     * never reset after a send, so an overload that omits a field sends the value from an earlier
     * call. An unknown function returns "".
     */
    String sendMessage(int function) {
        String sendText = "";
        switch (function) {
            case WebRequest.CLIENT_MESSAGE_GET_SERVER:
                // Only the WebSocket path sends this body. On the HTTP path excute answers
                // GET_SERVER from getCurrentNetBestServer instead.
                sendText = TextRequest.getServer(function, userName, aCustomFlag, aClientId, aClientType, 0);
                break;
            case WebRequest.CLIENT_MESSAGE_GET_SERVER_LIST:
                // Needs only the static aCustomFlag and aLangId.
                sendText = TextRequest.getServerList(function, aCustomFlag, aLangId);
                break;
            case WebRequest.CLIENT_MESSAGE_REGIST:
                // Reads the same fields the nine-argument registeredUser stores. That method posts
                // through PostClient.regist itself, so this case only serves excute with
                // CLIENT_MESSAGE_REGIST.
                sendText = TextRequest.regist(function, userName, password, aCustomFlag, aClientType, aClientId, user_email, nickName, user_phone, user_id_card, email_active, aLangId, code, phone_areacode);
                break;
            case WebRequest.CLIENT_MESSAGE_LOGIN:
                // Area code, verification code and type are fixed to "", "" and 0 here, unlike the
                // seven-argument login.
                sendText = TextRequest.login(function, userName, password, aCustomFlag, aClientType, aClientId, aClientVer, "", "", 0);
                break;
            case WebRequest.CLIENT_MESSAGE_LOGOUT:
                // Carries client_token and disableAlarm. No user name is sent.
                sendText = TextRequest.logout(function, aCustomFlag, aClientType, aClientId, client_token, disableAlarm);
                break;
            case WebRequest.CLIENT_MESSAGE_MODIFY_PAWSSWORD:
                sendText = TextRequest.modifyPassword(function, userName, aCustomFlag, aClientType, aClientId, old_passwd, ver_code, new_passwd, ver_type);
                break;
            case WebRequest.CLIENT_MESSAGE_RESET_PAWSSWORD:
                // Reads the static userName and aLangId set by either resetUserPassword overload.
                sendText = TextRequest.resetUserPassword(function, userName, aLangId);
                break;
            case WebRequest.CLIENT_MESSAGE_DEV_NODE_ORDER:
                sendText = TextRequest.getDevNodeOrder(function, node_id, node_order);
                break;
            case WebRequest.CLIENT_MESSAGE_DEV_SHARE_INFO:
                sendText = TextRequest.getDevShareInfo(function, dev_id);
                break;
            case WebRequest.CLIENT_MESSAGE_REFRESH_SESSION:
                // REFRESH_SESSION and UNREGISTER need no stored fields. Only the function id is
                // passed.
                sendText = TextRequest.refreshSession(function);
                break;
            case WebRequest.CLIENT_MESSAGE_UNREGISTER_USER_ACCOUNT:
                sendText = TextRequest.logoutUserAccount(function);
                break;
            case WebRequest.CLIENT_MESSAGE_GET_PUBLIC_ACCOUNT_INFO:
                sendText = TextRequest.getPublicAccountInfo(function, aCustomFlag);
                break;
            case WebRequest.CLIENT_MESSAGE_GET_DEV_LIST:
                // parent_node_id is shared with addNodeInfo, so adding a device between
                // getNodeList and excute changes which folder is listed.
                sendText = TextRequest.nodeList(function, parent_node_id, page_index, page_size);
                break;
            case WebRequest.CLIENT_MESSAGE_ADD_DEV:
                sendText = TextRequest.addNodeInfo(function, parent_node_id, node_type, node_name, conn_mode, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names, only_umid, limit_appid, custom_param, pk);
                break;
            case WebRequest.CLIENT_MESSAGE_DELETE_DEV:
                // Whenever node_ids is non-empty, the batch form is sent and node_id is ignored.
                // node_ids stays set across calls, so it keeps the batch form until it is
                // replaced.
                if (node_ids != null && node_ids.length > 0)
                    sendText = TextRequest.deleteNodeInfos(function, node_ids, node_type, id_type, dev_type, from_user, to_user);
                else
                    sendText = TextRequest.deleteNodeInfo(function, node_id, node_type, id_type, dev_type, from_user, to_user);
                break;
            case WebRequest.CLIENT_MESSAGE_MODIFY_DEV:
                sendText = TextRequest.modifyNodeInfo(function, node_id, node_name, node_type, id_type, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_no, dev_stream_no, custom_param, update_channelname, pk);
                break;
            case WebRequest.CLIENT_MESSAGE_MODIFY_DEV_NUM:
                // The channel count comes from dev_ch_num, which addNodeInfo also writes.
                sendText = TextRequest.modifyNodeNum(function, node_id, dev_id, dev_ch_num);
                break;
            case WebRequest.CLIENT_MESSAGE_QUERY_ALARM_LIST:
                sendText = TextRequest.queryAlarm(function, page_index, page_size, sort, user_id, dev_id, alarm_dev_ids, alarm_events, start_time, end_time, aCustomFlag, aClientType, aClientId, localLogin);
                break;
            case WebRequest.CLIENT_MESSAGE_DELETE_ALARM_LIST:
                sendText = TextRequest.deleteAlarm(function, alarm_id, alarm_ids, user_id, dev_id, alarm_events, start_time, end_time, aCustomFlag, aClientType, aClientId, localLogin);
                break;
            case WebRequest.CLIENT_MESSAGE_QUERY_ALARM_SETTINGS:
                sendText = TextRequest.queryAlarmSettings(function, aClientId, aClientType, dev_ids, aCustomFlag, localLogin);
                break;
            case WebRequest.CLIENT_MESSAGE_ALARM_SETTINGS:
                // An empty notify_param is replaced by the push token. The replacement stays in
                // the field for later calls.
                if (TextUtils.isEmpty(notify_param))
                    notify_param = client_token;
                // The literal 1 after aClientType is the same in every alarm-settings body.
                sendText = TextRequest.alarmSettings(function, opcode, aClientId, aClientType, 1, notify_param, alarm_event, disable_notify, aCustomFlag, localLogin, p2pConnectInfos, devs);
                break;
            case WebRequest.CLIENT_MESSAGE_QUERY_USER_PUSH:
                sendText = TextRequest.queryUserPush(function, aClientId, aClientType, aCustomFlag, client_token, localLogin);
                break;
            case WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS:
                // Values come from setUserPush. The seven-argument overload leaves platform_flag
                // and enable_wechat_push as earlier calls set them.
                sendText = TextRequest.setUserPush(function, enable_push, aClientId, aClientType, aLangId, client_token, aCustomFlag, disable_push_other_users, unread_count, localLogin, param_type, param_content, platform_flag, enable_wechat_push);
                break;
            case WebRequest.CLIENT_MESSAGE_QUERY_BANNER:
                sendText = TextRequest.getBanner(function, aClientId, aClientType, aCustomFlag);
                break;
            // These four queries send the same body, which differs only by function.
            case WebRequest.CLIENT_MESSAGE_QUERY_BABY_INFO:
            case WebRequest.CLIENT_MESSAGE_QUERY_INFOMATION:
            case WebRequest.CLIENT_MESSAGE_QUERY_COOKBOOK:
            case WebRequest.CLIENT_MESSAGE_QUERY_COURSES:
                sendText = TextRequest.commonRequest(function);
                break;
            // QUERY_DEV_STATE sends the list from getDevState(List). QUERY_DEV_STATE1 sends the
            // list from getDevState(int, List). Each needs its own setter.
            case WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE:
                sendText = TextRequest.getDevState(function, aCustomFlag, need_arm_state, devsUmid);
                break;
            case WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE1:
                sendText = TextRequest.getDevState(function, aCustomFlag, need_arm_state, deviceids);
                break;
            case WebRequest.CLIENT_MESSAGE_GET_DEVICE_SUPER_PASSWORD_INFO:
                sendText = TextRequest.getDeviceSuperPasswordInfo(function, notice_type, mac, time, email, phone_area, phone, aLangId);
                break;
            case WebRequest.CLIENT_MESSAGE_CLEAR_USER_BY_DEVICE_ID:
                sendText = TextRequest.clearUserByDeviceId(function, clearUser, comp_id, dev_umid, pkid, mac, rsaPubKey);
                break;
            // The cloud file cases send the fields stored by setCloudFileDetail, setCloudFileList
            // and setBatchQueryFileUrl. start_time and end_time are shared with the alarm
            // requests, so setCloudFileList overwrites the alarm time range and the reverse.
            case CLIENT_CLOUD_FILE_DETAIL:
                // s is the public field that all three cloud setters overwrite.
                sendText = TextRequest.getFileDetail(function, s, file_id, check_sub_file, schema);
                break;
            case CLIENT_CLOUD_FILE_LIST:
                sendText = TextRequest.getFileList(function, s, file_type, umid_id, channel, check_sub_file, start_time, end_time, schema);
                break;
            case CLIENT_CLOUD_BATCH_QUERY_FILE_URL:
                sendText = TextRequest.batchQueryFileUrl(function, s, file_ids, check_sub_file, schema);
                break;
        }
        return sendText;
    }

    /**
     * An unknown function gives an empty body. It is logged and nothing is sent on the socket.
     */
    public void onOpenToSendMessage(int function, WebSocket webSocket) {
        String sendText = sendMessage(function);
        if (!TextUtils.isEmpty(sendText))
            webSocket.sendTextMessage(sendText);
        else
            LogOut.e("Error", "请求文本为空");
    }

    /**
     * Generic reply path for excute with JSON. isReturnString picks the raw text or the parsed
     * dictionary as the message object. If conversion fails, only a log line is written and the
     * handler receives nothing. The session check still runs with a null response, so only a
     * logout clears it.
     */
    void reciveCommonMessage(int function, String value, final Handler handler, boolean isReturnString) throws JSONException {
        LogOut.d("ConnectServer", "onTextMessage:" + value);

        ResponseCommon responseCommon = null;

        boolean isLogoutServer;
        if (function == CLIENT_MESSAGE_LOGOUT)
            isLogoutServer = true;
        else
            isLogoutServer = false;

        ResponseBaseDictionary dictionary = TextResponse.geCommonData(value);
        if (dictionary != null) {
            responseCommon = new ResponseCommon();
            // Only the header is copied, which is all onIoTTokenInvalid reads.
            responseCommon.h = dictionary.h;
            if (isReturnString)
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, value));
            else
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
        } else {
            Log.e("server_response", "convert error");
        }

        onIoTTokenInvalid(responseCommon, handler, isLogoutServer);

    }


    /**
     * Parses value according to function and posts SERVER_RESPONSE_SUCCEED even when parsing gives
     * null. Every parsed result then goes through onIoTTokenInvalid. QUERY_USER_RIGHT posts
     * nothing. Unlisted functions fall back to the generic dictionary, and nothing is posted if
     * that fails to convert.
     */
    void reciveMessage(int function, String value, final Handler handler) throws JSONException {
        // Each branch parses with its own TextResponse method, posts the result and keeps it in
        // responseCommon for the token check at the end.
        ResponseCommon responseCommon = null;

        boolean isLogoutServer = false;
        switch (function) {
            case WebRequest.CLIENT_MESSAGE_REGIST: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_GET_SERVER:
            case WebRequest.CLIENT_MESSAGE_GET_ADDRESS_BY_PARAM: {
                ResponseServer response = TextResponse.getServer(value);
                // The endpoint is rebuilt from auth_ip with the ws scheme, port 8888 and the fixed
                // API path.
                if (ClientCore.isWebSocket && function == WebRequest.CLIENT_MESSAGE_GET_SERVER && response != null && response.b != null
                        && response.h.e == 200) {
                    ipAddress = "ws://" + response.b.auth_ip + ":8888/umeye_ws_api";
                    // Register, login and the other direct requests always go over HTTP: hand them
                    // the server found here, as getCurrentNetBestServer does on the HTTP path.
                    if (postClient == null || TextUtils.isEmpty(postClient.serverUrl))
                        postClient = new PostClient(aHost, sBackDoMainIp);
                    // Pins both the HTTP server and the cloud server that excuteCloudService posts
                    // to.
                    postClient.setBestServerUrl(response.b.auth_ip, response.b.http_port);
                    postClient.setBestCloudSerUrl(response.b.open_ip, response.b.open_port);
                }
                // GET_ADDRESS_BY_PARAM uses the same parser but never updates ipAddress or
                // postClient.
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_GET_SERVER_LIST: {
                ResponseGetServerList response = TextResponse.getServerList(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            // Marking logout makes onIoTTokenInvalid clear the session whatever the server
            // answered.
            case WebRequest.CLIENT_MESSAGE_LOGOUT: {
                isLogoutServer = true;
                ResponseCommon response = TextResponse.responseWithNoData(value);
                responseCommon = response;
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                break;
            }
            case WebRequest.CLIENT_MESSAGE_REFRESH_SESSION: {
                // The refreshed session in this reply is not copied into SESSION_ID here.
                ResponseRefreshSession responseRefreshSession = TextResponse.refreshSession(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseRefreshSession));
                responseCommon = responseRefreshSession;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_UNREGISTER_USER_ACCOUNT: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_SEND_EMAIL_CODE: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_GET_PUBLIC_ACCOUNT_INFO: {
                ResponseGetPublicAccountInfo responseGetPublicAccountInfo = TextResponse.getPublicAccountInfo(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetPublicAccountInfo));
                responseCommon = responseGetPublicAccountInfo;
                break;
            }
            // Same session rule as login: h.s is kept only with h.e 200. Any other reply clears
            // SESSION_ID.
            case WebRequest.CLIENT_MESSAGE_LOGIN: {
                ResponseCommon dictionary = TextResponse.responseWithNoData(value);

                if (dictionary != null && dictionary.h != null && dictionary.h.e == 200 && !TextUtils.isEmpty(dictionary.h.s))
                    ClientCore.SESSION_ID = dictionary.h.s;
                else
                    ClientCore.SESSION_ID = "";
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
                responseCommon = dictionary;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_USER_RIGHT:
                break;
            case WebRequest.CLIENT_MESSAGE_MODIFY_PAWSSWORD: {
                ResponseCommon dictionary = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
                responseCommon = dictionary;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_RESET_PAWSSWORD: {
                ResponseResetPwd responseResetPwd = TextResponse.responseResetPwd(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseResetPwd));
                responseCommon = responseResetPwd;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE1:
            case WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE: {
                com.Player.web.response.ResponseDevState responseDevState = TextResponse.getDevState(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDevState));
                responseCommon = responseDevState;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_BANNER: {
                ResponseBanner responseBanner = TextResponse.getBanner(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseBanner));
                responseCommon = responseBanner;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_INFOMATION: {
                ResponseGetInfomation responseGetInfomation = TextResponse.queryInfomation(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetInfomation));
                responseCommon = responseGetInfomation;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_BABY_INFO: {
                ResponseGetBabyInfo responseGetBabyInfo = TextResponse.getBabyInfo(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetBabyInfo));
                responseCommon = responseGetBabyInfo;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_COOKBOOK: {
                ResponseGetCookbook responseGetCookbook = TextResponse.getCookbook(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetCookbook));
                responseCommon = responseGetCookbook;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_COURSES: {
                ResponseGetCourses responseGetCourses = TextResponse.getCoursesInfo(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetCourses));
                responseCommon = responseGetCourses;
                break;
            }
            // parent_node_id that is empty or "0" marks the result as the root directory. The list
            // goes to the local cache only when page_size is 0, cacheListPath is set and
            // isDevListCache is on.
            case WebRequest.CLIENT_MESSAGE_GET_DEV_LIST: {
                // Stored in the field as well, so the last list stays available after the message.
                responseDevList = TextResponse.nodeList(function, value);
                if (responseDevList != null && (TextUtils.isEmpty(parent_node_id) || parent_node_id.equals("0")))
                    responseDevList.isRootDir = true;

                if (responseDevList != null && responseDevList.b != null && responseDevList.b.nodes != null
                        && !TextUtils.isEmpty(clientCore.cacheListPath) && clientCore.isDevListCache && page_size == 0)
                    clientCore.writeLocalNodeList(clientCore.cacheListPath, responseDevList.b.nodes);

                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDevList));
                responseCommon = responseDevList;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_ADD_DEV: {
                ResponseAddNode responseAddNode = TextResponse.responseAddNode(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseAddNode));
                responseCommon = responseAddNode;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_DELETE_DEV: {
                ResponseCommon dictionary = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
                responseCommon = dictionary;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_DELETE_ALARM_LIST: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_ALARM_SETTINGS: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_MODIFY_DEV: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_ALARM_LIST: {
                ResponseQueryAlarm dictionary = TextResponse.queryAlarm(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
                responseCommon = dictionary;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_QUERY_ALARM_SETTINGS: {
                ResponseQueryAlarmSettings dictionary = TextResponse.queryAlarmSettings(function, value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
                responseCommon = dictionary;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_MODIFY_DEV_NUM: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_DEV_SHARE_INFO: {
                ResponseDevShareInfo responseDevShareInfo = TextResponse.getDevShareInfo(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDevShareInfo));
                responseCommon = responseDevShareInfo;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_DEV_NODE_ORDER: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            case WebRequest.CLIENT_MESSAGE_GET_DEVICE_SUPER_PASSWORD_INFO: {
                ResponseDeviceSuperPasswordInfo responseDeviceSuperPasswordInfo = TextResponse.getDeviceSuperPasswordInfo(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDeviceSuperPasswordInfo));
                responseCommon = responseDeviceSuperPasswordInfo;
                break;
            }
            case CLIENT_CLOUD_FILE_DETAIL: {
                ResponseFileDetail responseFileDetail = TextResponse.getFileDetail(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseFileDetail));
                responseCommon = responseFileDetail;
                break;
            }
            case CLIENT_CLOUD_BATCH_QUERY_FILE_URL: {
                ResponseBatchQueryFileUrl responseBatchQueryFileUrl = TextResponse.getBatchQueryFileUrl(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseBatchQueryFileUrl));
                responseCommon = responseBatchQueryFileUrl;
                break;
            }
            case CLIENT_CLOUD_FILE_LIST: {
                ResponseFileList responseFileList = TextResponse.getFileList(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseFileList));
                responseCommon = responseFileList;
                break;
            }

            case CLIENT_MESSAGE_QUERY_USER_PUSH: {
                ResponseQueryUserPush responseQueryUserPush = TextResponse.queryUserPush(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseQueryUserPush));
                responseCommon = responseQueryUserPush;
                break;
            }
            case CLIENT_MESSAGE_CLEAR_USER_BY_DEVICE_ID: {
                ResponseCommon response = TextResponse.responseWithNoData(value);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, response));
                responseCommon = response;
                break;
            }
            default:
                ResponseBaseDictionary dictionary = TextResponse.geCommonData(value);
                if (dictionary != null) {
                    responseCommon = new ResponseCommon();
                    responseCommon.h = dictionary.h;
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, dictionary));
                } else {
                    Log.e("server_response", "convert error");
                }

                break;
        }

        // Runs after the reply was posted. The clean-up is queued on the same handler afterwards,
        // so receivers see the reply before the session is cleared.
        onIoTTokenInvalid(responseCommon, handler, isLogoutServer);

    }


    /**
     * Runs when h.e is 405 or 451, or for any logout response. The clean-up is posted to the
     * handler's thread rather than run on the network thread. It resets SESSION_ID, replaces the
     * shared postClient with one that has no server address (so the next request builds a fresh
     * one, and a request still running finds a client rather than null), clears isAutualLogin,
     * and saves UserInfo with an empty session and auto login off. The listener is told h.e only
     * when the trigger was not a logout.
     */
    public void onIoTTokenInvalid(final ResponseCommon responseCommon, final Handler handler, final boolean isLogoutServer) {
        if ((responseCommon != null && responseCommon.h != null &&
                (responseCommon.h.e == 405 || responseCommon.h.e == 451)) || isLogoutServer) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClientCore.SESSION_ID = "";
                        postClient = new PostClient("", sBackDoMainIp);
                        clientCore.isAutualLogin = false;
                        UserInfo userInfo = UserInfo.getUserInfo(clientCore.getContext());
                        if (userInfo != null) {
                            userInfo.setSessionId("");
                            userInfo.setAuto(false);
                            UserInfo.setUserInfo(clientCore.getContext(), userInfo);
                        }

                        // Returning here on logout keeps the listener silent. It also means
                        // responseCommon.h is never read on this path, where responseCommon may be
                        // null.
                        if (isLogoutServer)
                            return;
                        if (clientCore.iotTokenInvalidListener != null)
                            clientCore.iotTokenInvalidListener.onIoTTokenInvalid(responseCommon.h.e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same clean-up as onIoTTokenInvalid, keyed on the code field of ResponseNewBaseDictionary
     * instead of h.e. The listener receives that code.
     */
    public void onNewIoTTokenInvalid(final ResponseNewBaseDictionary responseNewBaseDictionary, final Handler handler, final boolean isLogoutServer) {
        if ((responseNewBaseDictionary != null &&
                (responseNewBaseDictionary.code == 405 || responseNewBaseDictionary.code == 451)) || isLogoutServer) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClientCore.SESSION_ID = "";
                        postClient = new PostClient("", sBackDoMainIp);
                        clientCore.isAutualLogin = false;
                        UserInfo userInfo = UserInfo.getUserInfo(clientCore.getContext());
                        if (userInfo != null) {
                            userInfo.setSessionId("");
                            userInfo.setAuto(false);
                            UserInfo.setUserInfo(clientCore.getContext(), userInfo);
                        }

                        if (isLogoutServer)
                            return;
                        if (clientCore.iotTokenInvalidListener != null)
                            clientCore.iotTokenInvalidListener.onIoTTokenInvalid(responseNewBaseDictionary.code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handles the WebSocket reply, then disconnects. A JSONException from parsing propagates
     * after disconnect has run.
     */
    public void dealMessage(int function, String value, WebSocket webSocket, Handler handler) throws JSONException {
        try {
            reciveMessage(function, value, handler);
        } finally {
            webSocket.disconnect();
        }
    }

    /**
     * A page_size of 0 is what allows the device-list reply to be written to the local cache.
     */
    public void getNodeList(String parent_node_id, int page_index, int page_size) {
        this.parent_node_id = parent_node_id;
        this.page_index = page_index;
        this.page_size = page_size;
    }

    /**
     * 获取设备列表
     *
     * @param parent_node_id
     * @param page_index
     * @param page_size
     */
    public void getNodeList(int parent_node_id, int page_index, int page_size) {
        // String.valueOf turns 0 into "0", which reciveMessage treats like an empty id and marks
        // the list as root.
        this.parent_node_id = String.valueOf(parent_node_id);
        this.page_index = page_index;
        this.page_size = page_size;
    }

    /**
     * 添加设备
     *
     * @param parent_node_id 父节点,根节点可传0
     * @param node_type      节点类型
     * @param node_name      节点名称
     * @param conn_mode      连接模式
     * @param vendor_id      集成商编号
     * @param dev_umid       设备umid
     * @param dev_addr       设备ip或域名
     * @param dev_port       设备端口
     * @param dev_user       设备用户名
     * @param dev_passwd     设备密码
     */


    public void addNodeInfo(String node_name, String parent_node_id, int node_type, int conn_mode, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names, int only_umid, int limit_appid) {
        // The shorter addNodeInfo overloads leave custom_param and pk as set by an earlier call.
        // They are sent by CLIENT_MESSAGE_ADD_DEV all the same.
        this.parent_node_id = parent_node_id;
        this.node_type = node_type;
        this.node_name = node_name;
        this.conn_mode = conn_mode;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;


        this.dev_ch_num = dev_ch_num;
        this.dev_ch_no = dev_ch_no;
        this.dev_stream_no = dev_stream_no;
        this.dev_type = dev_type;
        this.sub_names = sub_names;
        this.only_umid = only_umid;
        this.limit_appid = limit_appid;

    }

    /**
     * Leaves pk as an earlier call set it.
     */
    public void addNodeInfo(String node_name, String parent_node_id, int node_type, int conn_mode, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names, int only_umid, int limit_appid, String custom_param) {
        this.parent_node_id = parent_node_id;
        this.node_type = node_type;
        this.node_name = node_name;
        this.conn_mode = conn_mode;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;

        this.dev_ch_num = dev_ch_num;
        this.dev_ch_no = dev_ch_no;
        this.dev_stream_no = dev_stream_no;
        this.dev_type = dev_type;
        this.sub_names = sub_names;
        this.only_umid = only_umid;
        this.limit_appid = limit_appid;
        this.custom_param = custom_param;
    }

    public void addNodeInfo(String node_name, String parent_node_id, int node_type, int conn_mode, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names, int only_umid, int limit_appid, String custom_param, String pk) {
        this.parent_node_id = parent_node_id;
        this.node_type = node_type;
        this.node_name = node_name;
        this.conn_mode = conn_mode;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;

        this.dev_ch_num = dev_ch_num;
        this.dev_ch_no = dev_ch_no;
        this.dev_stream_no = dev_stream_no;
        this.dev_type = dev_type;
        this.sub_names = sub_names;
        this.only_umid = only_umid;
        this.limit_appid = limit_appid;
        this.custom_param = custom_param;
        this.pk = pk;
    }

    /**
     * Leaves dev_type, sub_names, only_umid, limit_appid, custom_param and pk as earlier calls set
     * them. A parent of 0 becomes "0".
     */
    public void addNodeInfo(String node_name, int parent_node_id, int node_type,
            int conn_mode, int vendor_id, String dev_umid, String dev_addr,
            int dev_port, String dev_user, String dev_passwd, int dev_ch_num,
            int dev_ch_no, int dev_stream_no) {
        this.parent_node_id = String.valueOf(parent_node_id);
        this.node_type = node_type;
        this.node_name = node_name;
        this.conn_mode = conn_mode;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;
        this.dev_ch_num = dev_ch_num;
        this.dev_ch_no = dev_ch_no;
        this.dev_stream_no = dev_stream_no;

    }

    /**
     * 修改节点信息
     */

    public void modifyNodeInfo(String node_id, String node_name, int node_type, int id_type, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int ch_no, int stream_no, String custom_param, int update_channelname) {
        // This overload leaves pk from an earlier call, and CLIENT_MESSAGE_MODIFY_DEV still sends
        // it.
        this.node_id = node_id;
        this.node_name = node_name;
        this.node_type = node_type;
        this.id_type = id_type;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;
        this.dev_ch_no = ch_no;
        this.dev_stream_no = stream_no;
        this.custom_param = custom_param;
        this.update_channelname = update_channelname;
    }

    public void modifyNodeInfo(String node_id, String node_name, int node_type, int id_type, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd, int ch_no, int stream_no, String custom_param, int update_channelname, String pk) {
        this.node_id = node_id;
        this.node_name = node_name;
        this.node_type = node_type;
        this.id_type = id_type;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;
        this.dev_ch_no = ch_no;
        this.dev_stream_no = stream_no;
        this.custom_param = custom_param;
        this.update_channelname = update_channelname;
        this.pk = pk;
    }

    /**
     * Leaves custom_param, update_channelname and pk as earlier calls set them.
     */
    public void modifyNodeInfo(String node_id, String node_name, int node_type,
            int id_type, int vendor_id, String dev_umid, String dev_addr,
            int dev_port, String dev_user, String dev_passwd, int dev_ch_no, int dev_stream_no) {
        this.node_id = node_id;
        this.node_name = node_name;
        this.node_type = node_type;
        this.id_type = id_type;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;
        this.dev_ch_no = dev_ch_no;
        this.dev_stream_no =dev_stream_no;
    }

    /**
     * 删除节点
     */
    public void deleteNodeInfoEx(String node_id, int node_type, int id_type, int dev_type, String from_user, String to_user) {
        // Sets node_id only. Batch ids stored by deleteNodeInfos or deleteNodeInfoExs still take
        // priority while node_ids is non-empty.
        this.node_id = node_id;
        this.node_type = node_type;
        this.id_type = id_type;
        this.dev_type = dev_type;
        this.from_user = from_user;
        this.to_user = to_user;
    }

    /**
     * Empty from_user and to_user are sent with the delete.
     */
    public void deleteNodeInfo(String node_id, int node_type, int id_type, int dev_type) {
        this.node_id = node_id;
        this.node_type = node_type;
        this.id_type = id_type;
        this.dev_type = dev_type;
        this.from_user = "";
        this.to_user = "";
    }

    /**
     * Leaves dev_type, from_user and to_user as earlier calls set them. A non-empty node_ids still
     * takes priority.
     */
    public void deleteNodeInfo(String node_id, int node_type, int id_type) {
        this.node_id = node_id;
        this.node_type = node_type;
        this.id_type = id_type;
    }

    /**
     * node_id is left as before and is ignored while this array is non-empty.
     */
    public void deleteNodeInfoExs(String[] node_ids, int node_type, int id_type, int dev_type, String from_user, String to_user) {
        this.node_ids = node_ids;
        this.node_type = node_type;
        this.id_type = id_type;
        this.dev_type = dev_type;
        this.from_user = from_user;
        this.to_user = to_user;
    }

    /**
     * Batch delete with empty from_user and to_user. A non-empty array here makes
     * CLIENT_MESSAGE_DELETE_DEV send the batch form.
     */
    public void deleteNodeInfos(String[] node_ids, int node_type, int id_type, int dev_type) {
        this.node_ids = node_ids;
        this.node_type = node_type;
        this.id_type = id_type;
        this.dev_type = dev_type;
        this.from_user = "";
        this.to_user = "";
    }

    /**
     * Setter for MODIFY_DEV_NUM. ch_num lands in dev_ch_num, which ADD_DEV also sends.
     */
    public void modifyDevNum(String node_id, String dev_id, int ch_num) {
        this.node_id = node_id;
        this.dev_id = dev_id;
        this.dev_ch_num = ch_num;
    }

    /**
     * dev_id may be a String, stored in dev_id, or a String[], stored in alarm_dev_ids. Any other
     * type throws ClassCastException, and null lands in alarm_dev_ids. The field not chosen keeps
     * its earlier value.
     */
    public void queryAlarm(int page_index, int page_size, String sort, String user_id, Object dev_id, int[] alarm_events, String start_time, String end_time) {
        this.page_index = page_index;
        this.page_size = page_size;
        this.sort = sort;
        this.user_id = user_id;
        if (dev_id instanceof String)
            this.dev_id = (String) dev_id;
        else
            this.alarm_dev_ids = (String[]) dev_id;
        this.alarm_events = alarm_events;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    /**
     * A String argument, or a literal null, selects this overload rather than queryAlarm(Object),
     * so alarm_dev_ids keeps its earlier value.
     */
    public void queryAlarm(int page_index, int page_size, String sort,
            String user_id, String dev_id, int[] alarm_events,
            String start_time, String end_time) {
        this.page_index = page_index;
        this.page_size = page_size;
        this.sort = sort;
        this.user_id = user_id;
        this.dev_id = dev_id;
        this.alarm_events = alarm_events;
        this.start_time = start_time;
        this.end_time = end_time;

    }

    /**
     * alarm_id and alarm_ids are both stored, and DELETE_ALARM_LIST sends both.
     */
    public void deleteAlarm(String alarm_id, String[] alarm_ids, String user_id, String dev_id, int[] alarm_events, String start_time, String end_time) {
        this.alarm_id = alarm_id;
        this.alarm_ids = alarm_ids;
        this.user_id = user_id;
        this.dev_id = dev_id;
        this.alarm_events = alarm_events;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    /**
     * Stored as given, with no type check here.
     */
    public void queryAlarmSettings(Object dev_ids) {
        this.dev_ids = dev_ids;
    }

    /**
     * opcode 1 sets disable_notify to 0 and any other opcode sets it to 1. Use alarmSettingsEx to
     * choose disable_notify yourself.
     */
    public void alarmSettings(int opcode, String notify_param, int[] alarm_event, String... devs) {
        this.opcode = opcode;
        this.notify_param = notify_param;
        this.alarm_event = alarm_event;
        this.devs = devs;
        if (this.opcode == 1)
            this.disable_notify = 0;
        else
            this.disable_notify = 1;
    }

    public void alarmSettingsEx(int opcode, String notify_param, int[] alarm_event, int disable_notify, String... devs) {
        this.opcode = opcode;
        this.notify_param = notify_param;
        this.alarm_event = alarm_event;
        this.devs = devs;
        this.disable_notify = disable_notify;
    }

    //p2p
    public static void alarmSettings(P2pConnectInfo[] connectInfos) {
        // Static, so every instance's CLIENT_MESSAGE_ALARM_SETTINGS sends these entries until they
        // are replaced.
        p2pConnectInfos = connectInfos;
    }

    /**
     * client_lang and client_token overwrite the static aLangId and push token, which changes
     * every later request that sends them.
     */
    public void setUserPush(int enable_push, int client_lang, String client_token, int disable_push_other_users, int unread_count, String param_type, String param_content, String platform_flag, int enable_wechat_push) {
        this.enable_push = enable_push;
        this.platform_flag = platform_flag;
        WebRequest.aLangId = client_lang;
        WebRequest.client_token = client_token;
        this.disable_push_other_users = disable_push_other_users;
        this.unread_count = unread_count;
        this.param_type = param_type;
        this.param_content = param_content;
        this.enable_wechat_push = enable_wechat_push;
    }

    /**
     * this.aLangId and this.client_token write the static fields, as the longer overload does.
     * platform_flag and enable_wechat_push keep their earlier values.
     */
    public void setUserPush(int enable_push, int client_lang,
            String client_token, int disable_push_other_users,
            int unread_count, String param_type, String param_content) {
        this.enable_push = enable_push;
        this.aLangId = client_lang;
        this.client_token = client_token;
        this.disable_push_other_users = disable_push_other_users;
        this.unread_count = unread_count;
        this.param_type = param_type;
        this.param_content = param_content;

    }

    public void getDevState(List<String> devsUmid) {
        // need_arm_state is forced to 0 for the QUERY_DEV_STATE form.
        this.need_arm_state = 0;
        this.devsUmid = devsUmid;
    }

    /**
     * need_arm_state is shared by both state bodies. If getDevState(List) runs after this, the
     * next QUERY_DEV_STATE1 sends 0.
     */
    public void getDevState(int need_arm_state, List<String> deviceids) {
        this.need_arm_state = need_arm_state;
        this.deviceids = deviceids;
    }

    public ClientCore getClientCore() {
        return clientCore;
    }

    public void setClientCore(ClientCore clientCore) {
        this.clientCore = clientCore;
    }

    /**
     * Keeps any chosen server (isCheck false), then readServerByUser may replace it from this
     * user's cache for the current hour before connecting. The client type passed is the literal
     * 3, not aClientType.
     */
    public void setMobilePush(final String aUserId, final String token, final int enable_push, final String platform_flag, final int enable_wechat_push, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("setMobilePush", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        this.enable_push = enable_push;

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                // The returned key is not used, and this method caches no result.
                readServerByUser(aUserId, new ResponseServer());
                // The lookup key is aUserId. The static userName is left alone.
                if (postClient.isServerConnected(aUserId, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.setMobilePush(enable_push, aCustomFlag, 3, aClientId, 0, token, platform_flag, enable_wechat_push);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 根据手机系统及手机客户端类型上报手机推送开关信息
     * @param context
     * @param userName 当前登录用户id
     * @param client_token 推送客户端token
     * @param enable_push1 开关
     * @param handler
     */
    public void setMobilePush(final Context context, final String userName, final String client_token, final int enable_push1, final Handler handler) {
        // Unlike the other overload, this skips CheckInvalidInit and uses the context-based
        // readServerByUser, which applies any cached server for userName without checking its
        // hour.
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("setMobilePush", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }
        this.enable_push = enable_push1;

        this.InitePostClient(false);
        new Thread(){
            @Override
            public void run() {
                ResponseServer responseServer = new ResponseServer();
                readServerByUser(context, userName, responseServer);
                if(postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)){
                    ResponseCommon res = postClient.setMobilePush(enable_push1, aCustomFlag, 3, aClientId, 0, client_token);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                }else{
                    ResponseCommon res = new ResponseCommon();
                    res.h = new Header();
                    res.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Always builds a new shared postClient. It returns the lookup result itself, or a
     * ResponseServer with h.e = returnState on failure.
     */
    public void queryServerByUser(final String aUserId, final Handler handler) {
        clientCore.CheckInvalidInit();
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("queryServerByUser", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        postClient = new PostClient(aHost, sBackDoMainIp);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(aUserId, aCustomFlag, aClientId, aClientType, 0)) {
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, postClient.responseServer));
                } else {
                    ResponseServer responseCommon = new ResponseServer();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Same as the other overload, but without CheckInvalidInit and with no backup address in the
     * new client.
     */
    public void queryServerByUser(final Context context, final String userName, final Handler handler) {
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("queryServerByUser", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        postClient = new PostClient(aHost);

        new Thread(){
            @Override
            public void run() {
                if(postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)){
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, postClient.responseServer));
                }else{
                    ResponseServer res = new ResponseServer();
                    res.h = new Header();
                    res.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Keeps any chosen server (isCheck false), then may replace it from this user's cache before
     * connecting.
     */
    public void queryUserInfo(final String aUserId, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("queryUserInfo", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                readServerByUser(aUserId, new ResponseServer());
                if (postClient.isServerConnected(aUserId, aCustomFlag, aClientId, aClientType, 0)) {
                    // The literal 3 replaces aClientType in the query.
                    ResponseQueryUserInfo responseCommon = postClient.queryUserInfo(aUserId, aCustomFlag, 3, aClientId);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseQueryUserInfo responseCommon = new ResponseQueryUserInfo();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 获取用户信息
     */
    public void queryUserInfo(final Context context, final String userName, final Handler handler) {
        // Skips CheckInvalidInit and applies any cached server for userName through the
        // context-based readServerByUser, with no hour check.
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("queryUserInfo", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        this.InitePostClient(false);

        new Thread(){
            @Override
            public void run() {
                ResponseServer responseServer = new ResponseServer();
                readServerByUser(context, userName, responseServer);
                if(postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)){
                    ResponseQueryUserInfo res = postClient.queryUserInfo(userName, aCustomFlag, 3, aClientId);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                }else{
                    ResponseQueryUserInfo res = new ResponseQueryUserInfo();
                    res.h = new Header();
                    res.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                }
                super.run();
            }
        }.start();
    }


    /**
     * Polls QueryP2pServerConnState and returns true only when it reads 2. There is one first
     * query and up to 5 retries, each followed by a 1000 ms sleep, so a server that never reaches
     * 2 blocks the caller for about 5 s. Call it only from a worker thread. An interrupt is logged
     * and polling carries on.
     */
    protected boolean checkConnect() {
        int ret = clientCore.QueryP2pServerConnState();
        Log.d("QueryP2pServerConnState", "QueryP2pServerConnState:" + ret);
        int times = 0;
        // If the first query already returns 2, the loop is skipped and there is no sleep. If 2
        // first appears on the third query, the wait is two sleeps, about 2 s.
        while (ret != 2 && times < 5) {
            ret = clientCore.QueryP2pServerConnState();
            Log.d("QueryP2pServerConnState", "QueryP2pServerConnState:" + ret);
            times++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (ret == 2)
            return true;
        else
            return false;
    }

    /**
     * 添加设备分享
     *
     * @param handler
     * @param opcode
     * @param type
     * @param node_ids
     * @param tos
     * @param dev_rights
     */
    public void addShareDevice(final Handler handler, final int opcode, final int type, final List<String> node_ids, final String tos, final List<Integer> dev_rights) {
        // The share, room, scene, user-info and device requests from here on do not check aHost.
        // They keep the chosen server and report failure with h.e = returnState.
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                // The static userName is the lookup key, so these calls rely on an earlier login
                // or setter having stored it.
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.addShareDevice(WebRequest.CLIENT_MESSAGE_ADD_SHARE, opcode, type, node_ids, tos, dev_rights);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * On failure the object is a plain ResponseCommon rather than a ResponseGetShareDeviceList, so
     * receivers should check what before casting.
     */
    public void getShareDeviceList(final Handler handler, final int type) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseGetShareDeviceList responseCommon = postClient.getShareDeviceList(WebRequest.CLIENT_MESSAGE_GET_SHARE, type);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 添加意见反馈
     *
     * @param handler
     * @param content
     * @param contact
     */
    public void addReport(final Handler handler, final String content, final String contact) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.addReport(WebRequest.CLIENT_MESSAGE_ADD_REPORT, content, contact);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 添加房间
     *
     * @param handler
     * @param roomName
     */
    public void addRoom(final Handler handler, final String roomName, final String roomIcon, final List<String> devs) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.addRoom(WebRequest.CLIENT_MESSAGE_ADD_ROOM, roomName, roomIcon, devs);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 获取房间列表
     *
     * @param handler
     */
    public void getRoomList(final Handler handler) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    // Failure sends a plain ResponseCommon, not a ResponseGetRooms.
                    ResponseGetRooms responseCommon = postClient.getRooms(CLIENT_MESSAGE_GET_ROOM_LIST);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 批量删除房间信息
     *
     * @param handler
     * @param ids
     */
    public void deleteRoomList(final Handler handler, final List<String> ids) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.deleteRooms(CLIENT_MESSAGE_DELETE_ROOM, ids);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 编辑房间信息
     *
     * @param handler
     * @param id
     */
    public void editRoom(final Handler handler, final String id, final String roomName, final String roomIcon, final List<String> devs) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.editRoom(CLIENT_MESSAGE_EDIT_ROOM, id, roomName, roomIcon, devs);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 生成场景
     *
     * @param handler
     * @param senceName
     * @param senceIcon
     * @param rooms
     */
    public void addSence(final Handler handler, final String senceName, final String senceIcon, final List<SenceRoom> rooms) {
        clientCore.CheckInvalidInit();

        InitePostClient(false);

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.addSence(CLIENT_MESSAGE_ADD_SENCE, senceName, senceIcon, rooms);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 获取场景信息
     *
     * @param handler
     */
    public void getSenceList(final Handler handler) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    // Failure sends a plain ResponseCommon, not a ResponseGetSences.
                    ResponseGetSences responseCommon = postClient.getSences(CLIENT_MESSAGE_GET_SENCE_LIST);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 批量删除场景信息
     *
     * @param handler
     */
    public void deleteSenceList(final Handler handler, final List<String> ids) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.deleteSences(CLIENT_MESSAGE_DELETE_SENCE, ids);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 编辑场景
     *
     * @param handler
     */
    public void editSence(final Handler handler, final String senceId, final String senceName, final String senceIcon, final List<SenceRoom> rooms) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.editSence(CLIENT_MESSAGE_EDIT_SENCE, senceId, senceName, senceIcon, rooms);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();

            }
        }.start();
    }

    /**
     * 修改用户信息
     *
     * @param handler
     * @param user_email
     * @param user_name
     * @param user_phone
     * @param img
     * @param telephone
     * @param sex
     * @param address
     * @param birth_time
     * @param online_duration
     */
    public void editUserInfo(final Handler handler, final String user_email, final String user_name, final String user_phone, final String img, final String telephone, final String sex, final String address, final String birth_time, final String online_duration) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseCommon responseCommon = postClient.editUserInfo(ClIENT_MESSAGE_SET_USER_INFO, aClientId, aClientType, aCustomFlag, user_email, user_name, user_phone, img, telephone, sex, address, birth_time, online_duration);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * @param handler
     * @param enter_id
     * @param mode：固件的升级模式
     * @param client_lang：客户端的语言ID
     */
    public void getDeviceLastVersion(final Handler handler, final String enter_id, final String mode, final int client_lang) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    // client_lang is passed as given and does not update aLangId.
                    ResponseDeviceLastVersion responseCommon = postClient.getDeviceLastVersion(CLIENT_MESSAGE_LAST_VERSON, enter_id, mode, client_lang);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseDeviceLastVersion responseCommon = new ResponseDeviceLastVersion();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    public void getDevicePayMessage(final Handler handler, final List<String> enter_ids) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseGetDevicePayMsg responseGetDevicePayMsg = postClient.getDevicePayMessage(CLIENT_MESSAGE_GET_PAY_MSG, enter_ids);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetDevicePayMsg));
                } else {
                    ResponseGetDevicePayMsg responseCommon = new ResponseGetDevicePayMsg();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    public void getDeviceCloudStorage(final Handler handler, final List<RequestGetDeviceCloudStorageBody.camera> enter_ids,
                                      final int page_index, final int page_size, final int create_mode,
                                      final int alarm_event, final String start_time, final String end_time) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    // The time range is passed directly and does not touch the start_time and
                    // end_time fields shared by the alarm and cloud-file bodies.
                    ResponseGetDeviceCloudStorageMsg responseGetDeviceCloudStorageMsg = postClient.getDeviceCloudStorageMessage(CLIENT_MESSAGE_GET_CLOUD_STORAGE, enter_ids,
                            page_index, page_size, create_mode, alarm_event, start_time, end_time);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetDeviceCloudStorageMsg));
                } else {
                    ResponseGetDeviceCloudStorageMsg responseCommon = new ResponseGetDeviceCloudStorageMsg();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Does not call CheckInvalidInit and does the lookup with an empty user name.
     */
    public void deleteDeviceCloudStorage(final Handler handler, final List<Integer> cs_files) {
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
                    ResponseDeleteDeviceCloudStorageMsg responseDeleteDeviceCloudStorageMsg = postClient.deleteDeviceCloudStorageMessage(CLIENT_MESSAGE_DELETE_CLOUD_STORAGE, cs_files);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDeleteDeviceCloudStorageMsg));
                } else {
                    ResponseDeleteDeviceCloudStorageMsg responseCommon = new ResponseDeleteDeviceCloudStorageMsg();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    public void getDeviceHtml5Msg(final Handler handler, final String key, final String umid, final String userId
            , final String userPass, final int channel, final int expire_time, final int stream) {
        clientCore.CheckInvalidInit();
        InitePostClient(false);
        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
                    // userId and userPass go only to PostClient. The static userName serves just
                    // as the lookup key.
                    ResponseDeviceHtmlMsg responseDeviceHtmlMsg = postClient.getDeviceHtmlMessage(CLIENT_MESSAGE_GET_HTML_MSG, key, umid, userId,
                            userPass, channel, expire_time, stream);
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDeviceHtmlMsg));
                } else {
                    ResponseDeviceHtmlMsg responseCommon = new ResponseDeviceHtmlMsg();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Synchronous, on the caller's thread. With an empty aHost it returns null and the handler
     * gets no message.
     */
    public CheckInfo registAll(final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("queryUserInfo", "服务器地址为空");
            return null;
        }

        if (postClient == null) {
            postClient = new PostClient(aHost, sBackDoMainIp);
        } else if (TextUtils.isEmpty(postClient.serverUrl)) {
            postClient = new PostClient(aHost, sBackDoMainIp);
        }

        return postClient.registAll(handler);
    }

    /**
     * Same checks as registAll. It returns null when aHost is empty, and otherwise whatever
     * PostClient.testRegistAll returns.
     */
    public List<CheckInfo> testRegistAll(final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("queryUserInfo", "服务器地址为空");
            return null;
        }

        if (postClient == null) {
            postClient = new PostClient(aHost, sBackDoMainIp);
        } else if (TextUtils.isEmpty(postClient.serverUrl)) {
            postClient = new PostClient(aHost, sBackDoMainIp);
        }

        return postClient.testRegistAll(handler);
    }

    /**
     * userName is static, so this changes the name used by every instance.
     */
    public void verifyRegist(String aUserId) {
        this.userName = aUserId;
    }

    public void getDeviceSuperPasswordInfo(final int notice_type, final String mac, final String time,
                                           final String email, final String phone_area, final String phone) {
        // mac is shared with setClearUserByDeviceId, so whichever ran last decides the mac in both
        // bodies.
        this.notice_type = notice_type;
        this.mac = mac;
        this.time = time;
        this.email = email;
        this.phone_area = phone_area;
        this.phone = phone;
    }

    /**
     * Like excute(int, Handler), but posts to the cloud URL bestCloudSerUrl. Used with the
     * CLIENT_CLOUD_* functions.
     */
    public void excuteCloudService(final int function, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("ClientCore_error", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);

        final PostClient finalPostClient = postClient;
        new Thread() {
            @Override
            public void run() {
                if (finalPostClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, (localLogin ? 1 : 0))) {
                    String sendText = sendMessage(function);
                    // bestCloudSerUrl is read through the captured client, while excute reads
                    // PostClient.bestServerUrl through the class.
                    String resultText = PostClient.httpPost(finalPostClient.bestCloudSerUrl, sendText);
                    try {
                        if (TextUtils.isEmpty(resultText)) {
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        } else {
                            reciveMessage(function, resultText, handler);
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
                    }
                } else {
                    if (finalPostClient.returnState != 0) {
                        String jsonString = TextResponse.responseWithNetErrorToString(-10000);
                        reciveMessage(function, jsonString, handler);
                    } else
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                }
            }
        }.start();
    }

    /**
     * Posts caller JSON to a path under the cloud URL, wrapped with the API version, s and
     * language, and parses replies with reciveNewMessage instead of reciveMessage.
     */
    public void excuteCloudService2(final String ver_cloud_api, final String path, final String json,
                                    final String s, final String language, final Handler handler) {
        clientCore.CheckInvalidInit();

        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("ClientCore_error", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }

        if (postClient == null)
            postClient = new PostClient(aHost, sBackDoMainIp);
        else if (TextUtils.isEmpty(postClient.serverUrl))
            postClient = new PostClient(aHost, sBackDoMainIp);

        final PostClient finalPostClient = postClient;

        new Thread() {
            @Override
            public void run() {
                if (finalPostClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, (localLogin ? 1 : 0))) {
                    String sendText = TextRequest.getNewCommonJsonStr(ver_cloud_api, json, s, language);
                    // path is appended to bestCloudSerUrl unchanged, with no separator added.
                    String resultText = PostClient.httpPost(finalPostClient.bestCloudSerUrl + path, sendText);
                    try {
                        if (TextUtils.isEmpty(resultText))
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        else
                            reciveNewMessage(resultText, handler);
                    } catch (JSONException e) {
                        handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
                    }
                } else {
                    if (finalPostClient.returnState != 0) {
                        String jsonString = TextResponse.responseWithNetErrorToString(-10000);
                        if (TextUtils.isEmpty(jsonString))
                            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                        else
                            reciveNewMessage(jsonString, handler);
                    } else
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                }
            }
        }.start();
    }

    /**
     * If conversion fails, SERVER_CONNECT_FAILED is sent, unlike reciveCommonMessage, which sends
     * nothing. isLogoutServer is always false, so only codes 405 and 451 clear the session.
     */
    void reciveNewMessage(String value, final Handler handler) throws JSONException {
        LogOut.d("ConnectServer", "onTextMessage:" + value);

        boolean isLogoutServer = false;

        ResponseNewBaseDictionary newDictionary = TextResponse.getNewCommonData(value);
        if (newDictionary != null) {
            handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, newDictionary));
        } else {
            Log.e("server_response", "convert error");
            handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
        }
        onNewIoTTokenInvalid(newDictionary, handler, isLogoutServer);
    }

    /**
     * Cloud function ids 20001–20003 lie outside the other message ranges. sendMessage and
     * reciveMessage handle them.
     */
    public static final int CLIENT_CLOUD_BATCH_QUERY_FILE_URL = 20002;
    public static final int CLIENT_CLOUD_FILE_DETAIL = 20001;
    public static final int CLIENT_CLOUD_FILE_LIST = 20003;

    /**
     * Shared by all three cloud bodies, and each cloud setter overwrites it.
     */
    public String s;
    public String file_id;
    public int check_sub_file;//是否检查子文件的ID
    public int schema;
    public String[] file_ids;
    public int file_type;//文件类型
    public String umid_id;
    public int channel;//通道号

    /**
     * Leaves file_id, file_type, umid_id and channel as earlier calls set them. Only
     * CLIENT_CLOUD_BATCH_QUERY_FILE_URL reads file_ids.
     */
    public void setBatchQueryFileUrl(String s, String[] file_ids, int check_sub_file, int schema) {
        this.s = s;
        this.file_ids = file_ids;
        this.check_sub_file = check_sub_file;//是否检查子文件的ID
        this.schema = schema;
    }

    /**
     * check_sub_file and schema are shared, so a later setter for another cloud call replaces them
     * too.
     */
    public void setCloudFileDetail(String s, String file_id, int check_sub_file, int schema) {
        this.s = s;
        this.file_id = file_id;
        this.check_sub_file = check_sub_file;//是否检查子文件的ID
        this.schema = schema;
    }

    public void setCloudFileList(String s, int file_type, String umid_id, int channel,
                                 int check_sub_file, String start_time, String end_time, int schema) {
        this.s = s;
        this.file_type = file_type;
        this.umid_id = umid_id;
        this.channel = channel;
        this.check_sub_file = check_sub_file;//是否检查子文件的ID
        this.schema = schema;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    /**
     * Same flow as sendSMS. With type 2, the email is the server lookup key.
     */
    public void sendEmailCode(final String email, final int send_lang, final int type, final Handler handler) {
        clientCore.CheckInvalidInit();
        postClient = new PostClient(aHost, sBackDoMainIp);
        if (ClientCore.isAppointServer) {
            LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + aPort);
            postClient.setBestServerUrl(aHost, aPort);
        }

        new Thread() {
            @Override
            public void run() {

                if (postClient.isServerConnected(type == 2 ? email : "", aCustomFlag, aClientId, aClientType, 0)) {
                    if (ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String url = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + url);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, url));
                    }

                    // send_lang is passed as given. aLangId is not used here.
                    ResponseCommon responseCommon = postClient.sendEmailCode(email, send_lang, type);

                    if (responseCommon != null && responseCommon.h != null && responseCommon.h.e == 200 && !TextUtils.isEmpty(responseCommon.h.s))
                        ClientCore.SESSION_ID = responseCommon.h.s;
                    else
                        ClientCore.SESSION_ID = "";

                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseCommon));
                } else {
                    ResponseCommon responseCommon = new ResponseCommon();
                    responseCommon.h = new Header();
                    responseCommon.h.e = postClient.returnState;

                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, responseCommon));
                }
                super.run();
            }
        }.start();
    }
}
