/*
 * Extends ResponseCommon with a ResponseServerBody in b, plus user name, month, day, hour, host,
 * address, selection and third-party-login values.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseServer extends ResponseCommon implements Serializable {

    public ResponseServerBody b;
    public String userName = "";
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public String host = "";
    public boolean isSelect;
    public String address = "";
    public boolean loginIsThirdParty = false;

    /**
     * Serializes this object, including both the inherited public fields and the added ones.
     */
    @Override
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
