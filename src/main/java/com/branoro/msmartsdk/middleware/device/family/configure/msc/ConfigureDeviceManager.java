/*
 * Drives a newly found device through joining a target Wi-Fi network as a chain of asynchronous
 * steps. startConfigure checks that the phone is on the network named by ssid, then runCurrentStep
 * dispatches on the shared step field. Each broadcast or TCP callback either advances step and
 * calls runCurrentStep again, or retries the same or an earlier step. The device found by
 * broadcast is kept in device and filled in by each reply, and every request goes to its IP and
 * port with a 5000 timeout. Progress and the final device go to the caller's onComplete; failures
 * pass through reportFailure, which resets the session before calling onFailure.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;

import java.util.ArrayList;

/**
 * All session state lives in instance fields, so one instance runs one configuration at a time and
 * a new startConfigure overwrites the fields of any run still in progress.
 */
public class ConfigureDeviceManager implements IAddNewDevice {

    private static final String TAG = "ConfigureDeviceManager";

    /**
     * Receives every progress bundle through onComplete and the final error through onFailure;
     * reset leaves this field set, which is what lets reportFailure still deliver the error after
     * resetting.
     */
    private RequestCallback<Bundle> callback;
    private String password;
    private String ssid;
    private String targetSsid;
    private String securityType;

    private String extra = "";


    /**
     * Read by runCurrentStep to choose the request and by reportProgress to number progress from
     * its ordinal, so it must be set before each runCurrentStep call and advanced only after
     * reportProgress.
     */
    ConfigureDeviceStep step;

    /**
     * Becomes true only after the mode-switch reply echoes the requested mode; reportProgress then
     * adds the device to the bundle and resets the session.
     */
    boolean finished;

    /**
     * Replaced by the first broadcast result on discovery, then given its device ID, subtype and
     * protocol version by later replies; reset sets it to null, which the retry guards treat as a
     * stopped session.
     */
    DataDevice device = new DataDevice();


    /**
     * Sent as totalStep; it counts every ConfigureDeviceStep constant, including a step that a run
     * may skip.
     */
    private int totalSteps = ConfigureDeviceStep.values().length;

    /**
     * Failed attempts at the current step, shared by all steps. With the count at 0, 1 and 2 a
     * failure increments it and reruns the step, and the fourth failure sees 3 and reports, so
     * each step gets four attempts.
     */
    int retryCount;

    /**
     * Checked together with a null device before every retry; when true, a failed step is dropped
     * without retrying or reporting.
     */
    boolean cancelled = false;


