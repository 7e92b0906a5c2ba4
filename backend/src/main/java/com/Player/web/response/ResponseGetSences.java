/*
 * Typed reply listing scenes. Each Sence reuses the request type SenceRoom for its rooms, so the
 * rooms are parsed into the same class that the add and edit requests send.
 */
package com.Player.web.response;

import com.Player.web.request.SenceRoom;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 241. rooms come back as they were sent with the scene.
 */
public class ResponseGetSences extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<Sence> sences;
    }

    public static class Sence implements Serializable {
        public String sence_id;
        public String sence_name;
        public String sence_icon;
        public List<SenceRoom> rooms;
    }
}
