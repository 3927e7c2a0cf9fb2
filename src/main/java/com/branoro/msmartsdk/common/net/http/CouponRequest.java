/*
 * Builds RequestParams for the three coupon commands. Each method starts from the base parameters
 * of its command, adds couponCode where the call takes one, and converts the result.
 */
package com.branoro.msmartsdk.common.net.http;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.Urls;

/**
 * 优惠券活动相关
 */
public class CouponRequest extends MSmartAPI {

    public RequestParams getCouponQualification(String couponCode) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_activity_coupon_status_get));
        params.put("couponCode", couponCode);
        return getRequestParams(params);
    }

    public RequestParams getCoupon(String couponCode) {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_activity_coupon_get));
        params.put("couponCode", couponCode);
        return getRequestParams(params);
    }

    /**
     * Takes no coupon code, so the request holds only the base parameters of the info command.
     */
    public RequestParams getCouponInfo() {
        MSmartParameters params = getBaseParamsIn(generateCommand(Urls.command_activity_coupon_info_get));
        return getRequestParams(params);
    }
}
