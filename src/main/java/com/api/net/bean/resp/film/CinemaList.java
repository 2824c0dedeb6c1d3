package com.api.net.bean.resp.film;

import java.io.Serializable;
import java.util.List;

/**
 * One page of cinemas.
 */
public class CinemaList implements Serializable {

    private List<CinemaInfo> list;
    private int page;
    private int total;
    private boolean end;

    public List<CinemaInfo> getList() {
        return list;
    }

    public void setList(List<CinemaInfo> list) {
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
