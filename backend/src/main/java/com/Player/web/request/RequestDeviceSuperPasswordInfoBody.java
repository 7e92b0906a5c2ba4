package com.Player.web.request;

import java.io.Serializable;

/**
 * notice_type and send_lang start at 0, which is none of the listed codes, so set both.
 */
public class RequestDeviceSuperPasswordInfoBody implements Serializable {

    public String mac;      //本地主机MAC,需要发送随机串时才填写
    public int notice_type; //1-email  2-SMS
    public String email;    //注册邮箱,发送Email时必填
    public String phone;    //注册手机
    public String phone_area; //电话区号
    public String time;       //设备本地时间
    public int send_lang;     //1-english   2-chinese

}
