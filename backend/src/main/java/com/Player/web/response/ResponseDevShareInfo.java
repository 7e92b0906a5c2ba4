/*
 * Typed reply naming a device's owner, with one Share for each user it is shared to. dev_rights
 * holds that user's granted right codes as integers.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 230: the users a device is shared to.
 */
public class ResponseDevShareInfo extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public String dev_id;
        public String node_id;
        public String owner;
        public List<Share> shares;
    }

    public static class Share implements Serializable {
        public String user_id;
        public List<Integer> dev_rights;
        public String share_time;
    }
}
