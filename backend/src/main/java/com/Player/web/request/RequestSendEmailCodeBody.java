/*
 * Carries the fields of an email code request and serializes them to JSON with fastjson.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

//发送邮箱验证码
public class RequestSendEmailCodeBody implements Serializable {
    public String user_id;
    public int send_lang;
    public int ver_code_type;
    public String custom_flag;
    /**
     * The public fields become JSON keys under their own names.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
