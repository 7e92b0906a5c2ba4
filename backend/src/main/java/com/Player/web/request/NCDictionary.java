/*
 * Request body that extends the shared request base with one free-form fastjson object payload,
 * which is null until set.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSONObject;

public class NCDictionary extends RequestCommon {
    public JSONObject payload;
}
