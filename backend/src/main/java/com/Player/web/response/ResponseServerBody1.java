/*
 * Server address body with ust, auth and ssl hosts and ports, none initialized, so strings are
 * null and ports 0 until set.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseServerBody1 implements Serializable {

        public String ust_ip;
       public int ust_port;
       public String auth_ip ;
       public int auth_port ;
       public String ssl_domain ;
       public int ssl_port;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
