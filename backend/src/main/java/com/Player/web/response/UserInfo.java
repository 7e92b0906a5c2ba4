/*
 * Holds one user's login data and persists it as a single JSON record under the "loginInfoSingle"
 * preference key. setUserInfo writes the record, or null to clear it, and getUserInfo reads it
 * back. The overload that takes a saveKey also clears the record when the stored key differs from
 * the one passed in. fastjson serializes through the getters, so the stored JSON also holds a
 * fullName value computed by getFullName. That value is built from the area code and user name, or
 * in local mode from an encrypted value derived from WebRequest's static client values.
 */
package com.Player.web.response;

import android.content.Context;

import com.Player.web.websocket.AesEncryptionUtil;
import com.Player.web.websocket.SharedPrefsUtil;
import com.Player.web.websocket.WebRequest;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserInfo implements Serializable {
    /**
     * Most string fields start empty, but email has no initializer and is null unless a
     * constructor or setter sets it.
     */
    String userName = "";
    String password = "";
    String dev_token = "";
    String imsi = "";
    boolean isLocalMode = false;
    String areaCode = "";
    String email;
    boolean isAuto = false;

    String sessionId = "";
    /**
     * Compared by getUserInfo(Context, String) against the caller's key; a stored record whose key
     * differs is treated as replaced and is cleared.
     */
    String saveKey = "";
//    第三方登录的字段
    // 2、3、4是第三方登录的
    int loginType;
    String open_id = "";
    String open_user = "";
    String user_id = "";
    //用于存放，方便使用
    public Map<Object, Object> extras = new HashMap<>();

    /**
     * No-argument constructor that JSON.parseObject can use when rebuilding a stored record.
     */
    public UserInfo() {
    }

    /**
     * Leaves email null and the third-party fields empty or 0.
     */
    public UserInfo(String userName, String password, String dev_token,
                    boolean isLocalMode) {
        super();
        this.userName = userName;
        this.password = password;
        this.dev_token = dev_token;
        this.isLocalMode = isLocalMode;
    }

    public UserInfo(String email, String areaCode, String userName,
                    String password, String dev_token, boolean isLocalMode) {
        super();
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.dev_token = dev_token;
        this.isLocalMode = isLocalMode;
    }

    public UserInfo(String email, String areaCode, String userName, String password, String dev_token,
                    boolean isLocalMode, boolean isAuto) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.dev_token = dev_token;
        this.isLocalMode = isLocalMode;
        this.isAuto = isAuto;
    }

    public UserInfo(String email, String areaCode, String userName, String password, String dev_token,
                    boolean isLocalMode, boolean isAuto, String sessionId) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.dev_token = dev_token;
        this.isLocalMode = isLocalMode;
        this.isAuto = isAuto;
        this.sessionId = sessionId;
    }

    public UserInfo(String email, String areaCode, String userName, String password, String dev_token,
                    boolean isLocalMode, boolean isAuto, String sessionId, String saveKey) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.dev_token = dev_token;
        this.isLocalMode = isLocalMode;
        this.isAuto = isAuto;
        this.sessionId = sessionId;
        this.saveKey = saveKey;
    }

    /**
     * Only constructor that sets the third-party fields open_id, open_user and loginType.
     */
    public UserInfo(String email, String areaCode, String userName, String password, String dev_token,
                    boolean isLocalMode, boolean isAuto, String sessionId, String open_id, String open_user, int loginType, String saveKey) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.dev_token = dev_token;
        this.isLocalMode = isLocalMode;
        this.isAuto = isAuto;
        this.sessionId = sessionId;
        this.open_id = open_id;
        this.open_user = open_user;
        this.loginType = loginType;
        this.saveKey = saveKey;
    }

    /**
     * Reads the JSON stored under "loginInfoSingle" and parses it; any exception is swallowed and
     * null is returned.
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfo responseUserInfo = null;
        try {
            responseUserInfo = JSON.parseObject(SharedPrefsUtil.getValue(
                            context, "loginInfoSingle", ""),
                    UserInfo.class);
        } catch (Exception e) {
        }
        return responseUserInfo;
    }

    /**
     * Does the same read, then checks the stored saveKey against the given one. A matching key, or
     * no record, returns the parsed value. A different key, for example stored "a1" against passed
     * "b2", clears the record through setUserInfo and returns null. If the stored saveKey is null,
     * equals throws, the exception is swallowed, and the parsed record is returned without the
     * check.
     */
    public static UserInfo getUserInfo(Context context, String saveKey) {
        UserInfo responseUserInfo = null;
        try {
            responseUserInfo = JSON.parseObject(SharedPrefsUtil.getValue(
                            context, "loginInfoSingle", ""),
                    UserInfo.class);
//          saveKey不相等的话说明 被人顶了
            if (responseUserInfo == null || responseUserInfo.saveKey.equals(saveKey)) {
                return responseUserInfo;
            } else {
                setUserInfo(context, null);
                return null;
            }
        } catch (Exception e) {
        }
        return responseUserInfo;
    }

    /**
     * Both branches write the same key, so only one user is stored at a time; passing null stores
     * null in place of the JSON.
     */
    public static void setUserInfo(Context context,
                                   UserInfo responseUserInfo) {
        if (responseUserInfo != null) {
            SharedPrefsUtil.putValue(context, "loginInfoSingle",
                    JSON.toJSONString(responseUserInfo));
        } else {
            SharedPrefsUtil.putValue(context, "loginInfoSingle", null);
        }
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLocalMode() {
        return isLocalMode;
    }

    public void setLocalMode(boolean isLocalMode) {
        this.isLocalMode = isLocalMode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Outside local mode this joins area code and user name, so "86" and "12345" give "8612345".
     * In local mode it ignores this object's fields and passes WebRequest's static custom flag,
     * client type and client id to AesEncryptionUtil.encryptUser.
     */
    public String getFullName() {
        return isLocalMode == false ? (getAreaCode() + getUserName()) : (AesEncryptionUtil
                .encryptUser(WebRequest.aCustomFlag,
                        WebRequest.aClientType, WebRequest.aClientId));
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDev_token() {
        return dev_token;
    }

    public void setDev_token(String dev_token) {
        this.dev_token = dev_token;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSaveKey() {
        return saveKey;
    }

    public void setSaveKey(String saveKey) {
        this.saveKey = saveKey;
    }

    /**
     * loginType has no initializer, so it is 0 unless set; only the last constructor or this
     * setter changes it.
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getOpen_user() {
        return open_user;
    }

    public void setOpen_user(String open_user) {
        this.open_user = open_user;
    }
}
