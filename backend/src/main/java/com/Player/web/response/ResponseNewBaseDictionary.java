/*
 * Not a ResponseCommon: data is an untyped Object, so callers must cast or convert it themselves.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply of the newer cloud API: {"code":..., "msg":..., "data":...}, with no header.
 */
public class ResponseNewBaseDictionary implements Serializable {

    public int code;
    public String msg;
    public Object data;
}
