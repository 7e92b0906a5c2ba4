/*
 * Plain holder of one banner's id, title, image address and link target.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * One banner of the reply to function 312.
 */
public class BannerInfo implements Serializable {

    public String id;
    public String title;
    public String img_url;
    public String link_url;
}
