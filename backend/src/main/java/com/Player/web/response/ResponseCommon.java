/*
 * Header holder shared by the typed replies. toJsonString serializes the whole object, including
 * the subclass's b and the client-side flag below.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Base of every typed server reply: the header h ({"h":...,"b":...}). Replies without data are
 * parsed into this class itself; the subclasses add their own b.
 */
public class ResponseCommon implements Serializable {

    public Header h;
    /**
     * Set by the client and false by default; as a public field it appears in toJsonString output.
     */
    public boolean isLocalLogin = false;// 是否是本地模式的登录

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
