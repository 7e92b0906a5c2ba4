/*
 * Typed alarm page reply. Each Alarm names its device, the event code, the time and the detail
 * text, and image_url gives the address of its snapshot.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 261, newest alarm first. total counts every match, not only this page.
 */
public class ResponseQueryAlarm extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        /**
         * Comparing this with alarms.size() and the page position shows whether more pages remain.
         */
        public int total;
        public List<Alarm> alarms;
    }

    public static class Alarm implements Serializable {
        public String alarm_id;
        public String dev_id;
        public String dev_name;
        public int alarm_event;
        public String alarm_time;
        public String alarm_info;
        public String image_url;
    }
}
