/*
 * Forwards three coupon calls to a delegate held in one field, which initialize() fills only when
 * BuildConfig.isFamilyType is true. Each call first checks its listener. It then either answers
 * onError(1001, message) itself while the field is null or passes its arguments unchanged to the
 * delegate. Callers therefore see one error path whether the build has no delegate or initialize()
 * has not run yet.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;

/**
 * Delegates to the coupon manager implementation, loaded by reflection. Only family builds have
 * one (the family user manager initialises this proxy on login); in a user build every call
 * reports error 1001.
 */
public class MSmartCouponManagerProxy implements MSmartCouponManager {

    /**
     * This is the only state the three calls share. No method here sets it back to null, because
     * the class has no release().
     */
    private MSmartCouponManager couponManager;

    public void initialize() {
        if (!BuildConfig.isFamilyType) {
            LogUtils.e(MSmartCouponManagerProxy.class.getSimpleName(), "no coupon manager in a user build");
            return;
        }
        Object managerImpl = HelperReflect.getObject("com.branoro.msmartsdk.middleware.coupon.family.MSmartFamilyCouponManagerImpl");
        // A second initialize() builds a new delegate and replaces the old one. The assignment
        // comes before the null check, so a failed load leaves the field null and throws
        // NullPointerException naming the manager.
        couponManager = (MSmartCouponManager) new ProxyHandler().bind(managerImpl);
        if (couponManager == null) {
            throw new NullPointerException("reflect MSmartCouponManager failed !");
        }
    }

    @Override
    public void getCouponQualification(String couponCode, MSmartListener listener) {
        // The listener is checked before the delegate because the 1001 branch below reports
        // through it, and that branch is the one a user build always takes.
        Util.notNull(listener, "callBack should not be null!");
        if (couponManager == null) {
            LogUtils.e(MSmartCouponManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        couponManager.getCouponQualification(couponCode, listener);
    }

    @Override
    public void getCoupon(String couponCode, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (couponManager == null) {
            LogUtils.e(MSmartCouponManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        couponManager.getCoupon(couponCode, listener);
    }

    @Override
    public void getCouponInfo(MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (couponManager == null) {
            LogUtils.e(MSmartCouponManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        couponManager.getCouponInfo(listener);
    }
}
