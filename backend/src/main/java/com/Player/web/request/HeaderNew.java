package com.Player.web.request;

import java.io.Serializable;

/**
 * Request header fields. If left unset, the strings stay null and auth_type stays 0.
 */
public class HeaderNew implements Serializable {
    public String language;        //语言
    public String api_ver;         //版本号
    public String app_key;         //short加密key
    public String acc_token;       //token
    public int auth_type;          // 验证类型 4 2F 极验
}
