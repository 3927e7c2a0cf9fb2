/*
 * Wraps one push delegate that the constructor loads and no method clears. handlePushMessage() and
 * release() forward to that same object for the proxy's whole life.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;

/**
 * Delegates to the user or family push manager implementation, loaded by reflection when the
 * proxy is made (each transport manager makes one; nothing else initialises it). release()
 * releases the delegate and keeps it, since the transport manager that owns this proxy can be
 * initialised again after its release.
 */
public class MSmartPushManagerProxy implements MSmartPushManager {

    /**
     * This is assigned only in the constructor, which throws rather than finish with the field
     * null.
     */
    private MSmartPushManager pushManager;

    public MSmartPushManagerProxy() {
        String name = BuildConfig.isFamilyType
                ? "com.branoro.msmartsdk.middleware.push.family.MSmartFamilyPushManagerImpl"
                : "com.branoro.msmartsdk.middleware.push.user.MSmartUserPushManagerImpl";
        // The build flag picks the user or family class name. The bound object must implement
        // MSmartPushManager for the cast to succeed.
        pushManager = (MSmartPushManager) new ProxyHandler().bind(HelperReflect.getObject(name));
        if (pushManager == null) {
            throw new NullPointerException("reflect MSmartPushManager failed !");
        }
    }

    @Override
    public boolean handlePushMessage(String pushMessage) {
        // With no delegate the message counts as not handled: false is returned and 1001 is only
        // logged.
        if (pushManager == null) {
            LogUtils.e(MSmartPushManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return false;
        }
        return pushManager.handlePushMessage(pushMessage);
    }

    @Override
    public void release() {
        if (pushManager == null) {
            LogUtils.e(MSmartPushManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        // release() does not null the field, so handlePushMessage() still forwards to the same
        // delegate afterwards.
        pushManager.release();
    }
}
