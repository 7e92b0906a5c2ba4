/*
 * Untyped reply holder: callers read body keys from the JSONObject by name. It does not extend
 * ResponseCommon, so it has no isLocalLogin or toJsonString.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Generic reply for functions without a typed class and for caller-built requests: the header and
 * the body as a JSON dictionary.
 */
public class ResponseBaseDictionary implements Serializable {

    public Header h;
    public JSONObject b;
}
