/*
 * Moves a new appliance onto the user's Wi-Fi router, one asynchronous step at a time, from the
 * phone side. startConfigure stores the hotspot and router credentials and the caller's callback.
 * runCurrentStep then dispatches on the step field. Each step's completion callback reports
 * progress, sets the next step and calls runCurrentStep again, so step is the single cursor shared
 * by every callback, the timeout receiver and the event handlers. Failures go through retryOrFail,
 * which reruns the current or an earlier step up to three times before failConfigure tears
 * everything down through reset and reports the error.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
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
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.middleware.device.AddNewDeviceStep;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance holds one setup run at a time; all run state lives in its fields and is cleared by
 * clearState after reset.
 */
public class AddNewDeviceManager implements IAddNewDevice {

  /**
   * Replaced wholesale, first by the first broadcast match in baseInfoCallback and then by the
   * event's device once the channel is created. It is null after clearState, which retryOrFail
   * treats as a stopped run.
   */
  DataDevice device = new DataDevice();
  /**
   * Cursor read by runCurrentStep. Callbacks set it before calling runCurrentStep or retryOrFail,
   * and on some failures set it back to an earlier step so that the retry redoes that step.
   */
  AddNewDeviceStep step;
  /**
   * Starts as the caller's value and is overwritten by the capabilities reported when the router
   * is first joined. It is later mapped to the encryption mode sent to the device.
   */
  String routerCapabilities;
  /**
   * 当前任务是否结束
   */
  private boolean finished;
  /**
   * 重试次数
   */
  private int retryCount;
  /**
   * 设备热点名
   */
  private String mideaApSsid;
  /**
   * 路由器热点账号
   */
  private String routerSsid;
  /**
   * 路由器热点密码
   */
  private String routerPassword;
  private RequestCallback<Bundle> callback;
  /**
   * 上次开始调用的时间
   */
  private Long startTime;
  /**
   * Start time of the current step. Each case logs the previous step's elapsed time against it,
   * then restamps it.
   */
  private Long stepStartTime;
  /**
   * 当前是否正在创建通道
   */
  private boolean channelCreating;
  /**
   * Shared by the alarm intent, the receiver's filter and the cancel in the channel event handler.
   * The cancel only matches the armed alarm because all three use this action with request code 0.
   */
  private final String createChannelAction = "time_action_create_channel_new";
  /**
   * 表示当前任务是否被cancel
   */
  private boolean cancelled;
  private String extraInfo="";
  /**
   * Reported to the caller as totalStep, so it counts every enum constant, REMOVE_DEVICE_CHANNEL
   * included.
   */
  private int stepCount = AddNewDeviceStep.values().length;

  /**
   * Rejects a null hotspot SSID, router SSID or password with code 4038 before anything is
   * registered. routerCapabilities and extraInfo may be null, and an empty password passes the
   * check.
   */
  @Override
  public void startConfigure(String mideaApSsid, String routerSsid, String routerPassword,String routerCapabilities,String extraInfo,
      RequestCallback<Bundle> callback) {
    Util.notNull(callback,"startConfigure callBack");
    if (routerPassword == null || mideaApSsid == null || routerSsid == null) {
      LogUtils.e("AddNewDeviceManager", "start configure failed : " + Code.getCodeMessage(4038));
      Util.callOnFailure(callback, 4038);
      return;
    }
    // The guard is needed because EventBus throws when the same subscriber registers twice; reset
    // unregisters it again.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // The receiver must be registered before the first step runs, since createTransportChannel
    // later arms an alarm whose broadcast only this receiver handles.
    IntentFilter filter = new IntentFilter();
    filter.addAction(createChannelAction);
    MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, filter);

