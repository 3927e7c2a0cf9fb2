/*
 * Forwards each device-manager call to one backing implementation. initialize() picks that
 * implementation by the build flag BuildConfig.isFamilyType: a family or a user implementation,
 * loaded by class name through HelperReflect and wrapped with ProxyHandler.bind. The field
 * deviceManager is the only shared state, so initialize must run before any other call, and
 * release puts the proxy back in its not-ready state. Each interface method tests that field
 * first. Methods with a listener report code 1001 through onError, value-returning ones log and
 * return a fallback ("", false or -1), and void methods without a listener only log. Two
 * configuration methods fill in a default for an empty encryption type, and both bind-by-serial
 * methods reject an empty sn.
 */
package com.branoro.msmartsdk.middleware.proxy;

import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.List;

/**
 * Delegates to the user or family device manager implementation, loaded by reflection,
 * and reports error 1001 when used before initialization.
 */
public class MSmartDeviceManagerProxy implements MSmartDeviceManager {

    /**
     * The one delegate every interface method forwards to. It is null before initialize, after a
     * load that yields null, and after release. Each method tests it before use, so this field
     * alone decides between forwarding a call and taking the not-ready path.
     */
    private MSmartDeviceManager deviceManager;

    /**
     * BuildConfig.isFamilyType is fixed at build time, so a given build always asks for the same
     * class name. Calling this again builds a fresh ProxyHandler and simply replaces the previous
     * delegate; nothing is called on the old one first.
     */
    public void initialize() {
        // The two branches differ only in the class name passed to HelperReflect.getObject. The
        // bound result is cast to the interface, so a non-null object that does not implement
        // MSmartDeviceManager fails right here with ClassCastException, not on a later call.
        if (BuildConfig.isFamilyType) {
            ProxyHandler proxy = new ProxyHandler();
            Object managerImpl = HelperReflect.getObject("com.branoro.msmartsdk.middleware.device.family.MSmartFamilyDeviceManagerImpl");
            deviceManager = (MSmartDeviceManager) proxy.bind(managerImpl);
        } else {
            ProxyHandler proxy = new ProxyHandler();
            Object managerImpl = HelperReflect.getObject("com.branoro.msmartsdk.middleware.device.user.MSmartUserDeviceManagerImpl");
            deviceManager = (MSmartDeviceManager) proxy.bind(managerImpl);
        }
        // The check runs after the assignment, so when the load yields null the field already
        // holds null when the exception leaves. A caller that catches it and carries on gets the
        // 1001 path from every method rather than a second exception.
        if(deviceManager == null) {
            throw new NullPointerException("reflect MSmartDeviceManager failed !");
        }
    }

    /* PREVENT SOME INAPPROPRIATE USAGES*/

    @Override
    public void startScanDeviceInWifi(MSmartListListener callBack) {
        // The listener is checked before the initialization test because the not-ready path below
        // reports through callBack.onError and so needs a non-null listener.
        Util.notNull(callBack, "callBack should not be null!");
        // This is the not-ready path shared by every method that takes a listener. The message for
        // 1001 is logged under the class's simple name, the same code and message go to onError,
        // and the method returns before deviceManager is touched, so nothing is forwarded.
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startScanDeviceInWifi(callBack);
    }

    /**
     * There is no listener here, so before initialize the call can only log and return. The caller
     * gets no signal that the stop request did nothing.
     */
    @Override
    public void stopScanDeviceInWifi() {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopScanDeviceInWifi();
    }

    /**
     * ssid is forwarded as given, null or empty included; only the listener is checked. The
     * overload below adds the autoActivate choice, and this form leaves that choice to the
     * delegate.
     */
    @Override
    public void addDeviceBySSID(String ssid, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.addDeviceBySSID(ssid, callBack);
    }

    /**
     * Uses the same guard as the two-argument overload. WiFiName and autoActivate pass through
     * unchanged, so any checking of the name happens in the delegate.
     */
    @Override
    public void addDeviceBySSID(String WiFiName, boolean autoActivate, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.addDeviceBySSID(WiFiName, autoActivate, callBack);
    }

