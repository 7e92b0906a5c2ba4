/*
 * Typed reply telling how the super password notice went out: notice_type selects the channel and
 * sent_to names the destination.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * Reply to function 2302. sent_to is the e-mail address or phone number the notice went to.
 */
public class ResponseDeviceSuperPasswordInfo extends ResponseCommon implements Serializable {

    public Body b;

    public static class Body implements Serializable {
        public int notice_type;
        public String sent_to;
    }
}
