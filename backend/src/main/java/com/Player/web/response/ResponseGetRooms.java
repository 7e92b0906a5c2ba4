/*
 * Typed reply listing rooms, each with an id, a name, an icon and the node ids of its devices,
 * which match DevItemInfo.node_id.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 245. devs are node ids.
 */
public class ResponseGetRooms extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<Room> rooms;
    }

    public static class Room implements Serializable {
        public String room_id;
        public String room_name;
        public String room_icon;
        public List<String> devs;
    }
}
