/*
 * Adds a device that is already on the router network by driving a step state machine. It waits
 * for a broadcast with a matching SSID, writes a device ID over TCP when needed, reads the A0
 * information, and requests a LAN channel through EventBus under a 12-second alarm. It then
 * inserts the device into the database and hands it to the caller. The step field holds the state:
 * runStep dispatches on it, and each asynchronous callback sets the next step and calls runStep
 * again. retryStep reruns the current step a limited number of times per run, then failConfigure
 * resets and reports. startConfigure must come first, since it registers what reset removes.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.IAddConfiguredDevice;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the state of one configuration run at a time, because every field is per-instance and
 * reset clears them together.
 */
public class AddConfiguredDeviceManager implements IAddConfiguredDevice {
    /**
     * SSID that router broadcasts are filtered and matched on; set by startConfigure and cleared
     * to null by reset.
     */
    private String ssid;
    /**
     * Caller's callback: it receives a Bundle holding the device under "device" on success, or the
     * run's error through Util.callOnFailure; reset does not clear it.
     */
    private RequestCallback<Bundle> configureCallback;
    /**
     * True only from startChannelTimer until reset, so CreateDeviceChannelEvent is ignored while
     * this run is in earlier steps or idle.
     */
    private boolean channelCreating;
    /**
     * One counter for the whole run, not per step; it returns to 0 only on success or reset, so
     * retries spent in different steps add up toward the limit in retryStep.
     */
    private int retryCount;
    /**
     * Same action string is used for the alarm's PendingIntent, the receiver's filter and the
     * alarm cancels; they only match while all three use it.
     */
    private final String timeoutAction = "time_action_create_channel_configured";
    /**
     * Fires when the 12-second channel alarm expires without a matching CreateDeviceChannelEvent
     * having cancelled it.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (timeoutAction.equals(action)) {
                LogUtils.d("AddConfiguredManager", "receive create channel timeout : " + action);
                // The step is set explicitly because after a channel removal the timer is
                // restarted while step is still REMOVE_DEVICE_CHANNEL; without this the retry
                // would remove the channel again instead of recreating it.
                step = AddConfiguredDeviceStep.CHANNEL_IS_CREATE;
                retryStep(new MSmartError(4079));
            }
        }
    };
    /**
     * Device picked from the router broadcast, then updated with the written ID, sub type and
     * protocol, and replaced by the event's device once the channel is created; null after reset.
     */
    DataDevice device;
    /**
     * Current position in the flow; runStep reads it and every callback writes it before calling
     * runStep or retryStep.
     */
    AddConfiguredDeviceStep step;

    @Override
    public void startConfigure(String ssid, boolean isIdentificationSwitchOn, RequestCallback<Bundle> callback) {

    }

