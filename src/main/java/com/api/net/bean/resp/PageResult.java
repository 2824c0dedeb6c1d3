package com.api.net.bean.resp;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list: the items, the page number, the total and whether it is the last page.
 */
public class PageResult<T> implements Serializable {

    private List<T> list;
    private int page;
    private int total;
    private boolean end;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
