/*
 * Describes one device-tree node parsed from the server or from local JSON. parent_node_id links a
 * child to its parent, and toConnectParams packs the connection fields into the conn_params text.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One node of the device list: a device (node_type 1) or a channel/camera (node_type 2). Node ids
 * are strings; a top-level node has parent_node_id "0" or empty. The same objects make up the
 * local device list, stored as a JSON array.
 */
public class DevItemInfo implements Serializable {

    public String node_id;
    public String parent_node_id;
    public int node_type;
    public String node_name;
    public int conn_mode;
    public int vendor_id;
    public String dev_id;
    public String umid;
    public String ip;
    public int port;
    public String dev_user;
    public String dev_passaword;
    public int dev_ch_num;
    public int dev_ch_no;
    public int dev_stream_no;
    public int dev_type;
    public List<String> sub_names;
    public int only_umid;
    public int limit_appid;
    public String custom_param;
    public int node_order;
    /**
     * Connection parameters in the form built by toConnectParams.
     */
    public String conn_params;
    /**
     * Set by the client: the node last chosen for playing.
     */
    public boolean isSelectToPlay;

    /**
     * Builds conn_params: a JSON object with the keys VendorId, DevId (umid), DevIp, DevPort,
     * DevUserName, DevUserPwd, DevChNum, DevChNo and DevStreamNo, in that order. A null string is
     * left out. ConnectInfo.changetoConnectInfo reads it back.
     */
    public static String toConnectParams(int vendor_id, String umid, String addr, int port, String user,
                                         String passwd, int ch_num, int ch_no, int stream_no) {
        // true makes the JSONObject keep insertion order, which fixes the key order of the output.
        JSONObject params = new JSONObject(true);
        params.put("VendorId", vendor_id);
        // The umid goes under DevId, so ConnectInfo.DevId receives the umid, not dev_id.
        params.put("DevId", umid);
        params.put("DevIp", addr);
        params.put("DevPort", port);
        params.put("DevUserName", user);
        params.put("DevUserPwd", passwd);
        params.put("DevChNum", ch_num);
        params.put("DevChNo", ch_no);
        params.put("DevStreamNo", stream_no);
        // For vendor_id 1, umid "U1", addr null and port 80, the text starts
        // {"VendorId":1,"DevId":"U1","DevPort":80 with DevIp missing, while every int always
        // appears.
        return params.toJSONString();
    }
}
