/*
 * Response body holding a list of DevItemInfo nodes, serialized in full by toJsonString.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class ResponseDevListBody implements Serializable {

    public List<DevItemInfo> nodes;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