    /**
     * Callback must be non-null (Util.notNull). The EventBus registration is guarded because the
     * instance may still be registered from a run that was never reset.
     */
    @Override
    public void startConfigure(String ssid, RequestCallback<Bundle> callback) {
        Util.notNull(callback, "startConfigure callBack");
        LogUtils.i("AddConfiguredManager", "start add configured device:  ssid= " + ssid);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(timeoutAction);
        // The receiver stays registered until reset or a successful channel event unregisters it.
        MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, intentFilter);
        step = AddConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
        this.ssid = ssid;
        this.configureCallback = callback;
        // Cleared so a channel event left over from an earlier run cannot advance this run before
        // it reaches the channel step.
        channelCreating = false;
        runStep();
    }


    // Runs the action belonging to the current step; callbacks advance the step and call back in.
    void runStep() {
        // Cases that start network or event work return at once and continue in a callback;
        // WRITE_DEVICE_ID and INSERT_SQLITE may instead recurse or finish synchronously.
        switch (step) {
            case FIND_DEVICE_IN_ROUTER:
                LogUtils.i("AddConfiguredManager", "start find device in router");
                // Only broadcasts whose SSID rule matches reach routerFindCallback, which checks
                // the SSID again and stops the search once remainTimes drops to 0.
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", ssid);
                BroadcastManager.getInstance().registerListenerByPeriod
                        (10, routerFindCallback, filter);
                return;
            case WRITE_DEVICE_ID:
                LogUtils.i("AddConfiguredManager", "start write deviceID:" + device.toString());
                // The ID is written only when the device's hex ID equals what Util.getDeviceId
                // returns for null inputs; any other ID skips straight to GET_AO_INFORMATION in
                // the same call.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    String sn = device.getSN();
                    DataBodyNetAssignDevIDRequest request = new DataBodyNetAssignDevIDRequest();
                    // New ID is derived from the device's SSID and serial number.
                    request.mDeviceID = Util.getDeviceId(device.getSSID(), sn);
                    request.mDeviceSN = sn;
                    // The header is addressed with the same ID value the device holds in this
                    // branch, protocol 0, sub type 0 and message type 67.
                    DataMessageAppliances message = new DataMessageAppliances(device.getType(),
                            Util.getDeviceId(null, null), (byte) 0, (short) 0, (short) 67);
                    message.mDataBody = request;
                    TcpManager.getInstance().send
                            (device.getIP(),
                                    device.getPort(),
                                    5000, message,
                                    writeDeviceIdCallback);
                } else {
                    LogUtils.d("AddConfiguredManager", "no need to write deviceId : " + device.getHexDeviceId());
                    step = AddConfiguredDeviceStep.GET_AO_INFORMATION;
                    runStep();
                }
                return;
            case GET_AO_INFORMATION:
                LogUtils.i("AddConfiguredManager", "start get a0 information");
                // The A0 request carries the device's current ID, protocol and sub type;
                // getA0Callback overwrites the latter two from the reply.
                DataMessageAppliances informationMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 32);
                informationMessage.mDataBody = new DataBodyDevGetInformationRequest();
                TcpManager.getInstance().send
                        (device.getIP(),
                                device.getPort(),
                                5000,
                                informationMessage, getA0Callback);

                return;
            case CHANNEL_IS_CREATE:
                startChannelTimer();
                return;
            case INSERT_SQLITE:
                LogUtils.i("AddConfiguredManager", "insert device to sql, mDevice.isLanOnline() = " + device.isLanOnline());
                // Family ID comes from shared preferences; if none is stored, the insert still
                // runs with DataFamily.INVALID_FAMILY_ID.
                Long familyId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext()
                        , Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
                DataDevice dataDevice = this.device;
                LogUtils.i("AddConfiguredManager", "insert device : " + dataDevice.toString() + "  familyId" + familyId);
                DBManager.getInstance().getDeviceDB().insertDevice(familyId, dataDevice.getDeviceEntity(), dataDevice.isActivated());
                retryCount = 0;
                if (configureCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", this.device);
                    configureCallback.onComplete(bundle);
                }
                // Clearing this.device afterwards does not affect the object already put in the
                // bundle, so the caller keeps the inserted device.
                reset(null);
                return;
            case REMOVE_DEVICE_CHANNEL:
                // Continues in onEventMainThread(RemoveDeviceChannelSuccessEvent), which restarts
                // channel creation.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                return;
            default:
                return;
        }
    }

    /**
     * On success it stores the ID echoed in the response and moves on. Both error branches restart
     * from the router search; a 4032 error is passed on as 4034 if retries run out.
     */
    private RequestCallback<Bundle> writeDeviceIdCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle result) {
            DataMessageAppliances response = (DataMessageAppliances)
                    (result.getSerializable(Code.BUNDLE_KEY_DATA));
            LogUtils.d("AddConfiguredManager", "write deviceID success : deviceID="
                    + response.mDeviceID + "\nresponse = " + response.toString());
            device.setDeviceId(response.mDeviceID);
            step = AddConfiguredDeviceStep.GET_AO_INFORMATION;
            runStep();

        }

        @Override
        public void onError(MSmartError error) {
            LogUtils.e("AddConfiguredManager", "write deviceId failed : " + error.toString());
            if (error.getErrorCode() == 4032) {
                step = AddConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
                retryStep(new MSmartError(4034));
            } else {
                step = AddConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
                retryStep(error);
            }
        }
    };
    /**
     * Each delivered batch is scanned for the first device whose SSID equals ssid. A batch with no
     * match returns and waits for the next. A batch with remainTimes 0 or less ends the search
     * with error 4039, for example after batches with 3, 2 and 1 brought no match.
     */
    private RequestCallback<Bundle> routerFindCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle result) {
            int remainTimes;
            ArrayList<DataDevice> arrayList
                    = (ArrayList<DataDevice>) result.getSerializable("result_list");
            remainTimes = result.getInt("remainTimes");
            if (remainTimes > 0) {
                for (DataDevice dataDevice : arrayList) {
                    if (dataDevice.getSSID().equals(ssid)) {
                        BroadcastManager.getInstance().unregisterListener(routerFindCallback);
                        device = dataDevice;
                        LogUtils.d("AddConfiguredManager", "find device in router success : " + device.toString());
                        // A nonzero identification timeout fails the run with 4070 instead of
                        // writing the ID.
                        if (device.getIdentificationTimeOut() == 0) {
                            // Configure types 0 and 1 and any other value all lead to
                            // WRITE_DEVICE_ID; other values only add a warning.
                            switch (device.getConfigureType()) {
                                case 0:
                                case 1:
                                    step = AddConfiguredDeviceStep.WRITE_DEVICE_ID;
                                    break;
                                default:
                                    LogUtils.w("AddConfiguredManager", "find device in router : configure type invalid!");
                                    step = AddConfiguredDeviceStep.WRITE_DEVICE_ID;
                            }
                            step = AddConfiguredDeviceStep.WRITE_DEVICE_ID;
                            runStep();
                            return;
                        }
                        LogUtils.e("AddConfiguredManager", "need identification");
                        failConfigure(new MSmartError(4070));
                    }
                }
                return;
            }
            BroadcastManager.getInstance().unregisterListener(routerFindCallback);
            LogUtils.e("AddConfiguredManager", "find device in router timeout ");
            failConfigure(new MSmartError(4039));
            return;


        }

        // Search errors end the run at once, without retries.
        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(routerFindCallback);
            LogUtils.e("AddConfiguredManager", "find device in router failed : " + error.toString());
            failConfigure(error);
        }
    };
    /**
     * A reply body of another type raises ClassCastException and is retried at this step as 4032.
     * Error 4032 itself is treated as no answer: sub type 0 and protocol 1 are filled in and the
     * flow proceeds. Any other error is retried.
     */
    private RequestCallback<Bundle> getA0Callback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle result) {
            DataMessageAppliances response = (DataMessageAppliances) (result.getSerializable(Code.BUNDLE_KEY_DATA));
            LogUtils.d("AddConfiguredManager", "get a0 information success : response = " + response.toString());
            try {
                DataBodyDevGetInformationResponse dataBody = (DataBodyDevGetInformationResponse) (response.mDataBody);
                device.setSubType(dataBody.mDeviceSubType);
                device.setProtocolVersion(response.mDeviceProtocol);
                LogUtils.i("AddConfiguredManager", "get a0 information success");
                step = AddConfiguredDeviceStep.CHANNEL_IS_CREATE;
                runStep();
            } catch (ClassCastException e) {
                LogUtils.e("AddConfiguredManager", "getA0Information failed : " + e.toString());
                step = AddConfiguredDeviceStep.GET_AO_INFORMATION;
                retryStep(new MSmartError(4032));
            }
        }

        @Override
        public void onError(MSmartError error) {
            LogUtils.e("AddConfiguredManager", "get a0 information failed : " + error.toString());
            if (error.getErrorCode() == 4032) {
                LogUtils.w("AddConfiguredManager", "a0 has no response,set value by default(0)");
                device.setSubType((short) 0);
                device.setProtocolVersion((byte) 1);
                LogUtils.i("AddConfiguredManager", "get a0 information success");
                step = AddConfiguredDeviceStep.CHANNEL_IS_CREATE;
                runStep();
            } else {
                LogUtils.e("AddConfiguredManager", "getA0Information failed : " + error.toString());
                step = AddConfiguredDeviceStep.GET_AO_INFORMATION;
                retryStep(error);
            }

        }
    };

    /**
     * Posts the channel request and arms a one-shot RTC_WAKEUP alarm 12000 ms ahead.
     * FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for this action,
     * so only the newest timeout can fire.
     */
    private void startChannelTimer() {
        LogUtils.i("AddConfiguredManager", "create transport channel");
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        LogUtils.d("AddConfiguredManager", "start alarm time : " + timeoutAction);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(timeoutAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 12000L, pendingIntent);
    }

    /**
     * EventBus delivers this on the main thread. It acts only while channelCreating is true and
     * when the event's serial number equals this device's, ignoring case.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (channelCreating) {
            LogUtils.d("AddConfiguredManager", "receive CreateDeviceChannelEvent : " + event.toString());
            boolean isSuccess = event.isSuccess();
            DataDevice device = event.getDataDevice();
            if (this.device.getSN().equalsIgnoreCase(device.getSN())) {
                LogUtils.d("AddConfiguredManager", "cancel alarm time : " + timeoutAction);
                AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(timeoutAction);
                // The alarm is cancelled by an equal intent, so the new PendingIntent built here
                // still matches the armed one.
                am.cancel(PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

                try {
                    // Unregistered only on success; after a failure the receiver must stay
                    // registered so a later timeout of the recreated channel still arrives.
                    // IllegalArgumentException, thrown when the receiver is not registered, is
                    // swallowed.
                    if (isSuccess && timeoutReceiver != null)
                        MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtils.d("AddConfiguredManager", "unregisterReceiver success!");
                }
                if (isSuccess) {
                    step = AddConfiguredDeviceStep.INSERT_SQLITE;
                    this.device = device;
                    runStep();

                } else {
                    // A failed channel is removed first; retryStep then runs REMOVE_DEVICE_CHANNEL
                    // and uses up a retry.
                    step = AddConfiguredDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retryStep(new MSmartError(4079));
                }


            }
        }
    }

    /**
     * Restarts the channel and alarm without changing step, which stays REMOVE_DEVICE_CHANNEL
     * until a channel event or the timeout sets it.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d("AddConfiguredManager", "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        startChannelTimer();
    }

    /**
     * Resets first, then reports the original error whichever way reset ends. The failure reaches
     * the caller from inside reset, after listeners are removed but before ssid and device are
     * cleared.
     */
    private void failConfigure(final MSmartError error) {
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                LogUtils.e("AddConfiguredManager", "call on failure : " + error.toString());
                Util.callOnFailure(configureCallback, error);
            }

            @Override
            public void onError(MSmartError resetError) {
                Util.callOnFailure(configureCallback, error);
            }
        });
    }

    /**
     * Undoes everything startConfigure and the steps set up. It can be called when the receiver is
     * not registered, since the resulting IllegalArgumentException is caught.
     */
    @Override
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d("AddConfiguredManager", "start reset");
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, new Intent(timeoutAction),
                PendingIntent.FLAG_CANCEL_CURRENT));
        try {
            if (timeoutReceiver != null)
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.d("AddConfiguredManager", "unregisterReceiver success!");
        }
        EventBus.getDefault().unregister(this);
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(routerFindCallback);
        // The callback runs before the fields below are cleared.
        Util.callOnSuccess(callback, null);
        this.ssid = null;
        this.device = null;
        channelCreating = false;
        retryCount = 0;
        LogUtils.d("AddConfiguredManager", "clean info");
    }

    /**
     * Reruns the current step while retryCount is below 3. With retryCount at 0, 1 and 2 it
     * retries and increments; at 3 it fails with the given error, which is used only then.
     */
    void retryStep(MSmartError error) {
        if (retryCount >= 3) {
            failConfigure(error);
        } else {
            retryCount++;
            LogUtils.i("AddConfiguredManager", "retry :" + step + "  times:" + retryCount);
            runStep();
        }

    }
}
