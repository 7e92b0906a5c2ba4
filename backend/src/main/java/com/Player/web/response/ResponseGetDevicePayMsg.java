/*
 * Typed reply nested three levels deep: the body, one Device per umid, and that device's Service
 * entries, each with an id, a name and an expire_time string.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 3014: the services of each umid asked for.
 */
public class ResponseGetDevicePayMsg extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<Device> devices;
    }

    public static class Device implements Serializable {
        public String umid;
        public List<Service> services;
    }

    public static class Service implements Serializable {
        public String service_id;
        public String name;
        public String expire_time;
    }
}
