/*
 * Resolves a hostname on its own thread so a caller can bound the wait with join; getIps returns
 * null until a lookup succeeds, and the synchronized setter and getter pass the array between
 * threads.
 */
package com.Player.web.websocket;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 新开一个线程去做域名解析
 */
public class DNSLookupThread extends Thread{

	private String hostname;
	
	private InetAddress[] addrs;
	
	public DNSLookupThread(String hostname){
		this.hostname = hostname;
	}
	
	@Override
	public void run() {
		try {
			InetAddress[] addrs = InetAddress.getAllByName(this.hostname);
			set(addrs);
		} catch (UnknownHostException e) {
		}
	}
	
	private synchronized void set(InetAddress[] addrs){
		this.addrs = addrs;
	}
	
	public synchronized InetAddress[] getIps(){
		return this.addrs;
	}

}
