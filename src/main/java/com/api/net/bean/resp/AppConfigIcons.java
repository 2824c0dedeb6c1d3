package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * One icon entry of the app config; the app reads none of its fields.
 */
public class AppConfigIcons implements Serializable {
}
