/*
 * Implements the SDK's user-level device manager. It finds devices on the local network and nearby
 * Wi-Fi access points, puts devices onto a router, and reads, binds, shares and deletes the
 * signed-in user's devices. The user id comes from shared preferences and the device rows come
 * from DBManager, and both are read again on each call, so the object keeps no device list.
 * Several database reads run in AsyncTask subclasses, configure, bind and share flows run in the
 * package's task classes started with execute(), and cloud calls go through AsyncClient.post;
 * results go back to the caller's listener. Online and offline changes are announced as EventBus
 * events, and the static helpers near the end give the task classes the same queries, deletions
 * and events. Build it only after the SDK has an application context, and call release() to undo
 * its EventBus registration and stop running scans and configuration.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserFriend;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserDeviceDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ShareUserListGetResult;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.ConfigureDeviceManager;
import com.branoro.msmartsdk.middleware.device.user.configure.AddNewUserDeviceManager;
import com.branoro.msmartsdk.middleware.device.user.configure.AddUserConfiguredDeviceManager;
import com.branoro.msmartsdk.middleware.device.user.configure.ConfigureDeviceByManualSwitch;
import com.branoro.msmartsdk.middleware.device.user.configure.ConfigureSoftApDeviceManager;
import com.branoro.msmartsdk.middleware.device.user.configure.RequestShareDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method checks its own arguments first and reports bad input through the listener
 * with a numeric code from Code, instead of throwing. The only exceptions are the constructor and
 * add2GDeviceByQRCode's null check on its callback.
 */
public class MSmartUserDeviceManagerImpl implements IRelease, MSmartDeviceManager {
   
    /**
     * Set true at the end of the constructor and cleared again by release().
     */
    private boolean initialized = false;
    /**
     * The application context taken from MSmartSDK at construction. getDeviceNameBySSID passes it
     * to DataType.getDeviceName.
     */
    private Context appContext;
    
    /**
     * The callback currently registered with BroadcastManager for the LAN device scan. It is null
     * until the first startScanDeviceInWifi, and stopScanDeviceInWifi does not clear it
     * afterwards.
     */
    private RequestCallback<Bundle> scanCallback;
    
    /**
     * The list of device types, read from the device database once in the constructor and never
     * reloaded. getDeviceNameBySSID searches it, so types added to the database later are not seen
     * by this instance.
     */
    private List<DataType> deviceTypes;
    
    private final int defaultMode = 1;
    
    /**
     * Handles share requests for requestShareDevice.
     */
    private RequestShareDeviceManager requestShareDeviceManager;
    
    /**
     * Builds the request bodies that the cloud calls post through AsyncClient.
     */
    DeviceRequest deviceRequest;
    UserRequest userRequest;
    
    /**
     * Runs the flow behind addDeviceBySSID when the device is not yet stored for the user.
     */
    private AddUserConfiguredDeviceManager addUserConfiguredDeviceManager;
    /**
     * Its reset() is what stopConfigureDeviceToDirectAP, and so release(), calls.
     */
    AddNewUserDeviceManager addNewUserDeviceManager;
    ConfigureDeviceManager configureDeviceManager;
    ConfigureSoftApDeviceManager configureSoftApDeviceManager;
    /**
     * Holds the manual-switch configure session that resumeConfigureDeviceByManualSwitch and
     * stopConfigureDeviceByManualSwitch act on.
     */
    ConfigureDeviceByManualSwitch configureDeviceByManualSwitch;

    /**
     * Throws NullPointerException before touching anything else if MSmartSDK has no application
     * context yet. Otherwise it creates TcpManager if none exists, registers with EventBus, loads
     * the device types and builds one of each helper manager.
     */
    public MSmartUserDeviceManagerImpl() {
        if (!initialized) {
            appContext = MSmartSDK.getInstance().getAppContext();
            if (appContext == null) {
                throw new NullPointerException("MSmartSDK is not initialized!");
            }
            //为了保证在调用UserDeviceManager接口时其内部TcpManager为初始化完成,这里允许先初始化TcpManager
            if (TcpManager.getInstance() == null) {
            	TcpManager.create(appContext);
            }
            // EventBus in this greenrobot style finds subscriber methods by their onEvent name
            // prefix, and onEventMainThread near the end is this class's handler. Without the
            // matching unregister in release(), the bus would keep this instance reachable.
            EventBus.getDefault().register(this);
            // Taken as a snapshot, so it must be loaded before any getDeviceNameBySSID call.
            deviceTypes = DBManager.getInstance().getDeviceDB().queryAllTypes();
            requestShareDeviceManager = new RequestShareDeviceManager();
            deviceRequest = new DeviceRequest();
            userRequest = new UserRequest();
            addUserConfiguredDeviceManager = new AddUserConfiguredDeviceManager();
            addNewUserDeviceManager = new AddNewUserDeviceManager();
            configureDeviceManager = new ConfigureDeviceManager();
            configureSoftApDeviceManager = new ConfigureSoftApDeviceManager();
            configureDeviceByManualSwitch = new ConfigureDeviceByManualSwitch();
            // Set only after every helper exists, so a thrown exception above leaves the flag
            // false.
            initialized = true;
            LogUtils.i("MSmartUserDeviceManagerImpl", "UserDeviceManagerImpl initialize success");
        }
    }
    
