package com.api.net.bean.resp.film;

import com.api.net.bean.resp.PageResult;

/**
 * One page of cinemas.
 */
public class CinemaList extends PageResult<CinemaInfo> {
}
