package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * The top notice line shown on the home page.
 */
public class AppConfigNotice implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
