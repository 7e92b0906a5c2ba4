package com.Player.web.response;

import android.content.Context;

import com.Player.web.websocket.SharedPrefsUtil;
import com.alibaba.fastjson.JSON;

public class UserInfo {

    String userName = "";
    String password = "";
    String imsi = "";
    boolean localMode = false;

    String areaCode = "";

    /**
     * Unlike the other strings, email defaults to null, and the four-argument constructor leaves
     * it that way.
     */
    String email;

    boolean auto = false;
    String sessionId = "";


    /**
     * fastjson uses this no-argument constructor to rebuild the object from stored JSON.
     */
    public UserInfo() {

    }

    public UserInfo(String userName, String password, String imsi, boolean localMode) {
        this.userName = userName;
        this.password = password;
        this.imsi = imsi;
        this.localMode = localMode;
    }

    public UserInfo(String email, String areaCode, String userName, String password, String imsi, boolean localMode) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.imsi = imsi;
        this.localMode = localMode;
    }

    public UserInfo(String email, String areaCode, String userName, String password, String imsi, boolean localMode, boolean auto) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.imsi = imsi;
        this.localMode = localMode;
        this.auto = auto;
    }

    public UserInfo(String email, String areaCode, String userName, String password, String imsi, boolean localMode, boolean auto, String sessionId) {
        this.email = email;
        this.areaCode = areaCode;
        this.userName = userName;
        this.password = password;
        this.imsi = imsi;
        this.localMode = localMode;
        this.auto = auto;
        this.sessionId = sessionId;
    }

    /**
     * Reads the JSON saved by setUserInfo under the same "loginInfoSingle" key. Any parse failure
     * returns null instead of throwing, so callers must check for null.
     */
    public static UserInfo getUserInfo(Context context) {
        try {
            return JSON.parseObject(SharedPrefsUtil.getValue(context, "loginInfoSingle", ""), UserInfo.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Overwrites the single stored login, password included, as JSON. fastjson writes through
     * getters and reads through setters, so a new field needs both to survive a save and reload.
     */
    public static void setUserInfo(Context context, UserInfo userInfo) {
        SharedPrefsUtil.putValue(context, "loginInfoSingle", JSON.toJSONString(userInfo));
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
        return localMode;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Plain concatenation: areaCode "44" and userName "7000" give "447000". A null part is written
     * as "null".
     */
    public String getFullName() {
        return getAreaCode() + getUserName();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
