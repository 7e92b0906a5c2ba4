/*
 * Turns the text of server replies into typed response objects with fastjson, one static method
 * per request kind, and builds the header-only reply text used to report a local error code. The
 * methods down to getNewCommonData go through parseOrNull, so bad text is logged and becomes null.
 * The methods after it call fastjson directly. responseWithNetErrorToString pairs with every
 * parser: its output parses into any of these classes with only the header set, so an error code
 * can travel the same path as a real reply. The class holds no state, so its methods can be called
 * from any thread in any order.
 */
package com.Player.web.websocket;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseBanner;
import com.Player.web.response.ResponseBaseDictionary;
import com.Player.web.response.ResponseBatchQueryFileUrl;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDeleteDeviceCloudStorageMsg;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.response.ResponseDevState;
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
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Parses the reply text {"h":Header,"b":body} into the Response* classes. Empty or null text
 * gives null. Malformed text gives null where a caller runs outside a JSONException handler and
 * tests for null (discovery, login and the direct PostClient requests); the parsers used only by
 * WebRequest.reciveMessage let fastjson's JSONException through, which it reports as
 * PARSE_DATA_FAILED.
 */
public class TextResponse {

    /**
     * Only JSONException is caught; any other runtime exception from the mapping still reaches the
     * caller. The log line names the target class so a failing reply kind can be found, and
     * callers must treat null as both "no text" and "bad text".
     */
    private static <T> T parseOrNull(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            LogOut.e("TextResponse", clazz.getSimpleName() + " parse error:" + e.getMessage());
            return null;
        }
    }

    /**
     * A reply carrying only the header, with h.e = code, that every parser here accepts.
     */
    public static String responseWithNetErrorToString(int code) {
        // The header object is serialised by fastjson into {"h":{...}} with no "b" key. Parsers
        // therefore leave the body null, and callers must test for that before reading it.
        JSONObject reply = new JSONObject();
        reply.put("h", new Header(0, 0, "", code));
        return reply.toJSONString();
    }

    /**
     * Fits replies whose body is not needed. fastjson skips keys the target class lacks, so any
     * reply with a header parses here.
     */
    public static ResponseCommon responseWithNoData(String json) {
        return parseOrNull(json, ResponseCommon.class);
    }

    public static ResponseServer getServer(String json) {
        return parseOrNull(json, ResponseServer.class);
    }

    /**
     * Shares ResponseServer with getServer, so both replies must keep the same field names for the
     * body to fill.
     */
    public static ResponseServer searchAddressByParam(String json) {
        return parseOrNull(json, ResponseServer.class);
    }

    public static ResponseServer1 getServer1(int function, String json) {
        return parseOrNull(json, ResponseServer1.class);
    }

    public static ResponseLogin responseLogin(String json) {
        return parseOrNull(json, ResponseLogin.class);
    }

    public static ResponseLoginThirdParty loginThirdParty(String json) {
        return parseOrNull(json, ResponseLoginThirdParty.class);
    }

    public static ResponseQueryUserInfo queryUserInfo(String json) {
        return parseOrNull(json, ResponseQueryUserInfo.class);
    }

    /**
     * The result depends only on json, so each list reply must carry the node fields in the shape
     * ResponseDevList expects.
     */
    public static ResponseDevList nodeList(int function, String json) {
        return parseOrNull(json, ResponseDevList.class);
    }

    public static ResponseGetShareDeviceList getShareList(String json) {
        return parseOrNull(json, ResponseGetShareDeviceList.class);
    }

    public static ResponseGetRooms getRooms(String json) {
        return parseOrNull(json, ResponseGetRooms.class);
    }

    public static ResponseGetSences getSences(String json) {
        return parseOrNull(json, ResponseGetSences.class);
    }

    public static ResponseDeviceLastVersion getDeviceLastVersion(String json) {
        return parseOrNull(json, ResponseDeviceLastVersion.class);
    }

    public static ResponseGetDevicePayMsg getDevicePayMsg(String json) {
        return parseOrNull(json, ResponseGetDevicePayMsg.class);
    }

    public static ResponseGetDeviceCloudStorageMsg getDeviceCloudMsg(String json) {
        return parseOrNull(json, ResponseGetDeviceCloudStorageMsg.class);
    }

    public static ResponseDeleteDeviceCloudStorageMsg deleteDeviceCloudMsg(String json) {
        return parseOrNull(json, ResponseDeleteDeviceCloudStorageMsg.class);
    }

    public static ResponseDeviceHtmlMsg getDeviceHtmlMsg(String json) {
        return parseOrNull(json, ResponseDeviceHtmlMsg.class);
    }

    /**
     * Any function, with b kept as a JSON dictionary.
     */
    public static ResponseBaseDictionary geCommonData(String json) {
        // Suits replies with no dedicated class; callers then read b by key and must handle
        // missing keys themselves.
        return parseOrNull(json, ResponseBaseDictionary.class);
    }

    /**
     * Reply of the newer cloud API. A reply without code but with a header, such as the one from
     * responseWithNetErrorToString, takes h.e as its code.
     */
    public static ResponseNewBaseDictionary getNewCommonData(String json) {
        // The reply is first read as a plain JSONObject so its keys can be checked before mapping;
        // bad or empty text stops here as null.
        JSONObject reply = parseOrNull(json, JSONObject.class);
        if (reply == null) {
            return null;
        }
        // toJavaObject maps the already parsed tree, so the text is parsed only once.
        ResponseNewBaseDictionary dictionary = reply.toJavaObject(ResponseNewBaseDictionary.class);
        // A reply that has its own "code" keeps it, even when an "h" is also present. For
        // {"h":{"e":401}} there is no "code", so code becomes 401; for {"code":0,"h":{"e":401}}
        // code stays 0.
        if (!reply.containsKey("code") && reply.containsKey("h")) {
            // getIntValue gives 0 when "e" is absent, so a header with no error field yields code
            // 0.
            dictionary.code = reply.getJSONObject("h").getIntValue("e");
        }
        return dictionary;
    }

    /**
     * From here on a malformed reply throws JSONException out of the method instead of returning
     * null, so callers outside a handler for it would see the exception.
     */
    public static ResponseGetServerList getServerList(int function, String json) {
        return JSON.parseObject(json, ResponseGetServerList.class);
    }

    public static ResponseRefreshSession refreshSession(String json) {
        return JSON.parseObject(json, ResponseRefreshSession.class);
    }

    public static ResponseGetPublicAccountInfo getPublicAccountInfo(String json) {
        return JSON.parseObject(json, ResponseGetPublicAccountInfo.class);
    }

    public static ResponseResetPwd responseResetPwd(String json) {
        return JSON.parseObject(json, ResponseResetPwd.class);
    }

    public static ResponseDevState getDevState(int function, String json) {
        return JSON.parseObject(json, ResponseDevState.class);
    }

    public static ResponseBanner getBanner(int function, String json) {
        return JSON.parseObject(json, ResponseBanner.class);
    }

    public static ResponseGetInfomation queryInfomation(int function, String json) {
        return JSON.parseObject(json, ResponseGetInfomation.class);
    }

    public static ResponseGetBabyInfo getBabyInfo(int function, String json) {
        return JSON.parseObject(json, ResponseGetBabyInfo.class);
    }

    public static ResponseGetCookbook getCookbook(int function, String json) {
        return JSON.parseObject(json, ResponseGetCookbook.class);
    }

    public static ResponseGetCourses getCoursesInfo(int function, String json) {
        return JSON.parseObject(json, ResponseGetCourses.class);
    }

    /**
     * Like the parsers around it, an empty or null text still yields null here, so callers test
     * for null as well as catching the exception.
     */
    public static ResponseAddNode responseAddNode(String json) {
        return JSON.parseObject(json, ResponseAddNode.class);
    }

    public static ResponseQueryAlarm queryAlarm(int function, String json) {
        return JSON.parseObject(json, ResponseQueryAlarm.class);
    }

    public static ResponseQueryAlarmSettings queryAlarmSettings(int function, String json) {
        return JSON.parseObject(json, ResponseQueryAlarmSettings.class);
    }

    public static ResponseDevShareInfo getDevShareInfo(String json) {
        return JSON.parseObject(json, ResponseDevShareInfo.class);
    }

    public static ResponseDeviceSuperPasswordInfo getDeviceSuperPasswordInfo(String json) {
        return JSON.parseObject(json, ResponseDeviceSuperPasswordInfo.class);
    }

    public static ResponseFileDetail getFileDetail(String json) {
        return JSON.parseObject(json, ResponseFileDetail.class);
    }

    public static ResponseBatchQueryFileUrl getBatchQueryFileUrl(String json) {
        return JSON.parseObject(json, ResponseBatchQueryFileUrl.class);
    }

    public static ResponseFileList getFileList(String json) {
        return JSON.parseObject(json, ResponseFileList.class);
    }

    /**
     * The last direct parser; new reply kinds added here follow the exception-throwing rule, while
     * new ones routed through parseOrNull return null on bad text.
     */
    public static ResponseQueryUserPush queryUserPush(String json) {
        return JSON.parseObject(json, ResponseQueryUserPush.class);
    }
}
