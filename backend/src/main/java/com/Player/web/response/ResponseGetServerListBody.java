/*
 * Response body holding an array of ServerListInfo entries, serialized by toJsonString.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseGetServerListBody implements Serializable {

    public ServerListInfo[] srvs;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
