/*
 * Typed reply with one client's push settings: switches as int flags, client_token and language,
 * platform_flag, unread_count, and a free-form param_type and param_content pair.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 278: the push settings stored for this client.
 */
public class ResponseQueryUserPush extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public int enable_push;
        public String client_token;
        public int client_lang;
        public String platform_flag;
        public int enable_wechat_push;
        public int disable_push_other_users;
        public int unread_count;
        public String param_type;
        public String param_content;
    }
}
