/*
 * Three coupon calls. Qualification is checked by coupon code and returns no data; fetching a
 * coupon and its info return one map each.
 */
package com.branoro.msmartsdk.openapi.coupon;

import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

/**
 * Coupon calls (family builds).
 */
public interface MSmartCouponManager {

    void getCouponQualification(String couponCode, MSmartListener listener);

    void getCoupon(String couponCode, MSmartMapListener listener);

    void getCouponInfo(MSmartMapListener listener);
}
