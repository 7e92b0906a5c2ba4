/*
 * Response body holding a list of BannerInfo entries; toJsonString serializes the whole list.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class ResponseBannerBody implements Serializable {

	public List<BannerInfo> banners;

	public String toJsonString() {
		return JSON.toJSONString(this);
	}
}
