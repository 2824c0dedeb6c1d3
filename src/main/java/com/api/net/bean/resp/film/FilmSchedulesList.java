/*
 * One page of FilmSchedulesBought showtimes with its page number and a last-page flag.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;
import java.util.List;

/**
 * One page of showtimes.
 */
public class FilmSchedulesList implements Serializable {

    private List<FilmSchedulesBought> list;
    private int page;
    /**
     * As a bean property this flag is named end (isEnd and setEnd), unlike the isEnd property of
     * FilmList. It reads false until set.
     */
    private boolean end;

    public List<FilmSchedulesBought> getList() {
        return list;
    }

    public void setList(List<FilmSchedulesBought> list) {
        this.list = list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
