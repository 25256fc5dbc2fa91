/*
 * Stores one coupon's fields as plain strings, without parsing or checks. couponId, userId,
 * status, createdAt and updatedAt have setters but no getters, so they can be stored but not read
 * back through this class.
 */
package com.lanrivel.evoapp.Bean;

/** One coupon of the Offers list. */
public class CouponBean {
    /**
     * Every value stays text, including discount and flatPrice, so code that computes with them
     * must parse them and decide what a null or empty value means.
     */
    private String couponId, userId, couponName, couponCode, discountType, discount, flatPrice, status, createdAt, updatedAt, bookingType;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Returned exactly as stored; the class does not relate the type to discount or flatPrice.
     */
    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFlatPrice() {
        return flatPrice;
    }

    public void setFlatPrice(String flatPrice) {
        this.flatPrice = flatPrice;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }
}