    /**
     * Keeps at most one scan callback registered. Any earlier one is unregistered first, then a
     * new callback is registered that turns each batch of scan results into maps and passes them
     * to the listener. The callback stays registered until stopScanDeviceInWifi or release()
     * unregisters it.
     */
    @Override
    public void startScanDeviceInWifi(final MSmartListListener listener) {
        LogUtils.i("MSmartUserDeviceManagerImpl", "---startScanDeviceInWifi-----");
        // Because stopScanDeviceInWifi does not null the field, every call after the first one
        // goes through this branch.
        if (scanCallback != null) {
            stopScanDeviceInWifi();
        }
        scanCallback = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                LogUtils.i("MSmartUserDeviceManagerImpl", "scan success : " + data.toString());
                /**
                 * 从返回的bundle中获取到扫描结果集合,将列表中的元素转换为Map<String, Object>
                 * 并以列表形式返回
                 */
                ArrayList<DataDevice>scanResult = (ArrayList<DataDevice>)data.getSerializable("result_list");
                
                List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
                
                // The user's stored devices are read once per result batch, so a device bound
                // between two batches shows as configured from the next batch on.
                List<DataDevice>bindedDevices = DBManager.getInstance().
                        getUserDeviceDB().queryAllDevicesByUeserIdForSingle(getUserId());
                
                // Each scanned device is matched against the stored devices by serial number. A
                // match copies the stored LAN and WAN status and the stored name onto the scanned
                // object, and also the bind user id when it is not null. For example, if the scan
                // finds SNs A and B and only A is stored, A's map is built with isConfiged true
                // and its stored name, and B's with false.
                for(DataDevice device : scanResult){
                    LogUtils.i("MSmartUserDeviceManagerImpl", "get device : " +device.toString());
                    boolean isConfiged = false;
                    
                    for(DataDevice bindedDevice : bindedDevices){
                    	if(!bindedDevice.getSN().equals(device.getSN())){
                    		continue;
                    	}
                    	isConfiged = true;
                    	device.setLanOnlineStatus(bindedDevice.isLanOnline());
                    	device.setWanOnlineStatus(bindedDevice.isWanOnline());
                    	device.setName(bindedDevice.getName());
                    	if(bindedDevice.getBindUserId() != null){
                    		device.setBindUserId(bindedDevice.getBindUserId());
                    		isConfiged = true;
                    	}
                    	// Stops at the first stored device with the same SN, so a duplicate SN row
                    	// later in the list is never consulted.
                    	break;
                    }
                    result.add(Util.convertUserScanDeviceResultToMap(device, isConfiged));
                }
                
                // The list follows the scan order, and an empty scan produces an empty list, not
                // an error.
                listener.onComplete(result);
            }
            
