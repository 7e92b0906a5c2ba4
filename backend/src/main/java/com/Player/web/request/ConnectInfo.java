/*
 * Holds a device node's connection fields and rebuilds them from the JSON text made by
 * DevItemInfo.toConnectParams, binding keys to fields by name through fastjson.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Connection parameters of a device node, read back from the conn_params text that
 * DevItemInfo.toConnectParams writes (a JSON object whose keys are these field names).
 */
public class ConnectInfo implements Serializable {

    public String DevId;        //设备umid
    public String DevIp;        //设备地址
    public int DevPort;         //设备端口
    public String DevUserName;  //username
    public String DevUserPwd;   //password
    public int DevChNo;         //设备通道号
    public int DevStreamNo;     //码流

    /**
     * Keys the class does not have are skipped. An empty or null text gives an object with every
     * field at its default, so the result is never null.
     */
    public static ConnectInfo changetoConnectInfo(String connParams) {
        ConnectInfo connectInfo = null;
        // In text from toConnectParams, VendorId and DevChNum have no matching field and are
        // dropped. A key that is absent leaves its field null or 0.
        if (connParams != null && connParams.length() > 0)
            connectInfo = JSON.parseObject(connParams, ConnectInfo.class);
        if (connectInfo == null)
            connectInfo = new ConnectInfo();
        return connectInfo;
    }
}
