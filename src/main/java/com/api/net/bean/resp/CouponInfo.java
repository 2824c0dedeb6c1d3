/*
 * Keeps one coupon in mutable fields; the server-supplied fields and the select flag use the same
 * getter/setter style, so nothing in the class tells them apart or resets select when the others
 * change.
 */
package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * One coupon: id, name, code, rule, remark and end time; select is kept by the app.
 */
public class CouponInfo implements Serializable {

    private long id;
    private String name;
    private String code;
    private String rule;
    private String remark;
    /**
     * A raw long; no unit or time zone is applied here.
     */
    private long endTime;
    /**
     * Starts false in a new instance; only setSelect changes it.
     */
    private boolean select;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