    this.mideaApSsid = mideaApSsid;
    this.routerSsid = routerSsid;
    this.routerPassword = routerPassword;
    this.routerCapabilities = routerCapabilities;
    this.extraInfo=extraInfo;
    this.callback = callback;
    // Every run starts from the first step with a fresh device record and cleared flags;
    // retryCount and cancelled are not touched here.
    this.step = AddNewDeviceStep.ENABLE_WIFI;
    this.device = new DataDevice();
    this.finished = false;
    this.channelCreating = false;
    // The run start and the first step start share one timestamp, so the total logged at
    // INSERT_SQLITE covers the whole run.
    this.stepStartTime = System.currentTimeMillis();
    this.startTime = this.stepStartTime;
    // Returns as soon as the first asynchronous request is issued; all later progress arrives
    // through the callbacks.
    runCurrentStep();
  }

  /**
   * Reports whether the SstInitFactory status call succeeded for the device's SN. Both callers
   * ignore the result, so a failure here only prints a stack trace and never stops the run.
   */
  private boolean updateDeviceStatus(int status) {
    boolean result;
    try {
      SstInitFactory.INSTANCE.setDeviceStatusBySn(device.getSN(), status);
      result = true;
    } catch (SstException e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * Logs the milliseconds since startTime; for example, a step stamped at 1000 and logged at 3500
   * prints 2500.
   */
  private static void logStepDuration(String currentStep, Long startTime) {
    LogUtils.w("AddNewDeviceManager", currentStep+"完成： "+"\n"+"耗时：" + String.valueOf(System.currentTimeMillis() - startTime));
  }

  /**
   * Each case starts one asynchronous action and returns, and its callback advances step and calls
   * back into this method. The method is therefore entered once per step and once per retry. On
   * entry, each case logs the duration of the step before it.
   */
  void runCurrentStep() {

    switch (step) {

      case ENABLE_WIFI: {
        LogUtils.i("AddNewDeviceManager", "start connect enable wifi");
        // A failure to enable Wi-Fi is never retried; it goes straight to failConfigure.
        WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback() {
          @Override
          public void onComplete(Object result) {
            LogUtils.d("AddNewDeviceManager", "enable wifi success");
            notifyProgress();
            step = AddNewDeviceStep.FIND_ROUTER_AP;
            runCurrentStep();
          }

          @Override
          public void onError(MSmartError error) {
            LogUtils.e("AddNewDeviceManager", "enable wifi failed :" + error.toString());
            failConfigure(error);
          }
        });
      }
      break;
      case FIND_ROUTER_AP: {
        logStepDuration(AddNewDeviceStep.ENABLE_WIFI.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();

        LogUtils.i("AddNewDeviceManager", "start find router ap");
        WifiConnectivityManager.getInstance()
            .connect(routerSsid, routerPassword, routerCapabilities, false, new RequestCallback<Bundle>() {
              @Override
              public void onComplete(Bundle result) {
                String ssid=result.getString("ssid");
                String capabilities=result.getString("capabilities");
                LogUtils.d("AddNewDeviceManager",
                    "connect router ap success : ssid = " + ssid+", capabilities = "+capabilities);
                routerCapabilities=capabilities;
                notifyProgress();
                step = AddNewDeviceStep.CONNECT_MIDEA_AP;
                runCurrentStep();
              }

              @Override
              public void onError(MSmartError error) {
                LogUtils.e("AddNewDeviceManager", "connect acme ap failed :" + error.toString());
                failConfigure(error);
              }
            });
      }
      break;
      case CONNECT_MIDEA_AP: {
        logStepDuration(AddNewDeviceStep.FIND_ROUTER_AP.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();

        if (mideaApSsid != null) {
          LogUtils.i("AddNewDeviceManager", "start connect acme ap:" + mideaApSsid);
        }
        // Joins the device's own hotspot with a fixed password and capability string instead of
        // the router credentials. As with the router join, a failure ends the run without retries.
        WifiConnectivityManager.getInstance()
            .connect(mideaApSsid, "12345678", "[WPA2-PSK-CCMP][ESS]", true, new RequestCallback<Bundle>() {
              @Override
              public void onComplete(Bundle result) {
                String ssid = result.getString("ssid");
                LogUtils.d("AddNewDeviceManager", "connect acme ap success : " + ssid);
                notifyProgress();
                step = AddNewDeviceStep.GET_BASE_INFORMATION;
                runCurrentStep();
              }

              @Override
              public void onError(MSmartError error) {
                LogUtils.e("AddNewDeviceManager", "connect acme ap failed :" + error.toString());
                failConfigure(error);
              }
            });
      }
      break;
      case GET_BASE_INFORMATION: {
        logStepDuration(AddNewDeviceStep.CONNECT_MIDEA_AP.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();

        LogUtils.i("AddNewDeviceManager", "start get base information");
        // The broadcast search is narrowed to the hotspot SSID, so only the appliance whose
        // hotspot the phone just joined should answer; baseInfoCallback handles the reply.
        BroadcastFilter filter = new BroadcastFilter();
        filter.addRules("SSID", mideaApSsid);
        BroadcastManager.getInstance().findDeviceImmediately(baseInfoCallback, filter);
      }
      break;

      case WRITE_DEVICE_ID: {
        logStepDuration(AddNewDeviceStep.GET_BASE_INFORMATION.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();

        // Status 0 is set before talking to the device over TCP and status 1 before rejoining the
        // router; neither result is checked.
        updateDeviceStatus(0);
        LogUtils.i("AddNewDeviceManager", "start write deviceID:" + device.toString());
        // A new ID is written only when the device reports the same value that Util.getDeviceId
        // returns for null inputs. Any other ID is kept, and the step is reported as done without
        // sending a request.
        if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
          TcpManager tcpManager = TcpManager.getInstance();
          String ip = device.getIP();
          int port = device.getPort();
          byte type = device.getType();
          String ssid = device.getSSID();
          String sn = device.getSN();
          DataBodyNetAssignDevIDRequest requestBody = new DataBodyNetAssignDevIDRequest();
          // The new ID is derived from the device's SSID and SN. The message header still
          // addresses the device by the null-input ID it currently holds.
          requestBody.mDeviceID = Util.getDeviceId(ssid, sn);
          requestBody.mDeviceSN = sn;
          DataMessageAppliances request = new DataMessageAppliances(type, Util.getDeviceId(null, null),
              (byte) 0,
              (short) 0,
              (short) 67);
          request.mDataBody = requestBody;
          tcpManager.send(ip, port, 5000, request, new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle result) {
              DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
              LogUtils.d("AddNewDeviceManager",
                  "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
              device.setDeviceId(response.mDeviceID);
              notifyProgress();
              step = AddNewDeviceStep.GET_AO_INFORMATION;
              runCurrentStep();
            }

            @Override
            public void onError(MSmartError error) {
              LogUtils.e("AddNewDeviceManager", "write deviceId failed : " + error.toString());
              // Both branches send the run back to GET_BASE_INFORMATION, so a retry rediscovers
              // the device before writing again. Code 4032 is only relabelled as 4034 for the
              // caller.
              if (error.getErrorCode() == 4032) {
                step = AddNewDeviceStep.GET_BASE_INFORMATION;
                retryOrFail(new MSmartError(4034));
              } else {
                step = AddNewDeviceStep.GET_BASE_INFORMATION;
                retryOrFail(error);
              }
            }
          });
        } else {
          LogUtils.d("AddNewDeviceManager", "no need to write deviceId : " + device.getHexDeviceId());
          notifyProgress();
          step = AddNewDeviceStep.GET_AO_INFORMATION;
          runCurrentStep();
        }

      }
      break;

      case GET_AO_INFORMATION: {
        logStepDuration(AddNewDeviceStep.WRITE_DEVICE_ID.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();

        LogUtils.i("AddNewDeviceManager", "start get a0 information");
        TcpManager tcpManager = TcpManager.getInstance();
        String ip = device.getIP();
        int port = device.getPort();

        // From here on every request is addressed with the device's current ID, type, protocol
        // version and subtype, so the values set in this step feed the later headers.
        DataMessageAppliances request = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
            device.getProtocolVersion(), device.getSubType(), (short) 32);
        request.mDataBody = new DataBodyDevGetInformationRequest();
        tcpManager.send(ip, port, 5000, request, new RequestCallback<Bundle>() {
          @Override
          public void onComplete(Bundle result) {
            DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
            LogUtils.d("AddNewDeviceManager", "get a0 information success : response = " + response.toString());
            try {
              // A reply whose body is not an information response is retried on this same step as
              // 4032.
              DataBodyDevGetInformationResponse body = (DataBodyDevGetInformationResponse) response.mDataBody;
              device.setSubType(body.mDeviceSubType);
              device.setProtocolVersion(response.mDeviceProtocol);
              notifyProgress();
              step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
              runCurrentStep();
            } catch (ClassCastException e) {
              LogUtils.e("AddNewDeviceManager", "getA0Information failed : " + e.toString());
              step = AddNewDeviceStep.GET_AO_INFORMATION;
              retryOrFail(new MSmartError(4032));
            }
          }

          @Override
          public void onError(MSmartError error) {
            LogUtils.e("AddNewDeviceManager", "get a0 information failed : " + error.toString());
            // Code 4032 is not fatal here: subtype and protocol version default to 0 and the run
            // continues to the Wi-Fi write. Any other error retries this step.
            if (error.getErrorCode() == 4032) {
              LogUtils.w("AddNewDeviceManager", "a0 has no response,set value by default(0)");
              device.setSubType((short) 0);
              device.setProtocolVersion((byte) 0);
              notifyProgress();
              step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
              runCurrentStep();
            } else {
              step = AddNewDeviceStep.GET_AO_INFORMATION;
              retryOrFail(error);
            }

          }
        });
      }
      break;
      case WRITE_WIFI_CONFIGURE: {
        logStepDuration(AddNewDeviceStep.GET_AO_INFORMATION.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();

        LogUtils.i("AddNewDeviceManager", "start write wifi configure");
        TcpManager tcpManager = TcpManager.getInstance();
        String ip = device.getIP();
        int port = device.getPort();
        DataMessageAppliances request = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
            device.getProtocolVersion(), device.getSubType(), (short) 104);
        DataBodyNetConfigWifiRequest requestBody = new DataBodyNetConfigWifiRequest();
        // The router capabilities are mapped to a WifiSecurityType and its ordinal is sent, so the
        // order of that enum's constants is part of the message.
        requestBody.encryptMode = (byte)WifiSecurityType.getScanResultSecurity(routerCapabilities).ordinal();
        requestBody.ssidLenght = (byte) (routerSsid.getBytes().length);
        requestBody.ssidContent = routerSsid;
        requestBody.passwordLenght = (byte) routerPassword.length();
        requestBody.passwordContent = routerPassword;
        request.mDataBody = requestBody;
        tcpManager.send(ip, port, 5000, request, new RequestCallback<Bundle>() {
          @Override
          public void onComplete(Bundle result) {
            DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
            LogUtils.d("AddNewDeviceManager", "write wifi configure success : response = " + response.toString());
            DataBodyNetConfigWifiResponse body = (DataBodyNetConfigWifiResponse) response.mDataBody;
            // A non-zero result in a delivered reply fails the run at once with 4036 instead of
            // retrying.
            if (body.result == 0) {
              notifyProgress();
              step = AddNewDeviceStep.SWIFT_AP_TO_STA;
              runCurrentStep();
            } else {
              LogUtils.e("AddNewDeviceManager", "write wifi configure failed : result = " + (int) body.result);
              failConfigure(new MSmartError(4036));
            }
          }

          @Override
          public void onError(MSmartError error) {
            LogUtils.e("AddNewDeviceManager", "write wifi configure failed ："+error.toString());
            if (error.getErrorCode() == 4032) {
              step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
              retryOrFail(new MSmartError(4035));
            } else {
              step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
              retryOrFail(error);
            }

          }
        });
      }
      break;
      case SWIFT_AP_TO_STA: {
        logStepDuration(AddNewDeviceStep.WRITE_WIFI_CONFIGURE.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();
        LogUtils.i("AddNewDeviceManager", "start swift ap to sta");
        TcpManager tcpManager = TcpManager.getInstance();
        String ip = device.getIP();
        int port = device.getPort();
        DataMessageAppliances request = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
            device.getProtocolVersion(), device.getSubType(), (short) 129);
        DataBodyNetSwitchWifiModeRequest requestBody = new DataBodyNetSwitchWifiModeRequest();
        // Success needs the reply to echo this same mode value; any other mode fails the run with
        // 4037 without a retry.
        requestBody.mode = 2; //Station
        request.mDataBody = requestBody;
        tcpManager.send(ip, port, 5000, request, new RequestCallback<Bundle>() {
          @Override
          public void onComplete(Bundle result) {
            DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
            LogUtils.d("AddNewDeviceManager", "swift ap to sta success : response = " + response.toString());
            DataBodyNetSwitchWifiModeResponse body = (DataBodyNetSwitchWifiModeResponse) response.mDataBody;
            if (body.mode == 2) {
              notifyProgress();
              // The TCP manager is reset before the phone leaves the device hotspot, because the
              // device address used so far was found on that hotspot.
              TcpManager.getInstance().reset(null);
              step = AddNewDeviceStep.CONNECT_ROUTER_AP;
              runCurrentStep();
            } else {
              LogUtils.e("AddNewDeviceManager", "swift ap to sta failed : mode = " + (int) body.mode);
              failConfigure(new MSmartError(4037));
            }
          }

          @Override
          public void onError(MSmartError error) {
            LogUtils.e("AddNewDeviceManager", "swift ap to sta failed");
            if (error.getErrorCode() == 4032) {
              step = AddNewDeviceStep.SWIFT_AP_TO_STA;
              retryOrFail(new MSmartError(4037));
            } else {
              step = AddNewDeviceStep.SWIFT_AP_TO_STA;
              retryOrFail(error);
            }
          }
        });
      }
      break;
      case CONNECT_ROUTER_AP: {
        logStepDuration(AddNewDeviceStep.SWIFT_AP_TO_STA.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();
        // Rejoins the router with the stored credentials. Unlike the earlier router join, this
        // passes true as the fourth argument, and a failure ends the run without a retry.
        updateDeviceStatus(1);
        LogUtils.i("AddNewDeviceManager", "start connect router ap");
        WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, true, new RequestCallback<Bundle>() {
          @Override
          public void onComplete(Bundle result) {
            String ssid =  result.getString("ssid");
            LogUtils.d("AddNewDeviceManager", "connect router ap success : " + ssid);
            notifyProgress();
            step = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
            runCurrentStep();
          }

          @Override
          public void onError(MSmartError error) {
            LogUtils.e("AddNewDeviceManager", "connect router ap failed :" + error.toString());
            failConfigure(error);
          }
        });
      }
      break;

      case FIND_DEVICE_IN_ROUTER: {
        logStepDuration(AddNewDeviceStep.CONNECT_ROUTER_AP.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();
        LogUtils.i("AddNewDeviceManager", "start find device in router");
        BroadcastFilter filter = new BroadcastFilter();
        filter.addRules("SSID", mideaApSsid);
        // The SN rule is added only when the SN is known, so the scan matches the configured
        // device and not just any device with the same hotspot SSID.
        if (device != null && !TextUtils.isEmpty(device.getSN())) {
          filter.addRules("SN", device.getSN());
        }
        // Registers a periodic listener. routerScanCallback receives each round with a remainTimes
        // count and must unregister itself.
        BroadcastManager.getInstance().registerListenerByPeriod(10, routerScanCallback, filter);

      }
      break;
      case CHANNEL_IS_CREATE: {
        logStepDuration(AddNewDeviceStep.FIND_DEVICE_IN_ROUTER.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();
        // The step stays at CHANNEL_IS_CREATE until the CreateDeviceChannelEvent or the alarm
        // timeout moves it on.
        createTransportChannel();
      }
      break;

      case INSERT_SQLITE: {
        logStepDuration(AddNewDeviceStep.CHANNEL_IS_CREATE.name(),stepStartTime);
        stepStartTime = System.currentTimeMillis();
        LogUtils.i("AddNewDeviceManager", "insert device to sql");
        DataDevice insert = device;
        // The device is stored under the family ID kept in SharedPreferences, falling back to
        // DataFamily.INVALID_FAMILY_ID when none is saved.
        Long currentFamilyId = (Long) SharedPreferencesUtils
            .getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID,
                DataFamily.INVALID_FAMILY_ID);
        LogUtils.i("AddNewDeviceManager", "insert device : " + insert.toString() + "  familyId" + currentFamilyId);
        DBManager.getInstance().getDeviceDB().insertDevice(currentFamilyId, insert.getDeviceEntity(), insert.isActivated());
        // finished must be set before notifyProgress so the final bundle carries isFinished true
        // and the device; notifyProgress then calls reset(null).
        finished = true;
        notifyProgress();
        LogUtils.w("AddNewDeviceManager", "总耗时: " + String.valueOf(System.currentTimeMillis() - startTime));
      }
      break;

      // Reached only through a retry after a failed channel event; the channel is rebuilt when
      // RemoveDeviceChannelSuccessEvent arrives.
      case REMOVE_DEVICE_CHANNEL:
        EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
        break;
      default:
        break;

    }
  }

  /**
   * 创建设备长连接
   */
  private void createTransportChannel() {
    // Sets channelCreating before posting so that the event handler accepts the reply, then asks
    // for the device to be brought online. Finally it arms a one-shot alarm whose broadcast
    // timeoutReceiver treats as a channel timeout.
    LogUtils.i("AddNewDeviceManager", "create transport channel");
    channelCreating = true;
    EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
    LogUtils.d("AddNewDeviceManager", "start alarm time : " + createChannelAction);
    AlarmManager alarmManager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(createChannelAction);
    // FLAG_CANCEL_CURRENT replaces any pending alarm intent, so each retry restarts the timeout
    // instead of stacking alarms.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
        PendingIntent.FLAG_CANCEL_CURRENT);
    // The delay works out to 16000 - 4000 = 12000 ms, so the timeout fires 12 seconds after the
    // request; RTC_WAKEUP lets it fire while the device sleeps.
    alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 16 * 1000 - 4 * 1000, pendingIntent);
  }

  /**
   * When the alarm fires, the channel step is retried with 4078. The retry recreates the channel
   * and re-arms the alarm, and after three retries the run fails.
   */
  BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (createChannelAction.equals(action)) {
        LogUtils.d("AddNewDeviceManager", "receive create channel timeout : " + action);
        step = AddNewDeviceStep.CHANNEL_IS_CREATE;
        retryOrFail(new MSmartError(4078));
      }
    }
  };

  /**
   * 获取设备基本信息回调
   */
  private RequestCallback<Bundle> baseInfoCallback = new RequestCallback<Bundle>() {
    @Override
    public void onComplete(Bundle result) {
      ArrayList<DataDevice> deviceList = (ArrayList<DataDevice>) result.getSerializable("result_list");
      // The search was filtered by hotspot SSID, so the first device in the list is taken; an
      // empty list is retried as 4033.
      if (deviceList.size() > 0) {
        device = deviceList.get(0);
        BroadcastManager.getInstance().unregisterListener(this);
        LogUtils.d("AddNewDeviceManager", "getBaseInformation success");
        notifyProgress();
        step = AddNewDeviceStep.WRITE_DEVICE_ID;
        runCurrentStep();
      } else {
        step = AddNewDeviceStep.GET_BASE_INFORMATION;
        retryOrFail(new MSmartError(4033));
      }
    }

    @Override
    public void onError(MSmartError error) {
      BroadcastManager.getInstance().unregisterListener(this);
      LogUtils.e("AddNewDeviceManager", "get base information failed : " + error.toString());
      step = AddNewDeviceStep.GET_BASE_INFORMATION;
      retryOrFail(error);
    }
  };

  /**
   * Handles each periodic scan round on the router network, matching against the SN that
   * GET_BASE_INFORMATION filled in.
   */
  private RequestCallback<Bundle> routerScanCallback = new RequestCallback<Bundle>() {
    @Override
    public void onComplete(Bundle result) {
      ArrayList<DataDevice> deviceList = (ArrayList<DataDevice>) result.getSerializable("result_list");
      int remainTotalTimes = result.getInt("remainTimes");
      // A round with remainTimes of 0 ends the search, retrying the scan step with 4039 without
      // looking at that round's list. A round with no match simply waits for the next one.
      if (remainTotalTimes > 0) {
        for (DataDevice newDevice : deviceList) {
          // On a match the listener is removed first, so later rounds cannot advance the step
          // twice. The fresh ID, IP and port then replace the hotspot-side values.
          if (newDevice.getSN().equals(device.getSN())) {
            BroadcastManager.getInstance().unregisterListener(routerScanCallback);
            device.setDeviceId(newDevice.getDecDeviceId());
            device.setIP(newDevice.getIP());
            device.setPort(newDevice.getPort());
            LogUtils.d("AddNewDeviceManager", "find device in router success");
            notifyProgress();
            step = AddNewDeviceStep.CHANNEL_IS_CREATE;
            runCurrentStep();
            break;
          }
        }
      } else {
        LogUtils.d("AddNewDeviceManager", "find device in router 广播扫描超时");
        BroadcastManager.getInstance().unregisterListener(routerScanCallback);
        step = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
        retryOrFail(new MSmartError(4039));
      }
    }

    @Override
    public void onError(MSmartError error) {
      BroadcastManager.getInstance().unregisterListener(routerScanCallback);
      LogUtils.e("AddNewDeviceManager", "find device in router failed : " + error.toString());
      step = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
      retryOrFail(error);
    }
  };

  /**
   * EventBus calls this on the main thread for every channel event in the process. Events are
   * ignored unless this instance is waiting for a channel and the SN matches case-insensitively.
   */
  public void onEventMainThread(CreateDeviceChannelEvent event) {
    //只有当前处于创建CHANNEL过程中时，才会处理CHANNEL创建回调事件
    if (!channelCreating) {
      return;
    }
    LogUtils.d("AddNewDeviceManager", "receive CreateDeviceChannelEvent : " + event.toString());
    boolean success = event.isSuccess();
    DataDevice eventInfo = event.getDataDevice();
    if (device.getSN().equalsIgnoreCase(eventInfo.getSN())) {
      LogUtils.d("AddNewDeviceManager", "cancel alarm time : " + createChannelAction);
      AlarmManager alarmManager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(createChannelAction);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
          PendingIntent.FLAG_CANCEL_CURRENT);
      // The cancel builds an identical intent with the same request code so that it matches the
      // pending alarm.
      alarmManager.cancel(pendingIntent);
      try {
        // The receiver is dropped only on success; after a failure it must stay registered so the
        // rebuilt channel's alarm can still fire. The IllegalArgumentException that Android throws
        // for a receiver that is not registered is swallowed.
        if (success && timeoutReceiver != null) {
          MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
        }
      } catch (IllegalArgumentException e) {
        LogUtils.d("AddNewDeviceManager", "unregisterReceiver success!");
      }
      // On success the event's device replaces the stored one, so the database row and the final
      // bundle use the values from the channel event.
      if (success) {
        notifyProgress();
        device = eventInfo;
        step = AddNewDeviceStep.INSERT_SQLITE;
        runCurrentStep();
      } else {
        // Failure goes through REMOVE_DEVICE_CHANNEL, so the retry tears the channel down and the
        // removal success event starts a new one.
        step = AddNewDeviceStep.REMOVE_DEVICE_CHANNEL;
        retryOrFail(new MSmartError(4078));
      }
      channelCreating = false;
    }
  }

  /**
   * Recreates the channel after a removal, which sets channelCreating and re-arms the alarm. It
   * reacts to any removal event while subscribed.
   */
  public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
    LogUtils.d("AddNewDeviceManager", "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
    createTransportChannel();
  }

  /**
   * Clears retryCount, so each step gets a fresh budget of three retries. It is called before step
   * advances, so currentStep is the step just completed; a completed step with ordinal 0 is
   * reported as currentStep 1.
   */
  void notifyProgress() {
    retryCount = 0;

    if (callback != null) {
      Bundle bundle = new Bundle();
      bundle.putInt("totalStep", stepCount);
      bundle.putInt("currentStep", step.ordinal() + 1);
      bundle.putString("currentStepDescription", step.toString());
      bundle.putBoolean("isFinished", finished);
      if (finished) {
        bundle.putSerializable("device", device);
      }
      callback.onComplete(bundle);
    }
    // Only the INSERT_SQLITE step sets finished, so a finished report is always followed by
    // reset(null), which restores the router connection and clears state.
    if (finished) {
      reset(null);
    }
  }

  /**
   * Reset runs first, and the stored caller callback gets the original failure whether the router
   * reconnect succeeds or not. clearState does not clear callback, so it is still set when reset
   * completes.
   */
  private void failConfigure(final MSmartError failure) {
    if (routerSsid != null) {
      LogUtils.e("AddNewDeviceManager", "call on failure : " + failure.toString() + "   start reconnect router ap : "
          + routerSsid);
    }
    reset(new RequestCallback<Void>() {
      @Override
      public void onComplete(Void result) {
        Util.callOnFailure(callback, failure);
      }

      @Override
      public void onError(MSmartError error) {
        Util.callOnFailure(callback, failure);
      }
    });
  }

  /**
   * Returns quietly once reset has set cancelled or cleared device, so late callbacks from a
   * stopped run cannot restart steps. A step that keeps failing is seen here with retryCount 0, 1,
   * 2 and then 3. The fourth failure fails the run, so each step gets up to four attempts.
   */
  void retryOrFail(MSmartError error) {
    if (cancelled || device == null) {
      LogUtils.w("AddNewDeviceManager", "task is cancelled,no need to retry");
      return;
    }
    if (retryCount >= 3 ) {
      failConfigure(error);
    } else {
      retryCount++;
      LogUtils.i("AddNewDeviceManager", "retry :" + step + "  times:" + retryCount);
      runCurrentStep();
    }

  }

  /**
   * Clears the run data but keeps callback, step, the timestamps and extraInfo. Resetting
   * cancelled to false here is what reopens retryOrFail for the next run.
   */
  private void clearState() {
    mideaApSsid = null;
    routerSsid = null;
    routerPassword = null;
    routerCapabilities= null;
    retryCount = 0;
    device = null;
    finished = false;
    cancelled = false;
    channelCreating = false;
    LogUtils.d("AddNewDeviceManager", "clean info");
  }

  /**
   * Stops everything the run registered. If a router SSID is known, it rejoins that router before
   * clearing state, so the phone ends back on the user's network. The given callback hears the
   * result of that reconnect; internal calls pass null.
   */
  @Override
  public void reset(final RequestCallback<Void> callback) {
    LogUtils.d("AddNewDeviceManager", "start reset");
    EventBus.getDefault().unregister(this);
    try {
      if (timeoutReceiver != null) {
        MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
      }
    } catch (IllegalArgumentException e) {
      LogUtils.d("AddNewDeviceManager", "unregisterReceiver success!");
    }
    // cancelled is set before the asynchronous reconnect and stays true until clearState runs in
    // its callback, so retry requests during that window are dropped.
    cancelled = true;
    TcpManager.getInstance().reset(null);
    BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
    BroadcastManager.getInstance().unregisterListener(routerScanCallback);
    WifiConnectivityManager.getInstance().reset(null);
    if (routerSsid != null) {
      LogUtils.d("AddNewDeviceManager", "start reconnect : " + routerSsid);
      WifiConnectivityManager.getInstance()
          .connect(routerSsid, routerPassword, routerCapabilities, false, new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle result) {
              String ssid =  result.getString("ssid");
              LogUtils.i("AddNewDeviceManager", "reconnect success : " + ssid);
              clearState();
              Util.callOnSuccess(callback, null);
            }

            @Override
            public void onError(MSmartError error) {
              LogUtils.i("AddNewDeviceManager", "reconnect failed : " + error.toString());
              clearState();
              Util.callOnFailure(callback, error);
            }
          });
    } else {
      LogUtils.d("AddNewDeviceManager", "reset success");
      clearState();
      Util.callOnSuccess(callback, null);
    }
  }
}
