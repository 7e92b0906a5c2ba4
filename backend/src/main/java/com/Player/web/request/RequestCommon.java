package com.Player.web.request;

import java.io.Serializable;

/**
 * Base of the request models.
 */
public class RequestCommon implements Serializable {
}
