/*
 * Logout request body; client_type defaults to 3 and disable_push to 1, and toJsonString writes
 * all five fields as JSON.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RequestLogoutBody implements Serializable {

    public String client_id = "";             //客户端id
    public int client_type = 3;               //客户端类型
    public String custom_flag = "";           //自定义字段
    public String client_token = "";        //客户端推送token
    public int disable_push = 1;               //是否禁止推送

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
