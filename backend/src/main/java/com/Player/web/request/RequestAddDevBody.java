/*
 * Holds the fields of an add-device request and turns them into JSON text through fastjson's
 * toJSONString. A caller fills the public fields, either one by one after the empty constructor or
 * through the long constructor, then calls toJsonString to get the body to send. Under fastjson's
 * default settings, fields left null are dropped from the output. Int fields always appear, as 0
 * when unset.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class RequestAddDevBody implements Serializable {

	/**
	 * Fixed serial version, so Java serialization stays compatible while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 4481404123546080848L;
	public int node_type;
	public String parent_node_id;
	public String node_name;    //节点名字
    public int conn_mode;       //连接方式:1-ipc  2-dvr  3-umid  4-dnd
    public int vendor_id;       //ipc的厂商id
    // 不带匹配符的话，不需要设备厂商都可以添加SDK内置的所有设备
    public String dev_umid;     //umid对应的id
    public String dev_addr;     //设备地址或域名
    public int dev_port;        //设备端口
    public String dev_user;     //username
    public String dev_passwd;   //password
    public int dev_ch_num;      //设备通道数
    public int dev_ch_no;       //设备通道号
    public int dev_stream_no;   //码流:0代表全部选中，1-3代表0，1，2流
    public int dev_type;        //0=IPC 类型的设备, 1=NVR 类型的设备，含有多个通道, 2=DoorBell 门铃类型的设备，含有多个通道
    public List<String> sub_names;  //多通道情况下， 选择的通道标志符列表，第0个元素为项目名, 其后为通道名
    public int only_umid;       //是否只需要umid   1为只需要umid
    public int limit_appid;     //仅限制当前app id可以操作（如为false，同一账号下其他app id也允许操作）
    public String custom_param; //自定义参数
    public String pk;

    public RequestAddDevBody() {
    }

    /**
     * Sets every field except node_type, parent_node_id and pk, which stay 0, null and null unless
     * assigned afterwards.
     */
    public RequestAddDevBody(String node_name, int conn_mode, int vendor_id,
                             String dev_umid, String dev_addr, int dev_port, String dev_user,
                             String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no,
                             int dev_type, List<String> sub_names, int only_umid,
                             int limit_appid, String custom_param) {
        super();
        this.node_name = node_name;
        this.conn_mode = conn_mode;
        this.vendor_id = vendor_id;
        this.dev_umid = dev_umid;
        this.dev_addr = dev_addr;
        this.dev_port = dev_port;
        this.dev_user = dev_user;
        this.dev_passwd = dev_passwd;
        this.dev_ch_num = dev_ch_num;
        this.dev_ch_no = dev_ch_no;
        this.dev_stream_no = dev_stream_no;
        this.dev_type = dev_type;
        this.sub_names = sub_names;
        this.only_umid = only_umid;

        this.limit_appid = limit_appid;
        this.custom_param = custom_param;
    }

    /**
     * Serializes the public fields as they are at the moment of the call, so every assignment must
     * come first.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

}
