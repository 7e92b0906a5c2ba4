/*
 * Typed reply with one Setting per device: the alarm event codes it reports, how notices go out
 * through notify_type and notify_param, and disable_notify as an int flag.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 271: the alarm settings of each device asked for.
 */
public class ResponseQueryAlarmSettings extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<Setting> settings;
    }

    public static class Setting implements Serializable {
        public String dev_id;
        public List<Integer> alarm_events;
        public String notify_param;
        public int notify_type;
        public int disable_notify;
    }
}
