/*
 * Plain serializable holder for one channel's P2P credentials. The public field names are the keys
 * of each p2p_infos entry.
 */
package com.Player.web.request;

import java.io.Serializable;

/**
 * P2P connection details of one device channel. An array of these goes out as p2p_infos in the
 * alarm settings request.
 */
public class P2pConnectInfo implements Serializable {

    public String umid;        //设备umid
    public String user;        //设备用户名
    public String passwd;      //设备密码
    public String dev_name;    //设备名字
    public String dev_id;      //设备id
    public int channel;        //通道号
}
