/*
 * Thread that creates a UmProtocol instance from connectParamters and, only when Create_Camera
 * returns nonzero, calls Camera_Connect and logs its return; the instance is not kept after run.
 */
package com.Player.web.websocket;

import com.Player.Source.LogOut;
import com.stream.UmProtocol;

/**
 * 预连接设备
 */
public class PreConnectDevThread extends Thread{

	//设备参数
	public String connectParamters;

	public PreConnectDevThread(String connectParamters){
		this.connectParamters = connectParamters;
	}

	@Override
	public void run() {
		UmProtocol newAllStreamParser = new UmProtocol();
		long CreateCamera = newAllStreamParser.Create_Camera(connectParamters);
		if( CreateCamera  != 0) {
			long connect = newAllStreamParser.Camera_Connect();
			LogOut.d("CreateCamera", connectParamters + "-->Camera_Connect :" + connect);
		}

		super.run();
	}

}
