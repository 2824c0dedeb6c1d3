package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * One search word: type 1 is a search record, type 2 a hot word.
 */
public class DictWordItem implements Serializable {

    private int type;
    private String word;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
