/*
 * Generic response wrapper with a Header in h, a typed body in b and a local-login flag that
 * starts false; toJsonString serializes all three.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ResponseCommonNew<T> implements Serializable {

	public Header h;
	public T b;
	public boolean isLocalLogin = false;// 是否是本地模式的登录

	public String toJsonString() {
		return JSON.toJSONString(this);
	}
}
