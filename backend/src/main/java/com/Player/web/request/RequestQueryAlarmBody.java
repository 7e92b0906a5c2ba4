/*
 * Alarm query body: callers set filters and paging, then toJsonString writes them as JSON, and
 * fastjson's defaults leave out null filters such as start_time or dev_ids.
 */
package com.Player.web.request;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RequestQueryAlarmBody implements Serializable {

	private static final long serialVersionUID = -2579142191785664363L;
	public String user_id;        //用户id
    public String client_id = ""; //客户端id
    public int client_type = 3;   //客户端类型,1：Google，2：Apple，3：Web
    public String custom_flag = "";    //自定义字段
    public String start_time;   //查询的开始时间，可为空
    public String end_time;     //查询的结束时间，可为空
    public String dev_id;       //设备id，可为空（当不空时，就是查询指定设备的报警信息）
    public String[] dev_ids;    //要查询的设备的多个id，可为空（当不空时，优先级比上面dev_id高，就是查询指定列表设备的报警信息）
    public int[] alarm_events;  //安防事件,报警事件
    public String sort;         //排序：升序、降序
    public int page_index;      //当前第几页
    public int page_size;       //每页包含多少条
    /**
     * Defaults to 0, the ordinary mode, so a token-free query must set it to 1 explicitly.
     */
    public int no_login_mode=0; //1-不带token登录 0-其他
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