    /**
     * A stop request with a listener still hears back on the not-ready path: onError receives 1001
     * instead of a stop confirmation.
     */
    @Override
    public void stopAddDeviceBySSID(MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopAddDeviceBySSID(callBack);
    }

    /**
     * Returns "" when not ready, so the returned string alone does not show whether the manager
     * was initialized.
     */
    @Override
    public String getCurrentSSID() {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return deviceManager.getCurrentSSID();
    }

    /**
     * This three-argument form forwards no productCode. The four-argument overload below adds it
     * and shares the same guard.
     */
    @Override
    public void connectAPBySSID(String ssid, String snCode, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.connectAPBySSID(ssid, snCode, callBack);
    }

    /**
     * productCode is forwarded unchecked. Unlike the encryption type in two configuration methods,
     * no default is substituted when it is empty.
     */
    @Override
    public void connectAPBySSID(String ssid, String snCode, String productCode, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.connectAPBySSID(ssid, snCode, productCode, callBack);
    }

    /**
     * Reports through an MSmartListListener. The proxy keeps no record of earlier requests, so
     * each call is forwarded on its own.
     */
    @Override
    public void getWifiList(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getWifiList(callBack);
    }

    /**
     * The proxy does not track whether a scan is already running. Two start calls in a row are
     * both forwarded, and the delegate decides what a second start means.
     */
    @Override
    public void startScanWifiList(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startScanWifiList(callBack);
    }

    /**
     * Like the other listener-less stop calls, the not-ready path only writes a log entry.
     */
    @Override
    public void stopScanWifiList() {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopScanWifiList();
    }

    /**
     * This five-argument overload forwards encryptType exactly as given. Only the six-argument
     * form with productCode fills in a default, so an empty type reaches the delegate from here.
     * notifyCallBack is not checked and is forwarded as received.
     */
    @Override
    public void startConfigureDeviceToDirectAP(String ssid, String password, String encryptType, MSmartMapListener callBack, MSmartStatusNotifyListener notifyCallBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startConfigureDeviceToDirectAP(ssid, password, encryptType, callBack, notifyCallBack);
    }

    /**
     * The initialization guard runs before the defaulting step, so on the not-ready path
     * encryptType is never examined or changed.
     */
    @Override
    public void startConfigureDeviceToDirectAP(String ssid, String password, String encryptType, String productCode, MSmartMapListener callBack, MSmartStatusNotifyListener notifyCallBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // TextUtils.isEmpty is true for both null and "", and both get the bracketed capability
        // string below. A non-empty value such as "[ESS]" passes through unchanged.
        if (TextUtils.isEmpty(encryptType)) {
            encryptType = "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][WPS][ESS]";
        }
        deviceManager.startConfigureDeviceToDirectAP(ssid, password, encryptType, productCode, callBack, notifyCallBack);
    }

    /**
     * Mirrors the guard of the start calls; before initialize the listener gets 1001 in place of
     * any stop result.
     */
    @Override
    public void stopConfigureDeviceToDirectAP(MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopConfigureDeviceToDirectAP(callBack);
    }

