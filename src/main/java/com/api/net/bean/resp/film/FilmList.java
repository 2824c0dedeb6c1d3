/*
 * One page of FilmInfo rows with its page number, the total count and a last-page flag, as a plain
 * Serializable bean.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;
import java.util.List;

/**
 * One page of films.
 */
public class FilmList implements Serializable {

    private List<FilmInfo> list;
    private int page;
    private int total;
    /**
     * The getter isIsEnd and the setter setIsEnd make the bean property name isEnd, while
     * FilmSchedulesList names its flag end, so code that maps keys by property name must use each
     * name as it stands.
     */
    private boolean isEnd;

    public List<FilmInfo> getList() {
        return list;
    }

    public void setList(List<FilmInfo> list) {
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

    public boolean isIsEnd() {
        return isEnd;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
}
