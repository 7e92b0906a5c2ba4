/*
 * Public-field holder serialized as the request body. The nested camera entries choose which
 * channels are searched, and paging and the filters narrow the result.
 */
package com.Player.web.request;

import java.io.Serializable;
import java.util.List;

/**
 * Body for querying the cloud-storage records of devices. Null strings are left out of the JSON.
 */
public class RequestGetDeviceCloudStorageBody implements Serializable {

    public List<camera> cameras;   //要查询的设备通道列表
    /**
     * The int fields are always serialized, so an unset page index or filter goes out as 0.
     */
    public int page_index;         //当前第几页
    public int page_size;          //每页包含多少条
    public int create_mode;        //录像产生方式
    public int alarm_event;        //报警事件
    public String start_time;      //查询的开始时间
    public String end_time;        //查询的结束时间

    /**
     * One device channel: its umid and channel number.
     */
    public static class camera implements Serializable {
        public String umid;        //设备umid
        public int channel;        //通道号
    }
}
