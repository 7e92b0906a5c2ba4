/*
 * Shared element type of the cloud-file replies. Fields a reply leaves out stay null or 0, so url
 * and sub_files are null in a 20003 reply.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * One cloud file in the replies to 20001 to 20003. A reply fills only the fields it is about:
 * 20002 sends file_id and url, 20003 leaves out url and sub_files.
 */
public class CloudFileInfo implements Serializable {

    public String file_id;
    public int file_type;
    public String umid;
    public int channel;
    public String start_time;
    public String end_time;
    public String url;
    public List<String> sub_files;
}
