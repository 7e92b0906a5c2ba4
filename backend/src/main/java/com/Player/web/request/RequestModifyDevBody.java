package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Body for editing a node. Int fields left unset go out as 0: dev_port 0 means probing the
 * channel, and dev_stream_no 0 means all streams.
 */
public class RequestModifyDevBody implements Serializable {

	private static final long serialVersionUID = -869723221901739959L;
	public String node_id;       //节点id
    public String node_name;     //节点名字
    public int node_type;        //节点类型,1-client 2-device
    public int vendor_id;        //ipc的厂商id
    public String dev_umid;      //设备umid
    public String dev_addr;      //设备ip
    public int dev_port;         //设备port,0代表去通道探测,其他直接使用
    public String dev_user;      //username
    public String dev_passwd;    //password
    public int dev_ch_no;        //设备通道号 (设置为-1时，为所有通道)
    public int dev_stream_no;    //码流 0-全部，1-码流1，2-码流2 3-流3
    public int update_channelname; //是否更新通道名字
    public String custom_param;    //自定义参数
    public int id_type; //0-node_id 1-地址(当接入方式是AP热点时使用)
    public String pk;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }


}
