/*
 * Login request body whose string fields start as empty strings and client_type as 3, so a fresh
 * object already serializes to complete JSON.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RequestLoginBody implements Serializable {

	private static final long serialVersionUID = -7705833026585827973L;
	public String user_id = "";        //用户id
    public String user_passwd = "";    //用户密码
    public String client_id = "";      //客户端id
    public int client_type = 3;        //客户端类型
    public String custom_flag = "";    //自定义字段
    public String client_ver = "";     //客户端版本
    public String area_code = "";
    public String ver_code = "";
    /**
     * Has no initializer, so it is 0 until set.
     */
    public int ver_type; //1-email 2-sms

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
