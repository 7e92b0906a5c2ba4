/*
 * Typed reply listing CloudFileInfo entries, in which url and sub_files stay null.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 20003.
 */
public class ResponseFileList extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public List<CloudFileInfo> files;
    }
}
