/*
 * Typed reply for one page of cloud records. With total and the page_size of the request a caller
 * can count the pages: total 45 at page_size 20 needs 3 pages.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to function 280: one page of cloud-storage records. total counts every match.
 */
public class ResponseGetDeviceCloudStorageMsg extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public int total;
        public List<CsFile> cs_files;
    }

    public static class CsFile implements Serializable {
        public int cs_file_id;
        public String umid;
        public int channel;
        public int create_mode;
        public int alarm_event;
        public String start_time;
        public String end_time;
        /**
         * long because a file size can exceed the int range.
         */
        public long file_size;
        public String url;
    }
}
