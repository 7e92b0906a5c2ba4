package com.Player.web.request;

import java.io.Serializable;

/**
 * One room of a scene; a list of these goes out as rooms in the add and edit scene requests.
 */
public class SenceRoom implements Serializable {
}
