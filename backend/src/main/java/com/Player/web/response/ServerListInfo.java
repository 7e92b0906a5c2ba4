/*
 * One server entry: an auth address with its HTTP port, and a separate ust address with its own
 * port.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * One server of the reply to function 101.
 */
public class ServerListInfo implements Serializable {

    public String srv_id;
    public String srv_name;
    public String auth_ip;
    public int http_port;
    public String ust_ip;
    public int ust_port;
}
