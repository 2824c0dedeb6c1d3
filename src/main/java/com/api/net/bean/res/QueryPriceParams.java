/*
 * Each field has a plain getter and setter with no checks. Unset ids stay 0, and unset lists and
 * cardNumber stay null. Seat and Goods hold the per-seat coupon and the per-goods count, with the
 * same fields as OrderSeats and OrderGoods. They implement Serializable themselves because the
 * outer fields hold them.
 */
package com.api.net.bean.res;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the order price query: the order, its seats and goods, and the discounts and payment
 * chosen.
 */
public class QueryPriceParams implements Serializable {

    /**
     * Two separate coupon ids are kept at this level, couponId and goodsCouponId, apart from the
     * coupon on each Seat.
     */
    private long orderId;
    private long activityId;
    /**
     * setSeats stores the caller's list itself, so later changes to that list show here.
     */
    private List<Seat> seats;
    /**
     * Same rule as seats: the list passed to setGoods is kept, not copied.
     */
    private List<Goods> goods;
    private long couponId;
    private long goodsCouponId;
    /**
     * cardNumber is text while memberCardId is a number; both are sent as set.
     */
    private String cardNumber;
    private long memberCardId;
    private long paymentId;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public void setSeats(List<Seat> seats) {
        this.seats = seats;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public long getGoodsCouponId() {
        return goodsCouponId;
    }

    public void setGoodsCouponId(long goodsCouponId) {
        this.goodsCouponId = goodsCouponId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public long getMemberCardId() {
        return memberCardId;
    }

    public void setMemberCardId(long memberCardId) {
        this.memberCardId = memberCardId;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * One seat of the query, with the coupon applied to it.
     */
    public static class Seat implements Serializable {

        /**
         * Read together with couponId, which may be left at 0.
         */
        private long id;
        private long couponId;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getCouponId() {
            return couponId;
        }

        public void setCouponId(long couponId) {
            this.couponId = couponId;
        }
    }

    /**
     * One goods line of the query: the goods id and how many.
     */
    public static class Goods implements Serializable {

        /**
         * id and count are stored as given; nothing stops a zero or negative count.
         */
        private long id;
        private int count;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
