/*
 * Typed reply for deleting cloud records. Comparing deleted with the ids sent shows which records
 * remained.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 281. deleted lists the cs_file_id values actually removed.
 */
public class ResponseDeleteDeviceCloudStorageMsg extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        /**
         * These Integer ids match the int cs_file_id values of the 280 reply.
         */
        public List<Integer> deleted;
    }
}