            @Override
            public void onError(MSmartError error) {
                // The MSmartError is split into the code and message the public listener takes.
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        };
        // The period is Integer.MAX_VALUE and no extra argument is given; this same callback
        // object is what stopScanDeviceInWifi later unregisters.
        BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, scanCallback, null);
    }
    
    /**
     * Passes whatever scanCallback holds, including null when no scan was ever started.
     */
    @Override
    public void stopScanDeviceInWifi() {
    	BroadcastManager.getInstance().unregisterListener(scanCallback);
    }
    
    /**
     * The same as the three-argument form with isNeedBindUser set to true.
     */
    @Override
    public void addDeviceBySSID(String ssid, MSmartMapListener listener) {
        this.addDeviceBySSID(ssid, true, listener);
    }
    
    /**
     * Checks run in a fixed order: the SSID must pass the device-SSID check (4001), then a valid
     * user id must be stored (3107). A device already stored for the user under the same SSID is
     * returned at once, with no network work. Only otherwise does addUserConfiguredDeviceManager
     * start configuring.
     */
    @Override
    public void addDeviceBySSID(String ssid, boolean isNeedBindUser, final MSmartMapListener listener) {
        String errorMsg;
        int errorCode;
        if(!Util.isMideaDevice(ssid)){
            errorCode = 4001;
            errorMsg = Code.getCodeMessage(errorCode);
            LogUtils.e("MSmartUserDeviceManagerImpl", "add device by ssid failed : ssid is invalid");
            listener.onError(errorCode, errorMsg);
            return;
        }
        if (getUserId().equals(DataUser.INVALID_USER_ID)) {
            errorCode = 3107;
            errorMsg = Code.getCodeMessage(errorCode);
            LogUtils.e("MSmartUserDeviceManagerImpl", "add device by ssid failed :" + errorMsg);
            listener.onError(errorCode, errorMsg);
            return;
        }
        List<DataDevice> configuredDevices = queryUserDevices();

        DataDevice configuredDevice = null;

        for (DataDevice tempDevice : configuredDevices) {
            // Compared without case, so an SSID of "ap_AB" finds a stored "AP_ab".
            if (tempDevice.getSSID().equalsIgnoreCase(ssid)) {
                configuredDevice = tempDevice;
                break;
            }
        }

        // The early result goes through the same map conversion, with the same true flag, as a
        // freshly added device.
        if (configuredDevice != null) {
            LogUtils.i("MSmartUserDeviceManagerImpl", "数据库有该数据");
            listener.onComplete(Util.convertDataUserDeviceToMap(configuredDevice, true));
            return;
        }

        addUserConfiguredDeviceManager.startConfigure(ssid, isNeedBindUser, new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                // The configure flow returns the new device under the key "device".
                DataDevice device = (DataDevice)data.getSerializable("device");
                
                // The event is chosen from the device's WAN state. The offline event's true flag
                // is the value updateDeviceState passes for a device that stays in the database.
                if (device.isWanOnline()) {
                    EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(device));
                } else {
                    EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, true));
                }
                listener.onComplete(Util.convertDataUserDeviceToMap(device, true));
            }
            
            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartUserDeviceManagerImpl", "add device by ssid failed :" + error.toString());
                // Util.callOnFailure takes the MSmartError itself, while other paths here pass a
                // bare code.
                Util.callOnFailure(listener, error);
            }
        });
    }
    
    @Override
    public void stopAddDeviceBySSID(MSmartListener listener) {
    }

    @Override
    public String getCurrentSSID() {
        // Reads the SSID from the connection info that WifiConnectivityManager currently holds.
        return Util.getSSIDFromWifiInfo(WifiConnectivityManager.getInstance().getConnectWifiInfo());
    }
    
    /**
     * Rejects a null or empty SSID with 4001 and otherwise asks WifiConnectivityManager to
     * connect. The bundle from a successful connect is converted with
     * convertScanResultBundleToMap.
     */
    @Override
    public void connectAPBySSID(String ssid, String password,final MSmartMapListener listener) {
        if (TextUtils.isEmpty(ssid)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "connect ap by ssid failed : ssid is invalid");
            Util.callOnFailure(listener, 4001);
            return;
        }
        WifiConnectivityManager.getInstance().connect(ssid, password, "", true, new RequestCallback<Bundle>(){
            
            @Override
            public void onComplete(Bundle data) {
                listener.onComplete(Util.convertScanResultBundleToMap(data));
            }
            
            @Override
            public void onError(MSmartError error) {
                Util.callOnFailure(listener, error);
            }
        });
    }
    
    @Override
    public void connectAPBySSID(String ssid, String bssid, String password,
    		MSmartMapListener listener) {
    }
    
    /**
     * Differs from startScanWifiList only in passing 1 instead of Integer.MAX_VALUE as startScan's
     * second argument. Both build the result the same way.
     */
    @Override
    public void getWifiList(final MSmartListListener listener) {
        WifiConnectivityManager.getInstance().startScan(new RequestCallback<Bundle>(){
            
            @Override
            public void onComplete(Bundle data) {
                LogUtils.i("MSmartUserDeviceManagerImpl", "scanRouterAP : scan success");
                // The access points arrive as ScanResult parcelables under "resultList", and each
                // becomes one map in the same order.
                List<ScanResult> resultList = data.getParcelableArrayList("resultList");
                List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
                
                for(ScanResult r : resultList){
                    result.add(Util.convertScanResultToMap(r));
                }
                
                listener.onComplete(result);
            }
            
            @Override
            public void onError(MSmartError error) {
                Util.callOnFailure(listener, error);
            }
        }, 1, null);
    }
    
    /**
     * Uses the same conversion as getWifiList, with Integer.MAX_VALUE passed to startScan.
     * stopScanWifiList is the matching stop.
     */
    @Override
    public void startScanWifiList(final MSmartListListener listener) {
        WifiConnectivityManager.getInstance().startScan(new RequestCallback<Bundle>(){
            
            @Override
            public void onComplete(Bundle data) {
                LogUtils.i("MSmartUserDeviceManagerImpl", "scanRouterAP : scan success");
                List<ScanResult> resultList = data.getParcelableArrayList("resultList");
                List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
                
                for(ScanResult r : resultList){
                    result.add(Util.convertScanResultToMap(r));
                }
                
                listener.onComplete(result);
            }
            
            @Override
            public void onError(MSmartError error) {
                Util.callOnFailure(listener, error);
            }
        }, Integer.MAX_VALUE, null);
    }

    @Override
    public void stopScanWifiList() {
        WifiConnectivityManager.getInstance().stopScan();
    }

    /** SST 配网设置 Ssid与pwd */
    private static void applySstWifiCredentials(final String pRouterSsid, final String pRouterPwd) {
        // Stores the router SSID and password in the SstInitFactory singleton, which later
        // configure steps can read, so the last caller's values win. An IllegalArgumentException
        // from the setter is only printed, so the calling method carries on. Any other exception
        // still propagates to the caller.
        try {
            SstInitFactory.INSTANCE.setSSIDAndPassword(pRouterSsid, pRouterPwd);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs a non-empty router SSID and a device SSID that passes the device check, or it reports
     * 4038. The router credentials are stored before the user check, so they are set even when the
     * call then fails with 4053, which it does when the stored user id equals
     * DataFamily.INVALID_FAMILY_ID.
     */
    @Override
    public void startConfigureDeviceToDirectAP(final String routerSsid, final String routerPassword, final String deviceSsid,
    		final MSmartMapListener callBack, MSmartStatusNotifyListener statusListener) {
        if (TextUtils.isEmpty(routerSsid) || !Util.isMideaDevice(deviceSsid)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(callBack, 4038);
            return;
        }
        applySstWifiCredentials(routerSsid, routerPassword);

        if (getUserId().equals(DataFamily.INVALID_FAMILY_ID)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(callBack, 4053);
            return;
        }

        // The configure work itself is done by the task class built from this manager and all the
        // arguments, and started with execute().
        new MSmartUserDeviceManagerImpl$35(this, deviceSsid, routerSsid, routerPassword, statusListener, callBack).execute();
    }
    
    /**
     * The same flow as the form without BSSID, except that an empty router BSSID also fails with
     * 4038. The BSSID is passed on to its own task class.
     */
    @Override
    public void startConfigureDeviceToDirectAP(final String routerSsid,
    		final String routerPassword, String rountBssid, final String deviceSsid,
    		final MSmartMapListener callBack, MSmartStatusNotifyListener statusListener) {
        if (TextUtils.isEmpty(routerSsid) || !Util.isMideaDevice(deviceSsid) || TextUtils.isEmpty(rountBssid)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(callBack, 4038);
            return;
        }

        applySstWifiCredentials(routerSsid, routerPassword);
        if (getUserId().equals(DataFamily.INVALID_FAMILY_ID)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(callBack, 4053);
            return;
        }

        new MSmartUserDeviceManagerImpl$36(this, deviceSsid, routerSsid, routerPassword, rountBssid, statusListener, callBack).execute();
    }
    
    /**
     * Resets addNewUserDeviceManager and reports its outcome to the listener. release() calls this
     * with a listener that ignores both outcomes.
     */
    @Override
    public void stopConfigureDeviceToDirectAP(final MSmartListener listener) {
        LogUtils.d("MSmartUserDeviceManagerImpl", "start reset configure");
        addNewUserDeviceManager.reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                LogUtils.d("MSmartUserDeviceManagerImpl", "reset configure success");
                listener.onComplete();
            }
            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartUserDeviceManagerImpl", "reset configure failed :" + error.toString());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }
    
    @Override
    public boolean isQRCodeValid(String qrCode) {
        return Util.isQRCodeValid(qrCode);
    }
    
    @Override
    public boolean isDeviceAP(String ssid) {
        return Util.isMideaDevice(ssid);
    }
    
    /**
     * Returns null for a QR code that fails isQRCodeValid.
     */
    @Override
    public String getSSIDFromQRCode(String qrCode) {
        return (!isQRCodeValid(qrCode)) ? null : Util.getSSIDFromQRCode(qrCode);
    }

    /**
     * For an invalid QR code it returns the input string itself, not null, so callers cannot tell
     * the two cases apart by the result.
     */
    @Override
    public String getSNFromQRCode(String qrCode) {
        return (!isQRCodeValid(qrCode)) ? qrCode : Util.getSNFromQRCode(qrCode);
    }

	@Override
	public void activeDeviceByQRCode(String qrcodeString, MSmartListener callBack) {
	}
	
	/**
	 * A null callback fails Util.notNull before anything else. A string that fails the 2G QR check
	 * reports 4002, and a valid one is bound by BindQrCodeTask.
	 */
	@Override
    public void add2GDeviceByQRCode(String qrcodeString, MSmartMapListener callBack) {
    	Util.notNull(callBack, "add2GDeviceByQRCode callBack");
        if (!Util.is2GDeviceQRCodeValid(qrcodeString)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "active device by QRCode failed : qrCode Invalid");
            Util.callOnFailure(callBack, 4002);
            return;
        }
        
        new BindQrCodeTask(this, qrcodeString, callBack).execute();
	}
	
	/**
	 * The database read and the map conversion run in doInBackground. onPostExecute then delivers
	 * the list on the main thread, so the listener never runs on the worker thread. This path uses
	 * the ForSingle device query, whereas queryUserDevices uses the plain one.
	 */
	@Override
    public void getConfiguredDeviceList(final MSmartListListener listener) {
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected List<Map<String, Object>> doInBackground(Void... params) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                List<DataDevice> devices = DBManager.getInstance().getUserDeviceDB().queryAllDevicesByUeserIdForSingle(getUserId());

                for (DataDevice device : devices) {
                    LogUtils.i("MSmartUserDeviceManagerImpl", "getConfiguredDeviceList,device = " + device.toString());
                    list.add(Util.convertDataUserDeviceToMap(device, true));
                }

                return list;
            }
            
            @Override
            protected void onPostExecute(List<Map<String, Object>> result) {
                super.onPostExecute(result);
                listener.onComplete(result);
            }
        }.execute();
    }
    
    /**
     * The work is done by the task class built from this manager and the listener.
     */
    @Override
    public void getAllDeviceList(final MSmartListListener listener) {
        new MSmartUserDeviceManagerImpl$3(this, listener).execute();
    }
   
    @Override
    public void getAllDeviceListFromLocal(MSmartListListener listener) {
    }
    

    /**
     * Runs on the calling thread. A string that fails the device-SSID check, or whose type byte
     * matches no loaded DataType, is returned unchanged. For a matching type the result is the
     * type's name followed by everything after the last underscore, so an SSID ending in "_1A2B"
     * gives the name plus "1A2B". A matching SSID with no underscore is also returned as is.
     */
    @Override
    public String getDeviceNameBySSID(String ssid) {
        if (!Util.isMideaDevice(ssid)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "getDeviceNameBySSID faild : ssid invalid");
            return ssid;
        }
        byte type = Util.getDeviceTypeFromSSID(ssid);
        for (DataType dataType : deviceTypes) {
            if (dataType.getDeviceType() == type) {
            	if(ssid.lastIndexOf("_") != -1) {
            		return dataType.getDeviceName(appContext)+ ssid.substring(ssid.lastIndexOf("_")+1);
            	} else {
            		return ssid;
            	}
            }
        }
        return ssid;
    }
    
    /**
     * An SSID that fails the device check reports 4001 at once. Otherwise the stored devices are
     * searched off the main thread, and no match reports 4067 from onPostExecute.
     */
    @Override
    public void getConfiguredDeviceBySSID(final String ssid, final MSmartMapListener listener) {
        if (!Util.isMideaDevice(ssid)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "getDeviceNameBySSID failed : ssid invalid");
            Util.callOnFailure(listener, 4001);
            return;
        }
        new AsyncTask<Void, Void, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Void... params) {
                Map<String, Object> deviceMap = null;
                for (DataDevice tempDevice : queryUserDevices()) {
                    // Matched without case, as in addDeviceBySSID.
                    if (tempDevice.getSSID().equalsIgnoreCase(ssid)) {
                        deviceMap = Util.convertDataUserDeviceToMap(tempDevice, true);
                        break;
                    }
                }
                return deviceMap;
            }
            
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                if (result == null) {
                    LogUtils.e("MSmartUserDeviceManagerImpl", "getConfiguredDeviceBySSID failed: " + Code.getCodeMessage(4067));
                    Util.callOnFailure(listener, 4067);
                } else {
                    listener.onComplete(result);
                }
            }
            
        }.execute();
    }
    
    /**
     * Acts on the local database only; this method sends no cloud request. The device is found by
     * its decimal id without case, and its user binding row is removed by user id and SN. Then LAN
     * and WAN offline events are posted with false, which is the value updateDeviceState uses for
     * a removed device. An empty id reports 4060, and an id not stored for the user reports 4063.
     */
    @Override
    public void deleteDevice(final String deviceId, final MSmartListener listener) {
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "deleteDevice params invalid");
            listener.onError(4060, Code.getCodeMessage(4060));
            return;
        }
        new AsyncTask<Void, Void, MSmartError>() {
            @Override
            protected MSmartError doInBackground(Void... params) {
                MSmartError error = null;
                DataDevice device = null;
                for (DataDevice tempDevice : queryUserDevices()) {
                    if (tempDevice.getDecDeviceId().equalsIgnoreCase(deviceId)) {
                        device = tempDevice;
                        break;
                    }
                }
                if(device != null){
                	DBManager.getInstance().getUserDeviceDB().deleteDeviceByUserIdAndSN(getUserId(), device.getSN());
                	// Posted from the worker thread, after the row is gone, so subscribers reading
                	// the database see the deletion.
                	EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(device, false));
                	EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, false));
                }else{
                	error = new MSmartError(4063);
                }
                
                return error;
            }
            @Override
            protected void onPostExecute(MSmartError error) {
                super.onPostExecute(error);
                if (error == null) {
                	LogUtils.d("MSmartUserDeviceManagerImpl", "delete device success");
                    listener.onComplete();
                }else{
                    LogUtils.e("MSmartUserDeviceManagerImpl", "delete device failed: " + error.toString());
                    Util.callOnFailure(listener, error);
                }
            }
        }.execute();
    }
    
    /**
     * The same empty-id check and 4060 code as deleteDevice. The unbinding itself is left to
     * UnbindDeviceTask.
     */
    @Override
	public void unbindUserDevice(String deviceId, MSmartListener listener) {
    	 if (TextUtils.isEmpty(deviceId)) {
             LogUtils.e("MSmartUserDeviceManagerImpl", "deleteDevice params invalid");
             listener.onError(4060, Code.getCodeMessage(4060));
             return;
         }
    	 new UnbindDeviceTask(this, deviceId, listener).execute();
	}
    
    /**
     * Runs synchronously on the caller's thread. "0xFF", compared without case, returns every
     * stored type name. Any other string is turned into one byte by Util.hexStringToByte and
     * looked up alone. An unknown type gives an empty list through onComplete, not an error, and
     * an empty argument reports 1002.
     */
    @Override
    public void getDeviceTypeName(String deviceType, MSmartListListener callBack) {
        
        if (TextUtils.isEmpty(deviceType)) {
            callBack.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        List<DeviceTypeName> deviceTypelist = new ArrayList<DeviceTypeName>();

        if ("0xFF".equalsIgnoreCase(deviceType)) {
            deviceTypelist = DBManager.getInstance().getDeviceTypeNameDB().queryAllDeviceTypeNames();
        } else {
            DeviceTypeName tempDevice = DBManager.getInstance().getDeviceTypeNameDB()
                    .queryDeviceTypeByDeviceType(Util.hexStringToByte(deviceType));
            if(tempDevice != null ){
                deviceTypelist.add(tempDevice);            
            }
        }
        
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        
        for(DeviceTypeName temp : deviceTypelist){
            resultList.add(Util.convertDeviceTypeNameToMap(temp));
        }
        callBack.onComplete(resultList);
    }
    
    /**
     * The deviceId argument is the value put through the device-SSID check, and ssid and mode must
     * be non-empty, or it reports 4038. Unlike the direct-AP methods, the user check comes before
     * the credentials are stored, so a 4053 failure leaves SstInitFactory untouched.
     * UnbindAndConfigureTask does the rest.
     */
    @Override
    public void configureDeviceToWifi(String ssid, String password,String mode,
    		String deviceId, MSmartMapListener listener,
    		MSmartStatusNotifyListener statusListener) {
    	if (TextUtils.isEmpty(ssid) || !Util.isMideaDevice(deviceId) || TextUtils.isEmpty(mode)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to wifi failed : params invalid");
            Util.callOnFailure(listener, 4038);
            return;
        }
    	
        if (getUserId().equals(DataFamily.INVALID_FAMILY_ID)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(listener, 4053);
            return;
        }
    	applySstWifiCredentials(ssid, password);
        new UnbindAndConfigureTask(this, deviceId, ssid, password, mode, statusListener, listener).execute();
	}

	@Override
	public void configureMSCDeviceToWifi(String brand, String routerSsid, String routerPwd, String extra, MSmartMapListener listener) {	
		applySstWifiCredentials(routerSsid, routerPwd);
	}

	/**
	 * Checks the router SSID and the device id but not the BSSID or mode. The credentials are
	 * stored before the user check, which here compares against DataUser.INVALID_USER_ID and still
	 * reports 4053. ConfigureTask receives every argument.
	 */
	@Override
	public void configureSoftApDevice(String ssid, String bssid, String password,String mode,
			String deviceId, MSmartMapListener listener,
			MSmartStatusNotifyListener statusListener) {
		if (TextUtils.isEmpty(ssid) || !Util.isMideaDevice(deviceId)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(listener, 4038);
            return;
        }
    	applySstWifiCredentials(ssid, password);
    	
        if (getUserId().equals(DataUser.INVALID_USER_ID)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(listener, 4053);
            return;
        }
        new ConfigureTask(this, deviceId, ssid, bssid, password, mode, statusListener, listener).execute();
	}

	/**
	 * Also requires non-empty router capabilities. A missing user is reported as 3107, as
	 * addDeviceBySSID does, not the 4053 the other configure methods use. The credentials are
	 * stored only after both checks pass.
	 */
	@Override
	public void startConfigureDeviceByManualSwitch(final String ssid,final String password, final String routerCapabilities, String deviceId, final MSmartMapListener callBack) {
	    if (TextUtils.isEmpty(ssid) || !Util.isMideaDevice(deviceId) || TextUtils.isEmpty(routerCapabilities)) {
	        LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to wifi failed : params invalid");
	        Util.callOnFailure(callBack, 4038);
	        return;
	    }

	    if (getUserId().equals(DataUser.INVALID_USER_ID)) {
	        LogUtils.e("MSmartUserDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
	        Util.callOnFailure(callBack, 3107);
	        return;
	    }
	    applySstWifiCredentials(ssid, password);
	    new MSmartUserDeviceManagerImpl$9(this, deviceId, ssid, password, routerCapabilities, callBack).execute();
	}

	/**
	 * configureDeviceByManualSwitch.resume() runs on a worker thread and returns an MSmartError,
	 * with null meaning success. onPostExecute turns that into onComplete or onError.
	 */
	@Override
	public void resumeConfigureDeviceByManualSwitch(final MSmartListener listener) {
		new AsyncTask<Void, Void, MSmartError>() {
			
			@Override
			protected MSmartError doInBackground(Void... params) {
				MSmartError error = configureDeviceByManualSwitch.resume();
				
				return error;
			}
			
			@Override
			protected void onPostExecute(MSmartError result) {
				
				super.onPostExecute(result);
				if(result == null){
					listener.onComplete();
				}else{
					listener.onError(result.getErrorCode(), result.getErrorMsg());
				}
				
				
			}
			
		}.execute();
	}

	/**
	 * The background step does nothing. stop() therefore runs in onPostExecute, on the main
	 * thread, after a round trip through the AsyncTask executor.
	 */
	@Override
	public void stopConfigureDeviceByManualSwitch() {
		new AsyncTask<Void, Void, MSmartError>() {
			@Override
			protected MSmartError doInBackground(Void... params) {
				
				return null;
			}

			@Override
			protected void onPostExecute(MSmartError object) {
				
				super.onPostExecute(object);
				configureDeviceByManualSwitch.stop();
			}
			
			}.execute();
	}

	/**
	 * Synchronous. It reads the general device table by device id rather than the user's binding
	 * rows, so it does not require the device to belong to the current user. An empty id reports
	 * 4060, and an unknown id reports 4067.
	 */
	@Override
	public void getDeviceOnlineStatus(String deviceId, MSmartMapListener listener) {
		if (TextUtils.isEmpty(deviceId)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "deleteDevice params invalid");
            listener.onError(4060, Code.getCodeMessage(4060));
            return;
        }
		
		DataDevice device = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceIdBySingle(deviceId);
		if (device == null) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "get device onlineStatus failed: cannot find device by deviceId = " + deviceId);
            listener.onError(4067, Code.getCodeMessage(4067));
            return;
        }
    	listener.onComplete(Util.convertDataDeviceToMap(device, true));

	}

	/**
	 * Requires a non-empty name and device id, and reports 1002 otherwise. The type is passed to
	 * the task class without any check.
	 */
	@Override
	public void modifyDeviceInfo(String deviceId, String name,String type, MSmartListener listener) {
	    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(deviceId)) {
	        new MSmartUserDeviceManagerImpl$13(this, deviceId, name, type, listener).execute();
	    } else {
	        LogUtils.e("MSmartUserDeviceManagerImpl", "modifyDeviceInfo params invalid");
	        listener.onError(1002, Code.getCodeMessage(1002));
	    }
	}

	
	/**
	 * The same checks and 1002 code as modifyDeviceInfo, keyed by serial number instead of device
	 * id.
	 */
	@Override
	public void modifyDeviceInfoBySn(String sn, String name, String type, MSmartListener callBack) {
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(sn)) {
            new MSmartUserDeviceManagerImpl$14(this, sn, name, type, callBack).execute();
		 
		}else{
	  		LogUtils.e("MSmartUserDeviceManagerImpl", "modifyDeviceInfoBySn params invalid");
	    	callBack.onError(1002, Code.getCodeMessage(1002));
	  	}
	}
	/**
	 * Returns an empty string, not null, for an SSID that fails isDeviceAP. Otherwise it returns
	 * the type byte from the SSID in Util's string form.
	 */
	@Override
	public String getDeviceTypeFromSSID(String ssid) {
		return (!isDeviceAP(ssid)) ? "" : Util.convertDeviceTypeToString(Util.getDeviceTypeFromSSID(ssid));
	}
	
	
	/**
	 * Returns a numeric code rather than reporting through a listener: 1002 for an empty string,
	 * then 6102, 6101 or 6104. The MSC test runs first, so a code that is MSC-style and valid once
	 * its mode is stripped gets 6102 even if the full string would also pass isQRCodeValid. A code
	 * that fails both tests gets 6104.
	 */
	@Override
	public int getConfigureTypeByQRCode(String qrCode) {
		if (TextUtils.isEmpty(qrCode)) {
            return 1002;
        }
		if (Util.isQRCodeMSC(qrCode) && isQRCodeValid(Util.getQRCodeWithoutMode(qrCode))) {
			return 6102;
		} else if (isQRCodeValid(qrCode)) {
			return 6101;
		} else {
			return 6104;
		}
	}

    @Override
    public void startSendSoundWave(String pRouterCapabilities, String pRouterSsid, String routerPwd,
                                   final MSmartMapListener pCallBack, MSmartStatusNotifyListener statusListener) {
        applySstWifiCredentials(pRouterSsid, routerPwd);
	}

	@Override
	public void startSendMSC(String pRouterCapabilities, String pRouterSsid, String routerPwd, String extra,
			final MSmartMapListener callBack) {
		applySstWifiCredentials(pRouterSsid, routerPwd);
	}
	
	@Override
	public void startSendMSC(String pRouterCapabilities, String pRouterSsid, String routerPwd, String countryCode,
			String extra, MSmartMapListener callBack) {
		applySstWifiCredentials(pRouterSsid, routerPwd);
	}
	
	@Override
	public void startMscPacket(String pRouterSsid, String pRouterPwd, String pRouterCapabilities) {
		applySstWifiCredentials(pRouterSsid, pRouterPwd);
	}
	
	@Override
	public void stopMscPacket() {}
	
	@Override
	public void stopSendMSC(MSmartListener callBack) {
		
	}

	@Override
	public void identifyByDevice(int deviceIdentifyId, String extra, final MSmartMapListener callBack, MSmartStatusNotifyListener statusListener) {
		
	}

	@Override
	public void identifyBySDK(String deviceID, final MSmartMapListener callBack) {
		
	}


	@Override
	public void activeDeviceBySN(String sn, MSmartListener callBack) {
	}
	
	/**
	 * Compares against 5000 with >=. With frequencies in MHz, as Android's ScanResult reports
	 * them, 2412 gives false and 5180 gives true.
	 */
	@Override
	public boolean is5GHzBand(int frequency) {
		return frequency >= 5000;
	}
	
	/**
	 * An empty device id reports 1002 before any request is made. The anonymous TypeToken subclass
	 * keeps the full generic type BaseResult<ApplianceInfoGetResult>, which Gson needs to parse
	 * the reply into the right result class.
	 */
	@Override
	public void getDeviceBindInfo(String deviceId, final MSmartMapListener listener) {
		if (TextUtils.isEmpty(deviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
		AsyncClient.post(Urls.command_appliance_info_bind_get, deviceRequest.appliancesInfoGet(deviceId), 
				new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>(){}.getType()) {
					
					
					@Override
					public void onSuccess(String responseBody,
							BaseResult<ApplianceInfoGetResult> response) {
						ApplianceInfoGetResult result = response.getResult();
						listener.onComplete(Util.convertDeviceBindInfoToMap(result, true));
						
					}

					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e("MSmartUserDeviceManagerImpl", "get device info failed : errorCode = " 
								+ error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
						listener.onError(error.getErrorCode(), error.getErrorMsg());
						
					}
		});
	}
	
	/**
	 * Posts a device list request for the current user. The reply carries the devices and the
	 * user-device rows as separate lists, which are joined by decimal device id. For each device,
	 * the first row with the same id supplies the bind user id before the device is turned into a
	 * map for the result.
	 */
	@Override
	public void getDeviceBindInfoForLife(final MSmartListListener listener) {
		AsyncClient.post(Urls.command_appliance_user_list_get, deviceRequest.getDeviceListByCurrentUser(), 
				new BaseJsonHttpResponseHandler<ApplianceUserListGetResult>(new TypeToken<BaseResult<ApplianceUserListGetResult>>(){}.getType()) {
					
					
					@Override
					public void onSuccess(String responseBody,
							BaseResult<ApplianceUserListGetResult> response) {
						ApplianceUserListGetResult result = response.getResult();
						
						List<DataDevice> dataDevices = result.getDataDeviceList();
						List<DataUserDevice> userDevices = result.getUserDeviceList();
						
						Map<String, Object> deviceInfo = new HashMap<String, Object>();
						List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
						
						for(DataDevice dataDevice : dataDevices){
							for(DataUserDevice userDevice : userDevices){
								if(userDevice.getDecDeviceId().equals(dataDevice.getDecDeviceId())){
									dataDevice.setBindUserId(userDevice.getBindUserId());
									deviceInfo = Util.convertDevBindInfoToMapForLife(dataDevice);
									break;
								}
							}
							
							resultList.add(deviceInfo);
						}
						
						listener.onComplete(resultList);
						
					}

				
					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e("MSmartUserDeviceManagerImpl", "get device info failed : errorCode = " 
								+ error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
						listener.onError(error.getErrorCode(), error.getErrorMsg());
						
					}
		});
	}
	

	/**
	 * The manager takes deviceId first and shareUserId second, the reverse of this method's
	 * parameters. Both must be non-empty, or it reports 1002.
	 */
	@Override
	public void requestShareDevice(String shareUserId, String deviceId, final MSmartListener listener) {
		if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(shareUserId)){
			listener.onError(1002, Code.getCodeMessage(1002));
			return;
		}
		
		requestShareDeviceManager.begShareDevice(deviceId, shareUserId, new RequestCallback<Bundle>() {
			
			@Override
			public void onError(MSmartError error) {
				LogUtils.e("MSmartUserDeviceManagerImpl", "requestShareDevice failed :" + error.toString());
				listener.onError(error.getErrorCode(), error.getErrorMsg());
			}
			
			@Override
			public void onComplete(Bundle data) {
				LogUtils.d("MSmartUserDeviceManagerImpl", "requestShareDevice success");
				listener.onComplete();
			}
		});
	}

	/**
	 * Sends the accept or reject answer to the cloud. Only after the server reports success, and
	 * only on accept, does it store a local user-device row and a friend row. If the sharer id is
	 * not numeric or the device is not in the device table, the exception becomes 1011 instead of
	 * onComplete. That happens after the server has already recorded the answer, and possibly
	 * after the first row was inserted.
	 */
	@Override
	public void responseShareDevice(final String deviceId, String shareUserId, final boolean isAccept, final MSmartListener listener) {
		if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(shareUserId)){
			listener.onError(1002, Code.getCodeMessage(1002));
			return;
		}
		
        // A final copy, so the anonymous handler below can read the non-final parameter.
        final String userId = shareUserId;
		AsyncClient.post(Urls.command_appliance_share_answer, deviceRequest.responeseShareDevice(deviceId, shareUserId, isAccept), 
				new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>(){}.getType()) {

					@Override
					public void onSuccess(String responseBody,
							BaseResult<Void> response) {

						if (isAccept) {
							try {
								UserDevice userDevice = new UserDevice();
								// The sharer becomes user_id and the current user becomes
								// bind_user_id. The SN is taken from the general device table, not
								// the user's rows.
								userDevice.setUser_id(Long.parseLong(userId));
								userDevice.setBind_user_id(getUserId());
								userDevice.setDevice_sn(DBManager.getInstance().getDeviceDB().queryDeviceByDeviceIdBySingle(deviceId).getSN());
                                DBManager.getInstance().getUserDeviceDB().insertUserDevice(userDevice);

                                UserFriend userFriend = new UserFriend(getUserId(), Long.parseLong(userId), null);
                                DBManager.getInstance().getUserFriendDB().insertUserFriend(userFriend);
                            } catch (Exception e) {
                                MSmartError error = new MSmartError(1011);
                                listener.onError(error.getErrorCode(), error.getErrorMsg());
                                return;
                            }
                        }

                        listener.onComplete();

                    }
					
					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e("MSmartUserDeviceManagerImpl", "responseShareDevice "
								+ " failed : errorCode = " + error.getErrorCode()  +  ", errorMsg = " + error.getErrorMsg());
						listener.onError(error.getErrorCode(), error.getErrorMsg());
					}
		});
	}

	/**
	 * An empty id reports 4060. The binding itself is done by the task class built from this
	 * manager, the id and the listener.
	 */
	@Override
	public void bindUserDevice(String deviceId, final MSmartListener listener) {
	    if (TextUtils.isEmpty(deviceId)) {
	        LogUtils.e("MSmartUserDeviceManagerImpl", "bindUserDevice params invalid");
	        listener.onError(4060, Code.getCodeMessage(4060));
	        return;
	    }
	    new MSmartUserDeviceManagerImpl$22(this, deviceId, listener).execute();
	}
	

	
	/**
	 * Only the SN is checked. The type and extra values go to the task unchanged.
	 */
	@Override
	public void bindUserDeviceBySn(String deviceSn, String type, String extra, final MSmartListener listener) {
		if (TextUtils.isEmpty(deviceSn)) {
	        LogUtils.e("MSmartUserDeviceManagerImpl", "bindUserDevice params invalid");
	        listener.onError(4060, Code.getCodeMessage(4060));
	        return;
	    }
		new MSmartUserDeviceManagerImpl$24(this, deviceSn, type, extra, listener).execute();
	
	}
	
	/**
	 * Like bindUserDeviceBySn, with the subtype also passed to its own task class.
	 */
	@Override
	public void bindUserDeviceBySnWithSubType(String deviceSn, String type, String extra, short subType,
			final MSmartListener listener) {
        if (TextUtils.isEmpty(deviceSn)) {
            LogUtils.e("MSmartUserDeviceManagerImpl", "bindUserDeviceBySnWithSubType params invalid");
            listener.onError(4060, Code.getCodeMessage(4060));
            return;
        }
        new MSmartUserDeviceManagerImpl$25(this, deviceSn, type, extra, subType, listener).execute();
	}


	
	/**
	 * Before any network call, the device must be among the current user's stored devices, matched
	 * by exact, case-sensitive decimal id, or it reports 4067. deleteDevice, in contrast, matches
	 * without case. Empty arguments report 1002.
	 */
	@Override
	public void shareDevice(String shareUserId, String deviceId, final MSmartListener listener) {
		if(TextUtils.isEmpty(shareUserId) || TextUtils.isEmpty(deviceId)){
			listener.onError(1002, Code.getCodeMessage(1002));
			return;
		}
		
		DataDevice device = null;
		List<DataDevice> devices = queryUserDevices();

        for (DataDevice deviceTemp : devices) {
            if (deviceId.equals(deviceTemp.getDecDeviceId())) {
                device = deviceTemp;
                break;
            }
        }
        
        if(device == null){
        	listener.onError(4067, Code.getCodeMessage(4067));
    		LogUtils.e("MSmartUserDeviceManagerImpl", "share device failed, cant find device in sql");
        	return;
        }
		AsyncClient.post(Urls.command_appliance_user_share_send, deviceRequest.shareDevice(shareUserId, deviceId), 
		new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>(){}.getType()) {

			@Override
			public void onSuccess(String responseBody, BaseResult<Void> response) {
				LogUtils.d("MSmartUserDeviceManagerImpl", "share device success");
				listener.onComplete();
				
			}

			@Override
			public void onFailure(MSmartError error) {
				LogUtils.e("MSmartUserDeviceManagerImpl", "share device failed, "
						+ "errorCode = "+ error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
				listener.onError(error.getErrorCode(), error.getErrorMsg());
			}
		});
	}
	
	/**
	 * The device id is checked before the share message, so when both are empty the caller gets
	 * 4060, not 1002.
	 */
	@Override
	public void responseOwnerShareDevice(String deviceId, String shareMessage, boolean isAccept, final MSmartListener listener) {
		if(TextUtils.isEmpty(deviceId)){
			listener.onError(4060, Code.getCodeMessage(4060));
			return;
		}
		
		if(TextUtils.isEmpty(shareMessage)){
			listener.onError(1002, Code.getCodeMessage(1002));
			return;
		}
		
		new MSmartUserDeviceManagerImpl$28(this, shareMessage, deviceId, isAccept, listener).execute();
	}

	@Override
	public void cancelShareDevice(String shareUserId, String deviceId, final MSmartListener listener) {
		if(TextUtils.isEmpty(shareUserId) || TextUtils.isEmpty(deviceId)){
			listener.onError(1002, Code.getCodeMessage(1002));
			return;
		}

		
		new MSmartUserDeviceManagerImpl$29(this, deviceId, shareUserId, listener).execute();
	}
	
	/**
	 * A null or empty id list reports 1002 without a request. Each container in the reply becomes
	 * one map, in the server's order.
	 */
	@Override
	public void getShareUserListByDeviceIds(List<String> deviceIds, final MSmartListListener listener) {
	    if (deviceIds == null || deviceIds.size() <= 0) {
	        listener.onError(1002, Code.getCodeMessage(1002));
	        return;
	    }
	    AsyncClient.post(Urls.command_appliance_share_user_list, userRequest.getShareUserList(deviceIds),
	            new BaseJsonHttpResponseHandler<ShareUserListGetResult>(
	                    new TypeToken<BaseResult<ShareUserListGetResult>>() {
                }.getType()) {

	                @Override
	                public void onSuccess(String responseBody, BaseResult<ShareUserListGetResult> response) {
	                    ShareUserListGetResult result = response.getResult();

	                    List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	                    for (ShareUserListGetResult.Container op : result.getList()) {
	                        resultList.add(Util.convertShareUserToMap(op));
	                    }

	                    listener.onComplete(resultList);

	                }

	                @Override
	                public void onFailure(MSmartError error) {
	                    LogUtils.e("MSmartUserDeviceManagerImpl", "get share user list failed, errorCode = "
	                            + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
	                    listener.onError(error.getErrorCode(), error.getErrorMsg());
	                }
	            });
	}

	/**
	 * The empty EventBus handler, on the main thread, for LAN-online events. It is what gives the
	 * registration in the constructor a subscriber method, and the events it receives are dropped.
	 */
	@Deprecated
	public void onEventMainThread(MakeLanDeviceOnlineEvent event) {
	}

	/**
	 * Reads the user id from shared preferences on every call, so a sign-in or sign-out takes
	 * effect on the next use. The stored value must be a Long for the cast to succeed, and
	 * DataUser.INVALID_USER_ID is returned when nothing is stored.
	 */
	static Long getUserId() {
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
            Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
    }

    /**
     * The current user's devices, from the plain user-device query rather than the ForSingle one
     * that getConfiguredDeviceList and the LAN scan use.
     */
    static List<DataDevice> queryUserDevices() {
        return DBManager.getInstance().getUserDeviceDB().queryAllDevicesByUeserId(getUserId());
    }

    /* Helpers of the task classes. Each job has one body; its other names call it. */

    static IDeviceDB getDeviceDao() {
        // The general device table, which is not limited to the current user.
        return DBManager.getInstance().getDeviceDB();
    }

    static IDeviceDB getDeviceDb() {
        return getDeviceDao();
    }

    static IUserDeviceDB getUserDeviceDao() {
        return DBManager.getInstance().getUserDeviceDB();
    }

    static IUserDeviceDB getUserDeviceDb() {
        return getUserDeviceDao();
    }

    /**
     * Wraps the query result in a new ArrayList, so callers can add or remove entries without
     * changing the list the query returned. getDeviceList and getLocalDeviceList return this same
     * copy.
     */
    static ArrayList<DataDevice> getUserDeviceList() {
        return new ArrayList<DataDevice>(queryUserDevices());
    }

    static List<DataDevice> getDeviceList() {
        return getUserDeviceList();
    }

    static List<DataDevice> getLocalDeviceList() {
        return getUserDeviceList();
    }

    /**
     * Drops the user's binding row of the device, as deleteDevice does.
     */
    static void removeUserDevice(Long userId, String sn) {
        DBManager.getInstance().getUserDeviceDB().deleteDeviceByUserIdAndSN(userId, sn);
    }

    /**
     * Only deletes the binding row, as removeUserDevice does.
     */
    static void removeCachedDevice(Long userId, String sn) {
        removeUserDevice(userId, sn);
    }

    /**
     * Deletes the user's binding row exactly as removeUserDevice does; it changes no status field.
     */
    static void updateDeviceNoSignalStatus(Long userId, String sn) {
        removeUserDevice(userId, sn);
    }

    /**
     * Devices are read from the database on every call and no copy is held here, so there is
     * nothing to refresh; the change is logged.
     */
    static void saveStatusNotifyChangeDevice(DataDevice device) {
        LogUtils.d("MSmartUserDeviceManagerImpl", "device changed : " + device);
    }

    /**
     * Only logs the device, like saveStatusNotifyChangeDevice.
     */
    static void updateDeviceCache(DataDevice device) {
        saveStatusNotifyChangeDevice(device);
    }

    /**
     * Only logs the device. It removes nothing from any store.
     */
    static void clearDeviceCache(DataDevice device) {
        saveStatusNotifyChangeDevice(device);
    }

    /**
     * Takes the device offline: over the cloud only while it stays stored, over both links once
     * it is removed (as deleteDevice does).
     */
    static void updateDeviceState(DataDevice device, boolean isDeviceInSQL) {
        // With isDeviceInSQL false, both LAN and WAN offline events are posted with false,
        // matching deleteDevice. With true, only the WAN event is posted, with true, matching the
        // offline branch of addDeviceBySSID.
        if (!isDeviceInSQL) {
            EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(device, false));
        }
        EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, isDeviceInSQL));
    }

    /**
     * Posts the same events as updateDeviceState.
     */
    static void updateDeviceStatus(DataDevice device, boolean isDeviceInSQL) {
        updateDeviceState(device, isDeviceInSQL);
    }

    /**
     * Posts the same events as updateDeviceState.
     */
    static void notifyUserDeviceUpdate(DataDevice device, boolean isDeviceInSQL) {
        updateDeviceState(device, isDeviceInSQL);
    }

    /**
     * The device is online over the cloud.
     */
    static void handleOnlineDevice(DataDevice device) {
        // The same event addDeviceBySSID posts when the new device reports WAN online.
        EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(device));
    }

    /**
     * Unregisters from EventBus first, so no handler runs while the scan and the configure session
     * are being stopped. The reset is given a listener that ignores both outcomes because no
     * caller waits on it. TcpManager, created by the constructor, is left running.
     */
    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        stopScanDeviceInWifi();
        stopConfigureDeviceToDirectAP(new MSmartListener() {
            @Override
            public void onComplete() {
                
            }
            
            @Override
            public void onError(int errorCode, String errorMsg) {
                
            }
        });
        initialized = false;
        LogUtils.i("MSmartUserDeviceManagerImpl", "release success");
    }
    
    /**
     * Standalone check of the QR helpers. It prints a marker line if the sample code fails
     * isQRCodeValid, then prints the SSID extracted from it.
     */
    public static void main(String[] args){

        if(!Util.isQRCodeValid("http://qrcode.vendor.example/index.html?v=1&type=0000AF111000W16DR&mode=1")){
            System.out.println("--------------");
        }
        
        System.out.println(Util.getSSIDFromQRCode("http://qrcode.vendor.example/index.html?v=1&type=0000AF111000W16DR&mode=1") + "------------");

    }
}
