/*
 * Response body carrying a user id and a node id, written back to JSON by toJsonString.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseAddNodeBody implements Serializable {

    public String user_id;
    public String node_id;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
