/*
 * Pairs a Header with a ResponseServerBody1 and the same user name, month, day, host, selection
 * and address values as ResponseServer, but without hour or the third-party flag.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseServer1 implements Serializable {

    public Header h;
    public ResponseServerBody1 b;
    public String userName = "";
    public int month = 0;
    public int day = 0;
    public String host = "";
    public boolean isSelect;
    public String address = "";

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
