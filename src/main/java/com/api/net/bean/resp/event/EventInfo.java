package com.api.net.bean.resp.event;

import java.io.Serializable;

/**
 * Detail of an activity; the app reads none of its fields.
 */
public class EventInfo implements Serializable {
}
