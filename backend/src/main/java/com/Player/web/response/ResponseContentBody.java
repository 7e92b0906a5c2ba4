/*
 * One body type reused by four reply classes; each Item is an entry with a title, text content, an
 * image address and a link.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the content lists 401 to 404 (information, baby info, cookbook, courses).
 */
public class ResponseContentBody implements Serializable {

    public List<Item> items;

    public static class Item implements Serializable {
        public String id;
        public String title;
        public String content;
        public String img_url;
        public String url;
    }
}
