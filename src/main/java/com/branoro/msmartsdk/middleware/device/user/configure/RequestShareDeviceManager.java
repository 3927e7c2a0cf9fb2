/*
 * Asks the server to share a device with another user once the device is seen on the local network
 * and confirmed bound. begShareDevice checks input, stores deviceId, shareUser and callback, and
 * then runCurrentStep drives a state machine on step: FIND_DEVICE_IN_ROUTER listens for broadcasts
 * filtered on DID, GET_DEVICE_BIND_INFO posts a bind-info query, and REQUEST_SHARE_DEVICE posts
 * the share request. Each stage sets step and calls runCurrentStep again from its callback. Every
 * failure goes through notifyFailure, which runs reset before reporting; success calls the
 * callback and then reset. The fields hold a single request, and a new begShareDevice call
 * overwrites them.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;

public class RequestShareDeviceManager
{
    /**
     * Current stage, which runCurrentStep dispatches on; callbacks advance it before re-running.
     */
    RequestShareDeviceStep step;
    /**
     * Number of discovery retries so far; reset sets it back to 0, and so does a successful share.
     */
    int retryCount;
    private String deviceId;
    private String shareUser;
    /**
     * The caller's callback; reset does not clear it, so notifyFailure can still report through it
     * after resetting.
     */
    RequestCallback<Bundle> callback;
    private DeviceRequest deviceRequest = new DeviceRequest();

    /**
     * Discovery listener; the same instance is registered and passed to unregisterListener, so
     * replacing it would leave the old registration active.
     */
    private RequestCallback<Bundle> findDeviceCallback = new RequestCallback() {

        @Override
        public void onError(MSmartError mSmartError) {
            // Unregistered before any retry so the fresh registration in runCurrentStep does not
            // stack on this one.
            BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
            LogUtils.e("RequestShareDeviceManager", "find device failed : " + mSmartError.toString());
            step = RequestShareDeviceStep.FIND_DEVICE_IN_ROUTER;
            // Three failures raise retryCount 0 to 1, 2, 3, each re-running discovery; the fourth
            // failure finds 3 and reports, so discovery runs at most four times.
            if (retryCount >= 3) {
                notifyFailure(mSmartError);
            } else {
                retryCount++;
                LogUtils.i("RequestShareDeviceManager", "retry :" + step + "  times:" + retryCount);
                runCurrentStep();
            }
        }

        @Override
        public void onComplete(Object obj) {
            Bundle data = (Bundle) obj;
            ArrayList devices = (ArrayList) data.getSerializable("result_list");
            // While rounds remain, an empty result list does nothing and the listener stays
            // registered for the next round.
            int remainTimes = data.getInt("remainTimes");
            if (remainTimes > 0) {
                if (devices.size() > 0) {
                    BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                    LogUtils.d("RequestShareDeviceManager", "find device success");
                    step = RequestShareDeviceStep.GET_DEVICE_BIND_INFO;
                    runCurrentStep();
                }
            } else {
                // No rounds are left and no device was found, so error code 4039 is reported.
                BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                LogUtils.e("RequestShareDeviceManager", "find device in router timeout ");
                notifyFailure(new MSmartError(4039));
            }
        }

    };

    /**
     * The callback is checked with Util.notNull first; an empty deviceId or shareUser fails
     * through it with code 4074 and leaves state untouched.
     */
    public void begShareDevice(String deviceId, String shareUser, RequestCallback<Bundle> callback) {
        Util.notNull(callback, "begShareDevice callBack");
        if (TextUtils.isEmpty((CharSequence) deviceId) || TextUtils.isEmpty((CharSequence) shareUser)) {
            LogUtils.e("RequestShareDeviceManager", "begShareDevice failed : " + Code.getCodeMessage(4074));
            Util.callOnFailure(callback, 4074);
            return;
        }
        this.deviceId = deviceId;
        this.shareUser = shareUser;
        this.callback = callback;
        // retryCount is not zeroed here, so it relies on the last reset having done so.
        step = RequestShareDeviceStep.FIND_DEVICE_IN_ROUTER;
        runCurrentStep();
    }

    void runCurrentStep() {
        switch (step) {
            case FIND_DEVICE_IN_ROUTER: {
                LogUtils.i("RequestShareDeviceManager", "start find device");
                BroadcastFilter filter = new BroadcastFilter();
                // Only broadcasts whose DID equals deviceId reach findDeviceCallback.
                filter.addRules("DID", deviceId);
                BroadcastManager.getInstance().registerListenerByPeriod(5, this.findDeviceCallback, filter);
                break;
            }
            case GET_DEVICE_BIND_INFO: {
                AsyncClient.post(Urls.command_appliance_info_bind_get, this.deviceRequest.appliancesInfoGet(deviceId),
                        new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {}.getType()) {

                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
                                ApplianceInfoGetResult result = response.getResult();
                                // A device with no bind cannot be shared, so error code 4076 ends
                                // the flow.
                                if (result.isNotBind()) {
                                    MSmartError mSmartError = new MSmartError(4076);
                                    LogUtils.e("RequestShareDeviceManager", "device info failed : errorCode = " + mSmartError.getErrorCode() + ", errorMsg = " + mSmartError.getErrorMsg());
                                    notifyFailure(mSmartError);
                                } else {
                                    step = RequestShareDeviceStep.REQUEST_SHARE_DEVICE;
                                    runCurrentStep();
                                }
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e("RequestShareDeviceManager", "get device info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                                notifyFailure(error);
                            }
                        });
                break;
            }
            case REQUEST_SHARE_DEVICE: {
                LogUtils.i("RequestShareDeviceManager", "startRequestShareDevice!");
                // The share response is parsed as a plain BaseResult; only success or failure
                // matters.
                AsyncClient.post(Urls.command_appliance_share_beg, this.deviceRequest.begShareDevice(deviceId, shareUser),
                        new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {}.getType()) {

                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                                LogUtils.e("RequestShareDeviceManager", "beg share device  success!");
                                retryCount = 0;
                                // The caller hears of success before reset clears deviceId and
                                // shareUser; reset gets null, so it notifies no one else.
                                if (null != callback)
                                    callback.onComplete(null);
                                reset(null);
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e("RequestShareDeviceManager", "beg share device  failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                                notifyFailure(error);
                            }
                        });
                break;
            }
            // Any other step value does nothing.
            default:
                break;
        }
    }

    /**
     * Reporting waits for reset's callback, so TCP and discovery state are torn down before the
     * caller sees the error; both branches deliver the same error.
     */
    void notifyFailure(final MSmartError error) {
        LogUtils.e("RequestShareDeviceManager", "call on failure : " + error.toString());
        reset(new RequestCallback() {

            @Override
            public void onError(MSmartError mSmartError) {
                Util.callOnFailure(callback, error);
            }

            @Override
            public void onComplete(Object data) {
                LogUtils.e("RequestShareDeviceManager", "call on failure : " + error.toString());
                Util.callOnFailure(callback, error);
            }

        });
    }

    /**
     * Resets the TcpManager singleton and drops the discovery listener, then notifies the given
     * callback while request fields are still set, and only then clears deviceId, shareUser and
     * retryCount.
     */
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d("RequestShareDeviceManager", "start reset");
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
        Util.callOnSuccess(callback, null);
        this.deviceId = null;
        this.shareUser = null;
        this.retryCount = 0;
        LogUtils.d("RequestShareDeviceManager", "clean info");
    }
}
