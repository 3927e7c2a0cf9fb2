/*
 * Forwards the family calls (joining, invitations, membership, creating and switching families,
 * and family and device lists) to one delegate field. initialize() fills that field only in a
 * family build, and release() empties it. Every call follows the same order: check the listener,
 * answer onError(1001, message) directly when the field is null, and otherwise pass all arguments
 * through unchanged so the delegate reports on the same listener. The expected order is
 * initialize(), any number of calls, then release(). A call made outside that window never reaches
 * a delegate but still gets exactly one error callback.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;

/**
 * Delegates to the family manager implementation, loaded by reflection. Only family builds have
 * one (the family user manager initialises this proxy on login); in a user build every call
 * reports error 1001.
 */
public class MSmartFamilyManagerProxy implements MSmartFamilyManager {

    /**
     * The field is null before initialize(), in a user build and after release(). Every method
     * tests it on each call instead of keeping its own copy, so a call sees the state as it is at
     * that moment.
     */
    private MSmartFamilyManager familyManager;

    public void initialize() {
        // A user build returns before touching the field, so a proxy that was never initialised
        // keeps reporting 1001.
        if (!BuildConfig.isFamilyType) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), "no family manager in a user build");
            return;
        }
        Object managerImpl = HelperReflect.getObject("com.branoro.msmartsdk.middleware.family.MSmartFamilyManagerImpl");
        // The bound object is used as MSmartFamilyManager here and as IRelease in release(), so
        // the loaded class must implement both. Repeating initialize() replaces the old delegate
        // without calling its release(). The assignment comes before the null check, so a failed
        // load leaves the field null.
        familyManager = (MSmartFamilyManager) new ProxyHandler().bind(managerImpl);
        if (familyManager == null) {
            throw new NullPointerException("reflect MSmartFamilyManager failed !");
        }
    }

    /**
     * Releases the delegate and drops it; calls report 1001 until initialize() runs again.
     */
    public void release() {
        // The null test makes release() harmless before initialize() or when called twice. The
        // cast throws ClassCastException if the delegate does not implement IRelease.
        if (familyManager != null) {
            ((IRelease) familyManager).release();
        }
        // Clearing the field after releasing sends later calls into the 1001 branch instead of to
        // a released delegate.
        familyManager = null;
    }

    @Override
    public void joinFamily(String familyId, MSmartListener listener) {
        // The listener is checked first because the 1001 branch reports through it. The same check
        // opens every family call.
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.joinFamily(familyId, listener);
    }

    @Override
    public void joinFamilyResponse(boolean isAgree, String familyId, String memberAccount, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The decision comes before the family id here, the reverse of inviteFamilyMemberResponse.
        // Each forward keeps the order declared for its own method.
        familyManager.joinFamilyResponse(isAgree, familyId, memberAccount, listener);
    }

    @Override
    public void quitFamily(String familyId, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.quitFamily(familyId, listener);
    }

    @Override
    public void deleteFamily(String familyId, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.deleteFamily(familyId, listener);
    }

    @Override
    public void inviteFamilyMember(String familyId, String contact, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.inviteFamilyMember(familyId, contact, listener);
    }

    @Override
    public void inviteFamilyMemberResponse(String familyId, boolean isAgree, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The family id comes before the decision here, the opposite of joinFamilyResponse.
        familyManager.inviteFamilyMemberResponse(familyId, isAgree, listener);
    }

    @Override
    public void deleteFamilyMember(String memberId, String familyId, MSmartListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The member id comes before the family id, unlike the other calls that put familyId
        // first. Both are Strings, so a swapped pair would still compile and reach the delegate
        // unchanged.
        familyManager.deleteFamilyMember(memberId, familyId, listener);
    }

    @Override
    public void createFamily(String familyName, String familyDesc, String familyAddr, String familyCoordinate, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // All four text fields are forwarded as given. The proxy adds no defaults, so how a null
        // name or coordinate is handled is up to the delegate.
        familyManager.createFamily(familyName, familyDesc, familyAddr, familyCoordinate, listener);
    }

    @Override
    public void switchCurrentFamily(String familyId, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // From createFamily through searchFamilyByFamilyNumber the answer comes on a map listener,
        // while the list calls use a list listener. The 1001 branch calls onError on whichever
        // kind the method takes.
        familyManager.switchCurrentFamily(familyId, listener);
    }

    @Override
    public void getFamilyByFamilyIdFromCurrentUser(String familyId, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.getFamilyByFamilyIdFromCurrentUser(familyId, listener);
    }

    @Override
    public void modifyFamilyInfo(String familyId, String familyName, String familyDesc, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.modifyFamilyInfo(familyId, familyName, familyDesc, listener);
    }

    @Override
    public void setDefaultFamily(String familyId, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.setDefaultFamily(familyId, listener);
    }

    @Override
    public void getFamilyList(MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The proxy treats getFamilyList and getFamilyListFromLocal alike, so the local variant
        // also reports 1001 when no delegate is loaded.
        familyManager.getFamilyList(listener);
    }

    @Override
    public void getFamilyListFromLocal(MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.getFamilyListFromLocal(listener);
    }

    @Override
    public void getFamilyMemberList(String familyId, MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.getFamilyMemberList(familyId, listener);
    }

    @Override
    public void searchFamilyByFamilyId(String familyId, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        familyManager.searchFamilyByFamilyId(familyId, listener);
    }

    @Override
    public void searchFamilyByFamilyNumber(String familyNumber, MSmartMapListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Search by family number goes to the same delegate as search by id. The proxy passes the
        // string as is and does not tell the two apart.
        familyManager.searchFamilyByFamilyNumber(familyNumber, listener);
    }

    @Override
    public void getDeviceListByFamilyId(String familyId, MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Device lists for a family are served by the family delegate, so they too need
        // initialize() to have run in a family build.
        familyManager.getDeviceListByFamilyId(familyId, listener);
    }

    @Override
    public void getDeviceListByFamilyIdFromLocal(String familyId, MSmartListListener listener) {
        Util.notNull(listener, "callBack should not be null!");
        if (familyManager == null) {
            LogUtils.e(MSmartFamilyManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The local device list takes the same 1001 path as the remote one when the field is null.
        familyManager.getDeviceListByFamilyIdFromLocal(familyId, listener);
    }
}
