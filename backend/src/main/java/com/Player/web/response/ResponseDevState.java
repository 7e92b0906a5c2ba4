/*
 * Typed online-state reply with one DevState per device, matched to the request by dev_id.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to functions 235 and 237. Also parsed straight from the reply text with fastjson, so the
 * field names are the JSON keys.
 */
public class ResponseDevState extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<DevState> devs;
    }

    /**
     * state: 0 offline, 1 online. arm_state is only sent when need_arm_state was 1.
     */
    public static class DevState implements Serializable {
        public String dev_id;
        public int state;
        /**
         * This field is primitive, so when it is not sent it reads 0, the same as a sent 0.
         */
        public int arm_state;
    }
}
