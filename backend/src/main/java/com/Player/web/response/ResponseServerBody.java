/*
 * Server address body: string hosts start empty and ports start at 0. The umh, gumh and open
 * fields have no initializer, so they stay null or 0 until set.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseServerBody implements Serializable {

    public String ust_ip = "";
    public int ust_port = 0;
    public String auth_ip = "";
    public int smart_port = 0;
    public String smart_ip = "";
    public String client_ip = "";
    public int http_port = 0;
    public String pay_ip = "";
    public int pay_port = 0;
    /**
     * Sits beside pay_port, and both appear in the JSON, each with its own value.
     */
    @Deprecated
    public int pay_prot = 0;

    public String umh_domain;
    public String umh_ip;
    public int umh_port;

    public String gumh_ip;
    public int gumh_port;
    public String open_ip;
    public int open_port;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
