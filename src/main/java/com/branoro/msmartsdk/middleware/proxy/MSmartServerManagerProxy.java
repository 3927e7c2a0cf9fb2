/*
 * Forwards the server calls (service orders, regions, tokens, user profile, uploads and update
 * checks) to one delegate field. initialize() fills that field in either build, and release()
 * empties it. Each call that takes a handler checks it, then either answers onError(1001, message)
 * itself while the field is null or passes every argument through unchanged, leaving success or
 * failure to the delegate. The one call without a handler only logs when no delegate is loaded.
 * Nothing is validated or converted here, so what the arguments mean, their order and whether they
 * may be null are set by the delegate's contract.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.util.Map;

/**
 * Delegates to the user or family server manager implementation, loaded by reflection on login,
 * and reports error 1001 before that.
 */
public class MSmartServerManagerProxy implements MSmartServerManager {

    /**
     * This is the state all calls share. It is null before the first initialize() and after
     * release(), and every call tests it again.
     */
    private MSmartServerManager serverManager;

    /**
     * Chooses the family or user implementation from BuildConfig.isFamilyType; a failed load throws
     * NullPointerException, as in the device proxy.
     */
    public void initialize() {
        // Unlike the coupon and family proxies, this loads a delegate in both builds, so server
        // calls work in a user build once initialize() has run.
        String name = BuildConfig.isFamilyType
                ? "com.branoro.msmartsdk.middleware.server.family.MSmartFamilyServerManagerImpl"
                : "com.branoro.msmartsdk.middleware.server.user.MSmartUserServerManagerImpl";
        // A repeated initialize() swaps in a new delegate. The assignment precedes the null check,
        // so a failed load leaves the field null.
        serverManager = (MSmartServerManager) new ProxyHandler().bind(HelperReflect.getObject(name));
        if (serverManager == null) {
            throw new NullPointerException("reflect MSmartServerManager failed !");
        }
    }

    /**
     * Drops the delegate; calls report 1001 until initialize() runs again.
     */
    public void release() {
        // Only the reference is dropped. Unlike the family proxy, no release call reaches the
        // delegate, so no IRelease cast is needed.
        serverManager = null;
    }

    @Override
    public void addServiceInfo(String token, String store, String point, String type, String user, String orderNO, String content, String mobile, String address, String images, String remark, MSmartMapListener handler) {
        // The handler is checked before the delegate because the 1001 branch reports through it.
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Eleven String fields are forwarded by position, token first and remark last. Because
        // neighbouring fields share a type, the order here must match the interface exactly, or
        // values land in the wrong slot without any compile error.
        serverManager.addServiceInfo(token, store, point, type, user, orderNO, content, mobile, address, images, remark, handler);
    }

    @Override
    public void getServiceItems(String id, MSmartListListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // A list handler answers this call, unlike the map handlers of the service info calls
        // around it.
        serverManager.getServiceItems(id, handler);
    }

    @Override
    public void getServiceInfoList(String token, String page, String size, String status, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Page and size stay Strings from end to end. The proxy neither parses nor bounds them, so
        // any text, even non-numeric text, reaches the delegate as given.
        serverManager.getServiceInfoList(token, page, size, status, handler);
    }

    @Override
    public void getServiceInfoDetail(String token, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        serverManager.getServiceInfoDetail(token, handler);
    }

    @Override
    public void getServiceInfoByPushId(String pushId, String type, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        serverManager.getServiceInfoByPushId(pushId, type, handler);
    }

    @Override
    public void getLeaseRequest(String type, String userId, String sn, Map<String, String> params, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The proxy hands over the caller's own params map reference rather than a copy.
        serverManager.getLeaseRequest(type, userId, sn, params, handler);
    }

    @Override
    public void checkWifiUpdate(String sn, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The serial number is the only input besides the handler, and it is forwarded unchanged.
        serverManager.checkWifiUpdate(sn, handler);
    }

    @Override
    public void applianceUpdateConfirm(String sn, String token, boolean flag, MSmartListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // flag is the only non-String argument and is forwarded with sn and token in the declared
        // order.
        serverManager.applianceUpdateConfirm(sn, token, flag, handler);
    }

    @Override
    public void enableSSIDFormatWithFormartArray(String[] response) {
        // This is the only call with no handler. With no delegate the format array is dropped
        // after a log, and the caller gets no callback about it.
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        serverManager.enableSSIDFormatWithFormartArray(response);
    }

    @Override
    public void getRegions(String parentId, int level, MSmartListListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The int level is passed as is; the proxy sets no range for it.
        serverManager.getRegions(parentId, level, handler);
    }

    @Override
    public void checkElectronicBookByDeviceType(String type, MSmartListListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        serverManager.checkElectronicBookByDeviceType(type, handler);
    }

    @Override
    public void getToken(MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        serverManager.getToken(handler);
    }

    @Override
    public void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> infos, MSmartListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // As with getLeaseRequest, the infos map reaches the delegate as the caller's own
        // reference.
        serverManager.uploadGPSInfoWithDeviceId(deviceId, infos, handler);
    }

    @Override
    public void getGDToken(MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // getToken and getGDToken are separate delegate calls with the same map-handler shape, and
        // the proxy treats them alike.
        serverManager.getGDToken(handler);
    }

    @Override
    public void updatePushToken(String pushToken, MSmartListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The push token is not stored here. An update made before initialize() reaches no
        // delegate, and only the 1001 error reports it.
        serverManager.updatePushToken(pushToken, handler);
    }

    @Override
    public void getCode(String mobileNo, String sign, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // mobileNo and sign are both Strings in that order, so swapping them would still compile.
        serverManager.getCode(mobileNo, sign, handler);
    }

    @Override
    public void modifyUserInfo(String userId, boolean gender, String userName, String address, String birthday, String mobileNo, MSmartListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // gender is a boolean between userId and userName. The remaining four Strings follow as
        // address, birthday, mobileNo and are forwarded in that order.
        serverManager.modifyUserInfo(userId, gender, userName, address, birthday, mobileNo, handler);
    }

    @Override
    public void getDeviceTypePullRefreshBoxList(MSmartListListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The handler is the only input, so with no delegate the 1001 error is the only callback.
        serverManager.getDeviceTypePullRefreshBoxList(handler);
    }

    @Override
    public void loginByMideaWallet(MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The wallet login and the wallet signing call below both answer on a map handler and
        // share the same 1001 path. The proxy keeps no session state for either.
        serverManager.loginByMideaWallet(handler);
    }

    @Override
    public void getProductTypes(String id, MSmartListListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        serverManager.getProductTypes(id, handler);
    }

    @Override
    public void getSignByMideaWallet(String message, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        serverManager.getSignByMideaWallet(message, handler);
    }

    @Override
    public void uploadProductCode(String deviceId, String code, MSmartListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // deviceId comes before code, and both are Strings, so the order must match the interface.
        serverManager.uploadProductCode(deviceId, code, handler);
    }

    @Override
    public void uploadUserAvatar(String filePath, MSmartMapListener handler) {
        Util.notNull(handler, "callBack should not be null!");
        if (serverManager == null) {
            LogUtils.e(MSmartServerManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            handler.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // The file path is passed untouched. The proxy does not check the file, so any failure
        // about it comes from the delegate.
        serverManager.uploadUserAvatar(filePath, handler);
    }
}
