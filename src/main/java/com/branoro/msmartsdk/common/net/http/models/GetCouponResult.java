/*
 * Reads couponMsg beside errorCode and msg; isSucceed still decides success from errorCode alone.
 */
package com.branoro.msmartsdk.common.net.http.models;

/**
 * Coupon replies carry couponMsg beside the envelope's own fields.
 */
public class GetCouponResult extends BaseResult<Void> {
    private String couponMsg;

    public String getCouponMsg() {
        return couponMsg;
    }
}
