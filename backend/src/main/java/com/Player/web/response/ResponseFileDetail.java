/*
 * Typed reply wrapping a single CloudFileInfo, which can carry url and sub_files.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 20001.
 */
public class ResponseFileDetail extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public CloudFileInfo file;
    }
}
