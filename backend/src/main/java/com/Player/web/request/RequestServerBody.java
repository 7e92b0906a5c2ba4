/*
 * Request body with user and client identity; only client_type (3) and no_login_mode (0) have
 * defaults, so unset string fields stay null and fastjson leaves them out of toJsonString's
 * output.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RequestServerBody implements Serializable {
    public String user_id;        //用户id
    public String custom_flag;    //自定义字段
    public String app_id;        //app id
    public String client_id;      //客户端id
    public int client_type = 3;   //客户端类型,1：Google，2：Apple，3：Web
    public String client_ver;     //客户端版本
    public String ip;             //地域查询，可以为空
    public int no_login_mode=0;//1-不带token登录 0-其他
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