    /**
     * false is also the not-ready value, so to the caller an invalid code and an uninitialized
     * manager look the same. cipherText is forwarded untouched.
     */
    @Override
    public boolean isQRCodeValid(String cipherText) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return false;
        }
        return deviceManager.isQRCodeValid(cipherText);
    }

    /**
     * Uses the same false fallback as isQRCodeValid; the test on the ssid happens only in the
     * delegate.
     */
    @Override
    public boolean isDeviceAP(String ssid) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return false;
        }
        return deviceManager.isDeviceAP(ssid);
    }

    /**
     * Returns "" when not ready. cipherText is not checked, so null or empty text is left to the
     * delegate.
     */
    @Override
    public String getSSIDFromQRCode(String cipherText) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return deviceManager.getSSIDFromQRCode(cipherText);
    }

    /**
     * Uses the same "" fallback and unchecked cipherText as getSSIDFromQRCode; only the delegate
     * method called differs.
     */
    @Override
    public String getSNFromQRCode(String cipherText) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return deviceManager.getSNFromQRCode(cipherText);
    }

    /**
     * snCode is forwarded without an emptiness check, unlike sn in the two bind-by-serial methods.
     */
    @Override
    public void activeDeviceByQRCode(String snCode, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.activeDeviceByQRCode(snCode, callBack);
    }

    /**
     * Takes an MSmartMapListener rather than an MSmartListener, so on the not-ready path the 1001
     * error arrives on the map listener's onError.
     */
    @Override
    public void add2GDeviceByQRCode(String snCode, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.add2GDeviceByQRCode(snCode, callBack);
    }

    /**
     * This and the two list getters after it differ only in the delegate method they call. Each
     * sends 1001 to its list listener when not ready.
     */
    @Override
    public void getConfiguredDeviceList(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getConfiguredDeviceList(callBack);
    }

    /**
     * The guard is identical to getConfiguredDeviceList; the call goes to getAllDeviceList on the
     * delegate.
     */
    @Override
    public void getAllDeviceList(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getAllDeviceList(callBack);
    }

    /**
     * Same guard again; the proxy itself reads no local store and always leaves the lookup to the
     * delegate.
     */
    @Override
    public void getAllDeviceListFromLocal(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getAllDeviceListFromLocal(callBack);
    }

    /**
     * Returns "" when not ready, the same fallback used by the other string-returning lookups.
     */
    @Override
    public String getDeviceNameBySSID(String ssid) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return deviceManager.getDeviceNameBySSID(ssid);
    }

    /**
     * ssid is forwarded unchecked; the result arrives only through the map listener.
     */
    @Override
    public void getConfiguredDeviceBySSID(String ssid, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getConfiguredDeviceBySSID(ssid, callBack);
    }

    /**
     * applianceId is forwarded as given, null or empty included. Any checking of it is done in the
     * delegate.
     */
    @Override
    public void deleteDevice(String applianceId, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.deleteDevice(applianceId, callBack);
    }

    /**
     * Uses the same shape as deleteDevice, but with a map listener for the status result.
     */
    @Override
    public void getDeviceOnlineStatus(String applianceId, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getDeviceOnlineStatus(applianceId, callBack);
    }

    /**
     * Neither name nor deviceIcon is checked here. The overload by serial below differs only in
     * the identifier it forwards.
     */
    @Override
    public void modifyDeviceInfo(String deviceId, String name, String deviceIcon, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.modifyDeviceInfo(deviceId, name, deviceIcon, callBack);
    }

    /**
     * Unlike bindUserDeviceBySn, this does not reject an empty sn; the value is passed straight
     * through.
     */
    @Override
    public void modifyDeviceInfoBySn(String sn, String name, String deviceIcon, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.modifyDeviceInfoBySn(sn, name, deviceIcon, callBack);
    }

    /**
     * Uses the same "" fallback as getCurrentSSID; the type is worked out from the ssid only in
     * the delegate.
     */
    @Override
    public String getDeviceTypeFromSSID(String ssid) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return "";
        }
        return deviceManager.getDeviceTypeFromSSID(ssid);
    }

    /**
     * The return type is int, so -1 is the not-ready value here; qrCode is forwarded unchecked.
     */
    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return -1;
        }
        return deviceManager.getConfigureTypeByQRCode(qrCode);
    }

    /**
     * noise and notifyCallBack are forwarded without checks; only callBack is tested for null.
     */
    @Override
    public void startSendSoundWave(String ssid, String snCode, String noise, MSmartMapListener callBack, MSmartStatusNotifyListener notifyCallBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startSendSoundWave(ssid, snCode, noise, callBack, notifyCallBack);
    }

    /**
     * The five-argument form forwards no productCode. The six-argument overload below shares the
     * same guard and adds it.
     */
    @Override
    public void startSendMSC(String ssid, String snCode, String token, String key, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startSendMSC(ssid, snCode, token, key, callBack);
    }

    /**
     * productCode is forwarded unchanged, and no default is substituted when it is empty.
     */
    @Override
    public void startSendMSC(String ssid, String snCode, String token, String key, String productCode, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startSendMSC(ssid, snCode, token, key, productCode, callBack);
    }

    /**
     * There is no listener, so before initialize this only logs. ssid, snCode and token are not
     * checked.
     */
    @Override
    public void startMscPacket(String ssid, String snCode, String token) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        deviceManager.startMscPacket(ssid, snCode, token);
    }

    /**
     * Pairs with startMscPacket; on the not-ready path it too only logs.
     */
    @Override
    public void stopMscPacket() {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopMscPacket();
    }

    /**
     * Unlike stopMscPacket, this stop call has a listener and so reports 1001 when not ready.
     */
    @Override
    public void stopSendMSC(MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopSendMSC(callBack);
    }

    /**
     * identifyMode gets no range check here; any int is forwarded along with ssid and both
     * listeners.
     */
    @Override
    public void identifyByDevice(int identifyMode, String ssid, MSmartMapListener callBack, MSmartStatusNotifyListener notifyCallBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.identifyByDevice(identifyMode, ssid, callBack, notifyCallBack);
    }

    /**
     * applianceId is forwarded unchecked; the result arrives through the map listener.
     */
    @Override
    public void identifyBySDK(String applianceId, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.identifyBySDK(applianceId, callBack);
    }

    /**
     * sn is not checked for empty here, unlike the bind-by-serial methods further down.
     */
    @Override
    public void activeDeviceBySN(String sn, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.activeDeviceBySN(sn, callBack);
    }

    /**
     * The band decision is made entirely in the delegate. When not ready this returns false, the
     * same value as a "not 5 GHz" answer.
     */
    @Override
    public boolean is5GHzBand(int frequency) {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return false;
        }
        return deviceManager.is5GHzBand(frequency);
    }

    /**
     * deviceId is forwarded as given; bind information comes back through the map listener.
     */
    @Override
    public void getDeviceBindInfo(String deviceId, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getDeviceBindInfo(deviceId, callBack);
    }

    /**
     * Takes no identifier, only the list listener, and uses the same guard as the other list
     * methods.
     */
    @Override
    public void getDeviceBindInfoForLife(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getDeviceBindInfoForLife(callBack);
    }

    /**
     * deviceId and loginId go through unchecked; responseShareDevice below answers such a request
     * with an accept flag.
     */
    @Override
    public void requestShareDevice(String deviceId, String loginId, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.requestShareDevice(deviceId, loginId, callBack);
    }

    /**
     * accept is forwarded as is, and the guard matches requestShareDevice.
     */
    @Override
    public void responseShareDevice(String deviceId, String loginId, boolean accept, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.responseShareDevice(deviceId, loginId, accept, callBack);
    }

    /**
     * Binds by deviceId with no emptiness check, unlike the serial-based variant below.
     */
    @Override
    public void bindUserDevice(String deviceId, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.bindUserDevice(deviceId, callBack);
    }

    /**
     * Order matters here: listener check, then initialization, then sn.
     */
    @Override
    public void bindUserDeviceBySn(String sn, String btlAddress, String applianceType, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Because this test comes after the initialization test, an empty sn on an uninitialized
        // proxy still produces onError 1001. Once initialized, a null or "" sn throws
        // IllegalArgumentException at once instead of reaching the listener. btlAddress and
        // applianceType are not checked.
        if (TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("Device sn should not be null");
        }
        deviceManager.bindUserDeviceBySn(sn, btlAddress, applianceType, callBack);
    }

    /**
     * Same order and rules as bindUserDeviceBySn; subType is forwarded as a short with no range
     * check.
     */
    @Override
    public void bindUserDeviceBySnWithSubType(String sn, String btlAddress, String applianceType, short subType, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // Example: with a delegate present and sn "", this throws before the delegate is called;
        // with sn "A1", the call is forwarded together with subType.
        if (TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("Device sn should not be null");
        }
        deviceManager.bindUserDeviceBySnWithSubType(sn, btlAddress, applianceType, subType, callBack);
    }

    /**
     * deviceId and loginId are forwarded unchecked; the guard matches the other sharing calls.
     */
    @Override
    public void shareDevice(String deviceId, String loginId, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.shareDevice(deviceId, loginId, callBack);
    }

    /**
     * The accept flag and both identifiers pass through unchanged.
     */
    @Override
    public void responseOwnerShareDevice(String deviceId, String loginId, boolean accept, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.responseOwnerShareDevice(deviceId, loginId, accept, callBack);
    }

    /**
     * Uses the same guard as shareDevice; the cancellation logic lives entirely in the delegate.
     */
    @Override
    public void cancelShareDevice(String deviceId, String loginId, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.cancelShareDevice(deviceId, loginId, callBack);
    }

    /**
     * deviceIds is forwarded as given, so a null or empty list reaches the delegate; only the
     * listener is checked.
     */
    @Override
    public void getShareUserListByDeviceIds(List<String> deviceIds, MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getShareUserListByDeviceIds(deviceIds, callBack);
    }

    /**
     * Counterpart of bindUserDevice; deviceId is not checked here.
     */
    @Override
    public void unbindUserDevice(String deviceId, MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.unbindUserDevice(deviceId, callBack);
    }

    /**
     * deviceType is forwarded unchecked, and names come back through the list listener.
     */
    @Override
    public void getDeviceTypeName(String deviceType, MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.getDeviceTypeName(deviceType, callBack);
    }

    /**
     * wifiPw, snCode and productCode are forwarded untouched, and notifyCallBack is not checked
     * for null.
     */
    @Override
    public void configureDeviceToWifi(String ssid, String wifiPw, String snCode, String productCode, MSmartMapListener callBack, MSmartStatusNotifyListener notifyCallBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.configureDeviceToWifi(ssid, wifiPw, snCode, productCode, callBack, notifyCallBack);
    }

    /**
     * Has no status listener, unlike configureDeviceToWifi, so the only callback is the map
     * listener.
     */
    @Override
    public void configureMSCDeviceToWifi(String ssid, String wifiPw, String snCode, String productCode, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.configureMSCDeviceToWifi(ssid, wifiPw, snCode, productCode, callBack);
    }

    /**
     * region is forwarded with no check, along with the other four strings and both listeners.
     */
    @Override
    public void configureSoftApDevice(String ssid, String password, String snCode, String region, String productCode, MSmartMapListener callBack, MSmartStatusNotifyListener notifyCallBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.configureSoftApDevice(ssid, password, snCode, region, productCode, callBack, notifyCallBack);
    }

    /**
     * The guard runs first, and only then does the empty encryption type get its default, as in
     * the six-argument direct-AP method.
     */
    @Override
    public void startConfigureDeviceByManualSwitch(String ssid, String password, String encryptType, String productCode, MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        // For null or "" the bracketed capability string is substituted; any other value goes to
        // the delegate unchanged.
        if (TextUtils.isEmpty(encryptType)) {
            encryptType = "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][WPS][ESS]";
        }
        deviceManager.startConfigureDeviceByManualSwitch(ssid, password, encryptType, productCode, callBack);
    }

    /**
     * resume with a listener reports 1001 on the not-ready path, unlike the listener-less stop
     * below.
     */
    @Override
    public void resumeConfigureDeviceByManualSwitch(MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        deviceManager.resumeConfigureDeviceByManualSwitch(callBack);
    }

    /**
     * The not-ready path only logs, so a caller cannot tell that nothing was stopped.
     */
    @Override
    public void stopConfigureDeviceByManualSwitch() {
        if (deviceManager == null) {
            LogUtils.e(MSmartDeviceManagerProxy.class.getSimpleName(), Code.getCodeMessage(1001));
            return;
        }
        deviceManager.stopConfigureDeviceByManualSwitch();
    }

    /**
     * Only clears the reference and calls nothing on the delegate. Afterwards each interface
     * method takes its not-ready path until initialize runs again.
     */
    public void release() {
        deviceManager = null;
    }
}
