/*
 * Response body with a user's profile fields after login; toJsonString writes them as JSON, and
 * fastjson's defaults drop null fields.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseLoginThirdPartyBody implements Serializable {

    public String user_id;       //用户id
    public String user_name;     //用户名字
    public String user_email;    //用户邮箱
    public String user_phone;    //用户手机号
    public String address;       //地址

    public String telephone;     //电信
    public String sex;           //--性别 0 保密 1男 2 女
    public String birth_time;    //--生日
    public String online_duration;
    public String disable_apis;    //auth_error=未认证邮箱，user_passwd_error=密码错误，user_not_exist=用户不存在，usmh_server_limitation_exceeded=设备数量超出限制
    /**
     * fastjson writes a byte array as Base64 text, so this field appears as a string in the JSON.
     */
    public byte[] img;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
