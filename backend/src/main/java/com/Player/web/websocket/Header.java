/*
 * Serializable header whose public fields fastjson writes out in toJsonString; s defaults to empty
 * and m and c default to 1, and toString shows only v, i, s and e.
 */
package com.Player.web.websocket;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class Header implements Serializable {
	public int v;
	public int i;
	public String s = "";// Id
	public int m = 1;
	public int e;// Code
	public int c = 1;
	public int count;
	
	public Header() {
		super();
	}
	public Header(int v ,int i,String s,int e){
		this.v=v;
		this.i=i;
		this.s=s;
		this.e=e;
	}
	@Override
	public String toString() {
		return "Header [v=" + v + ", i=" + i + ", s=" + s + ", e=" + e + "]";
	}
	
	public String toJsonString(){
		return JSON.toJSONString(this);
	}
}
