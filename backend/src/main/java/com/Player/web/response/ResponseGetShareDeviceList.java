/*
 * Typed reply with one Share per shared node: from_user and to_user say who shared with whom, and
 * dev_rights holds the granted right codes.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 239: shares made (share_type 1) or received (share_type 2).
 */
public class ResponseGetShareDeviceList extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<Share> shares;
    }

    public static class Share implements Serializable {
        public String node_id;
        public String dev_id;
        public String node_name;
        public String from_user;
        public String to_user;
        /**
         * Tells which side the current user is on for this entry.
         */
        public int share_type;
        public List<Integer> dev_rights;
    }
}