    /**
     * Checks its inputs and the current connection, then starts at discovery. Each failed
     * precondition reports a code through the callback and returns before any step runs: 4038 for
     * a null password, ssid or targetSsid, 4041 when Wi-Fi is off, and 4088 when there is no
     * connection info or the connected SSID is empty or differs from ssid. The comparison is
     * exact, so ssid must match the form Util.getSSIDFromWifiInfo returns.
     */
    @Override
    public void startConfigure(String ssid, String targetSsid, String password, String wifiSecurityType, String extra, RequestCallback<Bundle> callback) {

        // Checked first because every later outcome, including the precondition failures below, is
        // delivered through this callback.
        Util.notNull(callback, "startConfigure callBack");


        if (password == null || ssid == null || targetSsid == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(callback, 4038);
            return;
        }

        // Stored before the connectivity checks, so a rejected call still leaves ssid set; the
        // SSID comparison below reads this field.
        this.ssid = ssid;

        if (!WifiConnectivityManager.getInstance().isWifiEnabled()) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4041));
            Util.callOnFailure(callback, 4041);

            return;
        }

        WifiInfo info = WifiConnectivityManager.getInstance().getConnectWifiInfo();

        if (info == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4088));
            Util.callOnFailure(callback, 4088);

            return;
        }

        String ssidOrNull = Util.getSSIDFromWifiInfo(info);

        if (TextUtils.isEmpty(ssidOrNull) || !this.ssid.equals(ssidOrNull)) {
            LogUtils.e(TAG, "start configure failed : the current wifi is :" + ssidOrNull);
            Util.callOnFailure(callback, 4088);
            return;
        }

        // Saved only after every check passes, so the step handlers can read targetSsid and
        // password without null checks.
        this.targetSsid = targetSsid;
        this.securityType = wifiSecurityType;
        this.password = password;
        this.extra = extra;

        this.callback = callback;

        step = ConfigureDeviceStep.GET_BASE_INFORMATION;

        finished = false;

        // A fresh non-null device lets the retry guards, which stop on a null device, allow
        // retries while discovery has not yet found anything.
        device = new DataDevice();

        // Returns as soon as the first request is issued; results arrive through callbacks that
        // call runCurrentStep again.
        runCurrentStep();


    }


    /**
     * Issues the request for the current step and never loops itself; callbacks drive the chain by
     * setting step and calling back in. On the main path the order is discovery, device-ID write,
     * information request, Wi-Fi write and mode switch, with the information request skipped when
     * no ID write is needed.
     */
    final void runCurrentStep() {


        switch (step) {
            case GET_BASE_INFORMATION:

                LogUtils.i(TAG, "start get base information");
                // The filter keeps only broadcast replies matching the SSID rule for ssid, the
                // network the phone was confirmed to be on in startConfigure.
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", ssid);
                // Results go to deviceFoundListener, which either advances to WRITE_DEVICE_ID or
                // retries discovery.
                BroadcastManager.getInstance().findDeviceImmediately(deviceFoundListener, filter);
                break;
            case WRITE_DEVICE_ID:

                LogUtils.i(TAG, "start write deviceID:" + device.toString());

                // An ID is written only when the device still carries the ID that Util.getDeviceId
                // returns for null arguments; any other ID is kept and the flow jumps to the Wi-Fi
                // write.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {

                    DataBodyNetAssignDevIDRequest assignRequest = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived by Util.getDeviceId from the discovered device's SSID
                    // and serial number, and the serial is sent along in the request.
                    assignRequest.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    assignRequest.mDeviceSN = device.getSN();

                    // Addressed to the ID the device currently holds, from Util.getDeviceId(null,
                    // null), with protocol version and subtype 0 because neither is known yet.
                    DataMessageAppliances assignMessage = new DataMessageAppliances(device.getType(), Util.getDeviceId(null, null), (byte) 0, (short) 0, (short) 67);
                    assignMessage.mDataBody = assignRequest;

                    TcpManager.getInstance().send(device.getIP(), device.getPort(), 5000, assignMessage, new RequestCallback<Bundle>() {
                        @Override
                        public final void onComplete(Bundle result) {

                            DataMessageAppliances configureDIDResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);

                            LogUtils.d(TAG, "write deviceID success : devsiceID=" + configureDIDResponse.mDeviceID + "\nresponse = " + configureDIDResponse.toString());

                            // The ID from the device's reply is stored, so later requests address
                            // the device by the ID it confirmed.
                            device.setDeviceId(configureDIDResponse.mDeviceID);

                            // Reported before step advances, so the progress bundle names the step
                            // just completed.
                            reportProgress();

                            step = ConfigureDeviceStep.GET_AO_INFORMATION;

                            runCurrentStep();


                        }

                        @Override
                        public final void onError(MSmartError error) {

                            LogUtils.e(TAG, "write deviceId failed : " + error.toString());


                            // Every failure here sets step back to GET_BASE_INFORMATION, so a
                            // retry rediscovers the device before writing the ID again. Code 4032
                            // is reported as 4034 once retries run out, and other codes are
                            // reported as received.
                            if (error.getErrorCode() == 4032) {
                                step = ConfigureDeviceStep.GET_BASE_INFORMATION;

                                MSmartError mSmartError = new MSmartError(4034);

                                // Once reset has set device to null, or cancelled is set, a late
                                // error is dropped without retrying or reporting; the same guard
                                // precedes every retry below.
                                if (cancelled || device == null) {
                                    LogUtils.w(TAG, "task is cancelled,no need to retry");
                                    return;
                                }


                                if (retryCount >= 3) {

                                    reportFailure(mSmartError);
                                } else {
                                    retryCount++;

                                    LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                    runCurrentStep();
                                }


                            } else {
                                step = ConfigureDeviceStep.GET_BASE_INFORMATION;

                                if (cancelled || device == null) {
                                    LogUtils.w(TAG, "task is cancelled,no need to retry");
                                    return;
                                }

                                if (retryCount >= 3) {

                                    reportFailure(error);
                                } else {
                                    retryCount++;

                                    LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                    runCurrentStep();
                                }

                            }
                        }

                    });

                } else {

                    // Skipping the write also skips GET_AO_INFORMATION, so subtype and protocol
                    // version keep whatever discovery supplied.
                    LogUtils.d(TAG, "no need to write deviceId : " + device.getHexDeviceId());

                    reportProgress();

                    this.step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;

                    runCurrentStep();


                }

                break;
            case GET_AO_INFORMATION:

                LogUtils.i(TAG, "start get a0 information");


                // Addressed with the ID, protocol version and subtype known so far; the reply
                // fills in the last two.
                DataMessageAppliances a0Message = new DataMessageAppliances(device.getType(), device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 32);
                a0Message.mDataBody = new DataBodyDevGetInformationRequest();

                TcpManager.getInstance().send(device.getIP(), device.getPort(), 5000, a0Message, new RequestCallback<Bundle>() {
                    @Override
                    public final void onComplete(Bundle result) {


                        DataMessageAppliances configureA0Response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);

                        LogUtils.d(TAG, "get a0 information success : response = " + configureA0Response.toString());

                        try {
                            // A reply whose body is not an information response throws here and
                            // counts as a failed attempt at this step, retried and finally
                            // reported as 4032.
                            DataBodyDevGetInformationResponse response = (DataBodyDevGetInformationResponse) configureA0Response.mDataBody;
                            device.setSubType(response.mDeviceSubType);
                            // The protocol version is taken from the reply's message header, not
                            // from its body.
                            device.setProtocolVersion(configureA0Response.mDeviceProtocol);
                            reportProgress();

                            step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;

                            runCurrentStep();

                        } catch (ClassCastException e) {
                            LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                            step = ConfigureDeviceStep.GET_AO_INFORMATION;

                            MSmartError unknownError = new MSmartError(4032);

                            if (cancelled || device == null) {
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            }

                            if (retryCount >= 3) {

                                reportFailure(unknownError);
                            } else {
                                retryCount++;

                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                runCurrentStep();
                            }


                        }

                    }

                    @Override
                    public final void onError(MSmartError error) {
                        LogUtils.e(TAG, "get a0 information failed : " + error.toString());


                        // Code 4032 is not retried at this step: subtype and protocol version fall
                        // back to 0 and the flow moves on. Any other error retries the information
                        // request.
                        if (error.getErrorCode() == 4032) {
                            //device has no response ,give a default information
                            LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                            device.setSubType((short) 0);
                            device.setProtocolVersion((byte) 0);

                            reportProgress();

                            step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;

                            runCurrentStep();

                        } else {
                            step = ConfigureDeviceStep.GET_AO_INFORMATION;

                            if (cancelled || device == null) {
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            }

                            if (retryCount >= 3) {

                                reportFailure(error);
                            } else {
                                retryCount++;

                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                runCurrentStep();
                            }
                        }
                    }
                });

                break;
            case WRITE_WIFI_CONFIGURE:

                LogUtils.i(TAG, "start write wifi configure");


                DataMessageAppliances wifiMessage = new DataMessageAppliances(device.getType(), device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 104);
                DataBodyNetConfigWifiRequest wifiRequest = new DataBodyNetConfigWifiRequest();
                // The security type string is mapped through
                // WifiSecurityType.getScanResultSecurity and sent as that enum's ordinal, so
                // reordering the enum changes the byte that is sent.
                wifiRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(securityType).ordinal();
                // The SSID length counts bytes in the platform default charset, while the password
                // length below counts UTF-16 chars. Both are narrowed to a byte, so a length of
                // 200 is sent as -56.
                wifiRequest.ssidLenght = (byte) this.targetSsid.getBytes().length;
                wifiRequest.ssidContent = this.targetSsid;
                wifiRequest.passwordLenght = (byte) this.password.length();
                wifiRequest.passwordContent = this.password;
                wifiMessage.mDataBody = wifiRequest;

                TcpManager.getInstance().send(device.getIP(), device.getPort(), 5000, wifiMessage, new RequestCallback<Bundle>() {
                    @Override
                    public final void onComplete(Bundle result) {
                        DataMessageAppliances configureWIFIResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);


                        LogUtils.d(TAG, "write wifi configure success : response = " + configureWIFIResponse.toString());


                        DataBodyNetConfigWifiResponse response = (DataBodyNetConfigWifiResponse) configureWIFIResponse.mDataBody;


                        // Only result 0 advances; any other result fails at once as 4036 without
                        // using the retry budget.
                        if (response.result == 0) {
                            reportProgress();

                            step = ConfigureDeviceStep.SWIFT_AP_TO_STA;

                            runCurrentStep();
                        } else {
                            LogUtils.e(TAG, "write wifi configure failed : result = " + response.result);


                            reportFailure(new MSmartError(4036));
                        }

                    }

                    @Override
                    public final void onError(MSmartError error) {
                        LogUtils.e(TAG, "write wifi configure failed ：" + error.toString());

                        // Both branches retry this same step; they differ only in the code
                        // reported after the fourth failure, 4035 for 4032 and the original code
                        // otherwise.
                        if (error.getErrorCode() == 4032) {

                            step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;

                            MSmartError mSmartError = new MSmartError(4035);

                            if (cancelled || device == null) {
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            }

                            if (retryCount >= 3) {

                                reportFailure(mSmartError);
                            } else {
                                retryCount++;

                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                runCurrentStep();
                            }


                        } else {
                            step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;

                            if (cancelled || device == null) {
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            }

                            if (retryCount >= 3) {

                                reportFailure(error);
                            } else {
                                retryCount++;

                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                runCurrentStep();
                            }
                        }
                    }
                });

                break;
            case SWIFT_AP_TO_STA:


                // The switch request asks for mode 2, and the reply must echo mode 0x02 for the
                // run to finish; any other mode fails at once as 4037 without retry.
                LogUtils.i(TAG, "start swift ap to sta");

                /**
                 * success:tcp连接关闭,配置模式先切为staMode
                 */

                DataMessageAppliances switchMessage = new DataMessageAppliances(device.getType(), device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 129);
                DataBodyNetSwitchWifiModeRequest switchRequest = new DataBodyNetSwitchWifiModeRequest();
                switchRequest.mode = 2;
                switchMessage.mDataBody = switchRequest;

                TcpManager.getInstance().send(device.getIP(), device.getPort(), 5000, switchMessage, new RequestCallback<Bundle>() {
                    @Override
                    public final void onComplete(Bundle result) {


                        DataMessageAppliances configureSwitchWifiModeResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);


                        LogUtils.d(TAG, "swift ap to sta success : response = " + configureSwitchWifiModeResponse.toString());


                        DataBodyNetSwitchWifiModeResponse mDataBodyNetSwitchWifiMode = (DataBodyNetSwitchWifiModeResponse) configureSwitchWifiModeResponse.mDataBody;

                        if (mDataBodyNetSwitchWifiMode.mode == 0x02) {
                            // The first report has finished still false and numbers this step.
                            // After the TCP connection is reset, the second report has finished
                            // true, adds device to the bundle and makes reportProgress call reset.
                            reportProgress();

                            TcpManager.getInstance().reset(null);

                            finished = true;

                            reportProgress();

                        } else {
                            LogUtils.e(TAG, "swift ap to sta  : mode = " + mDataBodyNetSwitchWifiMode.mode);

                            reportFailure(new MSmartError(4037));
                        }

                    }

                    @Override
                    public final void onError(MSmartError error) {

                        LogUtils.e(TAG, "swift ap to sta failed");


                        // Both error branches retry this step; after the fourth failure 4032 is
                        // reported as 4037 and other codes as received.
                        if (error.getErrorCode() == 4032) {

                            step = ConfigureDeviceStep.SWIFT_AP_TO_STA;

                            MSmartError mSmartError = new MSmartError(4037);

                            if (cancelled || device == null) {
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            }

                            if (retryCount >= 3) {

                                reportFailure(mSmartError);
                            } else {
                                retryCount++;

                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                runCurrentStep();
                            }


                        } else {
                            step = ConfigureDeviceStep.SWIFT_AP_TO_STA;

                            if (cancelled || device == null) {
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            }

                            if (retryCount >= 3) {

                                reportFailure(error);
                            } else {
                                retryCount++;

                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                                runCurrentStep();
                            }
                        }
                    }
                });

                break;
            default:
                break;
        }
    }


    /**
     * One listener object serves every discovery attempt, and BroadcastManager.unregisterListener
     * is given this same object here and in reset.
     */
    private RequestCallback<Bundle> deviceFoundListener = new RequestCallback<Bundle>() {
        @Override
        public final void onComplete(Bundle result) {
            // The "result_list" entry is cast unchecked to a list of DataDevice, and only the
            // first entry is used, so with several matches the first in that list is configured.
            ArrayList<DataDevice> ds = (ArrayList<DataDevice>) result.getSerializable("result_list");

            // An empty list counts as a failed discovery: the listener is not unregistered, the
            // step is retried, and 4033 is reported after the fourth empty result.
            if (ds.size() > 0) {

                device = ds.get(0);

                BroadcastManager.getInstance().unregisterListener(deviceFoundListener);

                LogUtils.d(TAG, "getBaseInformation success");

                reportProgress();

                step = ConfigureDeviceStep.WRITE_DEVICE_ID;

                runCurrentStep();


            } else {
                step = ConfigureDeviceStep.GET_BASE_INFORMATION;

                MSmartError mSmartError = new MSmartError(4033);

                if (cancelled || device == null) {
                    LogUtils.w(TAG, "task is cancelled,no need to retry");
                    return;
                }

                if (retryCount >= 3) {

                    reportFailure(mSmartError);
                } else {
                    retryCount++;

                    LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                    runCurrentStep();
                }

            }
        }

        @Override
        public final void onError(MSmartError error) {


            BroadcastManager.getInstance().unregisterListener(deviceFoundListener);

            LogUtils.e(TAG, "get base information failed : " + error.toString());

            step = ConfigureDeviceStep.GET_BASE_INFORMATION;

            if (cancelled || device == null) {
                LogUtils.w(TAG, "task is cancelled,no need to retry");
                return;
            }

            if (retryCount >= 3) {

                reportFailure(error);
            } else {
                retryCount++;

                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);

                runCurrentStep();
            }


        }
    };


    /**
     * Every success clears retryCount, so each step starts with its own budget of three retries.
     * currentStep is the ordinal plus one of the step not yet advanced, which is the one just
     * completed, and the mode-switch step reports twice with the same number. Because onComplete
     * carries both progress and the result, callers must read isFinished to tell them apart.
     */
    final void reportProgress() {
        retryCount = 0;

        if (callback != null) {

            Bundle bundle = new Bundle();

            bundle.putInt("totalStep", totalSteps);
            bundle.putInt("currentStep", step.ordinal() + 1);
            bundle.putString("currentStepDescription", step.toString());

            bundle.putBoolean("isFinished", finished);

            if (finished) {
                // The device is added only once finished; the reset that follows sets the field to
                // null but does not touch the object already put in the bundle.
                bundle.putSerializable("device", device);
            }

            callback.onComplete(bundle);
        }

        // The reset runs after the caller has handled the final bundle, so code in that callback
        // still sees the session fields set.
        if (finished) {
            reset(null);
        }

    }


    /**
     * Resets first and then reports the original error whether reset succeeds or fails, so the
     * caller gets this error rather than any reset error.
     */
    final void reportFailure(final MSmartError error) {
        LogUtils.e(TAG, "call on failure : " + error.toString());

        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // callback here is the outer field, not reset's parameter; reset never clears that
                // field, so the failure can still be delivered.
                Util.callOnFailure(callback, error);
            }

            @Override
            public void onError(MSmartError resetError) {
                Util.callOnFailure(callback, error);
            }
        });


    }

    /**
     * Clears the session so that late callbacks find device null and stop retrying. step, extra
     * and the callback field are kept, and the parameter here shadows that field. The TCP
     * connection and the discovery listener are then reset, and the given callback is told of
     * success.
     */
    @Override
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d(TAG, "start reset");


        this.ssid = null;
        this.password = null;
        this.targetSsid = null;
        this.securityType = null;

        this.retryCount = 0;
        // The retry guards test for this null to drop errors that arrive after the session has
        // ended.
        this.device = null;

        this.finished = false;

        this.cancelled = false;


        LogUtils.d(TAG, "clean info");


        TcpManager.getInstance().reset(null);

        BroadcastManager.getInstance().unregisterListener(deviceFoundListener);

        Util.callOnSuccess(callback, null);
    }
}
