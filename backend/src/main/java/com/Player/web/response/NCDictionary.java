/*
 * Response body that extends the shared response base with one free-form fastjson object payload,
 * which is null until set.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSONObject;

public class NCDictionary extends ResponseCommon {
    public JSONObject payload;
}
