/*
 * Implements the family device API: each call checks its input, confirms a current family where
 * needed, and hands the work to one of several places. These are the configure managers, the
 * broadcast and Wi-Fi managers, the local database through DBManager, or server requests through
 * DeviceRequest and AsyncClient; results come back to the listener as maps or lists of maps. The
 * current family id and user id are read from SharedPreferences on every call, and the family's
 * devices are queried from the device database each time rather than held here. Blocking server
 * calls run in AsyncTask.doInBackground and answer in onPostExecute, while most configure flows
 * only start their manager in the background and let its callback answer. Device state changes are
 * posted as LAN/WAN online and offline events on the default EventBus, which the constructor
 * registers with and release() leaves.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IFamilyDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.datas.DataUser;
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
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.family.configure.AddConfiguredDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.AddNewDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.ConfigureSoftApDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.ConfigureVoiceDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.AddMSCDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.ConfigureDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.ConfigureMSCDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.IdentifyManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.MSCManager;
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
 * Build only after MSmartSDK holds an application context, and call release() when finished so the
 * EventBus registration made in the constructor is removed and the running scan and direct-AP flow
 * are stopped.
 */
public class MSmartFamilyDeviceManagerImpl implements IRelease, MSmartDeviceManager {
    /**
     * Application context taken from MSmartSDK at construction; it is used for the user-id
     * preference lookup and for the display names in getDeviceNameBySSID, while getCurrentFamilyId
     * reads the SDK context itself because it is static.
     */
    private Context appContext;
    /**
     * Guards the constructor setup; release() clears it again, and the flag belongs to this
     * instance only.
     */
    private boolean initialized = false;


    /**
     * Server request builder: activation, 2G add, device lists, unbind and rename are called from
     * doInBackground and return either a result or an MSmartError, which onPostExecute tells apart
     * with instanceof; appliancesInfoGet only builds the body passed to AsyncClient.post.
     */
    DeviceRequest deviceRequest;
    /**
     * Runs both startConfigureDeviceToDirectAP overloads; stopConfigureDeviceToDirectAP and
     * release() reset it, so a reset cancels whichever overload started it.
     */
    AddNewDeviceManager addNewDeviceManager;
    /**
     * Runs the configure step of addDeviceBySSID; stopAddDeviceBySSID resets it.
     */
    private AddConfiguredDeviceManager addConfiguredDeviceManager;
    /**
     * Started by both startSendMSC overloads and reset by stopSendMSC.
     */
    AddMSCDeviceManager addMscDeviceManager;
    /**
     * Used only by startSendSoundWave; no stop method here resets it.
     */
    ConfigureVoiceDeviceManager configureVoiceDeviceManager;
    /**
     * Shared by identifyBySDK and identifyByDevice, which differ only in the device type they pass
     * and in how they read the callback.
     */
    private IdentifyManager identifyManager;
    /**
     * Device type table loaded once in the constructor; getDeviceNameBySSID searches this list, so
     * types written to the database later are not seen by this instance.
     */
    private List<DataType> deviceTypes;
    /**
     * Sends the raw multicast of startMscPacket and is stopped by stopMscPacket.
     */
    private MSCManager mscManager;
    /**
     * Serves configureDeviceToWifi only.
     */
    ConfigureDeviceManager configureDeviceManager;
    /**
     * Serves configureMSCDeviceToWifi only.
     */
    ConfigureMSCDeviceManager configureMscDeviceManager;
    /**
     * Serves configureSoftApDevice only.
     */
    ConfigureSoftApDeviceManager configureSoftApDeviceManager;


    /**
     * Fails fast with NullPointerException when the SDK has no context, since TcpManager.create
     * below needs it; the remaining fields are then built in order and the flag is set last.
     */
    public MSmartFamilyDeviceManagerImpl() {
        if (!initialized) {
            appContext = MSmartSDK.getInstance().getAppContext();
            /*检查context, 如果还未获取context，抛出异常*/
            if (appContext == null) {
                throw new NullPointerException("MSmartSDK is not initialized!");
            }
            /*检查TcpManager*/
            if (TcpManager.getInstance() == null) {
                // TcpManager is a shared singleton, created only when absent so an instance made
                // elsewhere is kept.
                TcpManager.create(appContext);
            }

            /*注册消息事件*/
            EventBus.getDefault().register(this);

            deviceRequest = new DeviceRequest();
            addNewDeviceManager = new AddNewDeviceManager();
            addConfiguredDeviceManager = new AddConfiguredDeviceManager();
            addMscDeviceManager = new AddMSCDeviceManager();
            configureVoiceDeviceManager =new ConfigureVoiceDeviceManager();
            identifyManager = new IdentifyManager();
            // Reads the whole type table now; a type table that is empty at this moment stays
            // empty for this instance's name lookups.
            deviceTypes = DBManager.getInstance().getDeviceDB().queryAllTypes();
            mscManager = new MSCManager();
            configureDeviceManager = new ConfigureDeviceManager();
            configureMscDeviceManager = new ConfigureMSCDeviceManager();
            configureSoftApDeviceManager = new ConfigureSoftApDeviceManager();

            // Set only after every field is built, so an exception thrown above leaves the flag
            // false.
            initialized = true;
            LogUtils.i("MSmartFamilyDeviceManagerImpl", "MSmartDeviceManagerImpl initialize success");
        }
    }

    /**
     * 当前扫描设备的回调
     */
    private RequestCallback<Bundle> scanCallback;

    /**
     * 开始扫描当前网络可添加的设备
     * <p>
     * 每扫描一次结束后，都会返回一次结果，已在当前家庭中的设备会带上家庭中的状态及名称
     *
     * @param listener 扫描结果返回集合
     */
    @Override
    public void startScanDeviceInWifi(final MSmartListListener listener) {
        // Scanning runs through BroadcastManager, and each round the manager reports becomes one
        // call to listener.onComplete.
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "start scan");
        // A new scan first unregisters the earlier callback, so the old listener stops receiving
        // rounds before the field is replaced.
        if (scanCallback != null){
            stopScanDeviceInWifi();
        }
        // Each round delivers a Bundle whose result_list holds the devices found on the LAN; every
        // one is matched against the current family and converted with its in-family flag.
        scanCallback = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                LogUtils.i("MSmartFamilyDeviceManagerImpl", "scan success : " + bundle.toString());
                ArrayList<DataDevice> deviceList = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
                List<Map<String, Object>> result = new ArrayList<>();
                // The family's devices are read once per round, not once per scanned device.
                List<DataDevice> currentFamilyDevicelist = getCurrentFamilyDevices();
                for (DataDevice d : deviceList
                        ) {
                    boolean isInFamily = false;
                    LogUtils.i("MSmartFamilyDeviceManagerImpl", "get device : " + d.toString());
                    for (DataDevice family_d : currentFamilyDevicelist
                            ) {
                        // SN is the join key. A match copies activation, LAN/WAN online state and
                        // the stored name onto the scanned object; a device with no match keeps
                        // its scanned fields. Example: two scanned devices where only the first
                        // shares an SN with a family device give two maps, the first with
                        // isInFamily true and the family name, the second with false.
                        if (family_d.getSN().equals(d.getSN())) {
                            isInFamily = true;
                            d.setActivateStatus(family_d.isActivated());
                            d.setLanOnlineStatus(family_d.isLanOnline());
                            d.setWanOnlineStatus(family_d.isWanOnline());
                            d.setName(family_d.getName());
                            break;
                        }
                    }
                    LogUtils.i("MSmartFamilyDeviceManagerImpl", "feet device : " + d.toString() + "  add: " + isInFamily);
                    result.add(Util.convertScanDeviceInWifiResultToMap(d, isInFamily));
                }
                listener.onComplete(result);
            }

            @Override
            public void onError(MSmartError error) {
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        };
        // Integer.MAX_VALUE is passed as the period argument; the same callback object is later
        // handed to unregisterListener, which is why it is kept in a field.
        BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE,scanCallback,null);
    }

    @Override
    public void stopScanDeviceInWifi() {
        // Removes the callback stored by startScanDeviceInWifi; the field keeps its value, so a
        // later start call unregisters it again before replacing it.
        BroadcastManager.getInstance().unregisterListener(scanCallback);
    }

    @Override
    public void addDeviceBySSID(String ssid, boolean checkDevice, MSmartMapListener listener) {

    }

    /**
     * 根据ssid，将设备添加到家庭或个人
     *
     * @param ssid     需要添加的设备的ssid
     * @param listener 添加设备结果返回接口
     */
    @Override
    public void addDeviceBySSID(final String ssid, final MSmartMapListener listener) {
        /*判断参数*/
        if (!Util.isMideaDevice(ssid)) {
            // Checks run in order: SSID format, then family selection, then duplicate lookup; each
            // failure returns before any configure work starts.
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "add device by ssid failed : ssid is invalid");
            listener.onError(4001, Code.getCodeMessage(4001));
            return;
        }
        /*判断当前是否登录了家庭*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "add device by ssid failed :" + Code.getCodeMessage(4053));
            listener.onError(4053, Code.getCodeMessage(4053));
            return;
        }

        /*判断个人或家庭中是否已经添加此设备*/
        DataDevice addedDevice = null;
        // A device already stored for the current family with the same SSID, compared without
        // case, is reported at once with the in-family flag, and no configure run is started.
        for (DataDevice d : getCurrentFamilyDevices()
                ) {
            if (d.getSSID().equalsIgnoreCase(ssid)) {
                addedDevice = d;
                break;
            }
        }
        if (addedDevice != null) {
            listener.onComplete(Util.convertDataDeviceToMap(addedDevice, true));
            return;
        }
        /*添加设备*/
        addConfiguredDeviceManager.startConfigure(ssid, new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                // The configure manager returns the added device under the key device, converted
                // with the same flag true as the already-added case.
                DataDevice addedDevice = (DataDevice) bundle.getSerializable("device");
                listener.onComplete(Util.convertDataDeviceToMap(addedDevice, true));
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "add device by ssid failed :" + error.toString());
                Util.callOnFailure(listener, error);
            }
        });
    }

    /**
     * 停止当前根据ssid添加设备的操作
     *
     * @param listener
     */
    @Override
    public void stopAddDeviceBySSID(final MSmartListener listener) {
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "start reset add configured device");
        // The listener is answered only from the reset callback, so onComplete means the manager
        // reported its reset done, and a failed reset passes its code and message through.
        addConfiguredDeviceManager.reset(new RequestCallback() {
            @Override
            public void onComplete(Object o) {
                LogUtils.d("MSmartFamilyDeviceManagerImpl", "reset add configured device success");
                listener.onComplete();
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "reset add configured device failed :" + error.toString());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * 获取当前连接的路由器SSID
     *
     * @return
     */
    @Override
    public String getCurrentSSID() {
        // Reads the connection info from WifiConnectivityManager and returns whatever SSID text
        // Util.getSSIDFromWifiInfo extracts from it.
        String ssid = Util.getSSIDFromWifiInfo(WifiConnectivityManager.getInstance().getConnectWifiInfo());
        return ssid;
    }

    /**
     * 连接WIFI路由器，SSID及密码必须知晓
     *
     * @param ssid     路由器SSID
     * @param pass     路由器密码
     * @param listener 连接结果返回接口
     */
    @Override
    public void connectAPBySSID(String ssid, String pass, final MSmartMapListener listener) {
        /*判断参数*/
        if (TextUtils.isEmpty(ssid)) {
            // Only the SSID is required by this overload; the four-argument overload also requires
            // a non-empty password. Both report a bad argument as 4001.
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "connect ap by ssid failed : ssid is invalid");
            Util.callOnFailure(listener, 4001);
            return;
        }
        /*连接路由器*/
        ScanResultFilter scanResultFilter = new ScanResultFilter();
        scanResultFilter.addRules("SSID", ssid);
        WifiConnectivityManager.getInstance().connect(ssid, pass, "", true,
                new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        // The connect result Bundle is flattened into one map by
                        // Util.convertScanResultBundleToMap, in both overloads.
                        listener.onComplete(Util.convertScanResultBundleToMap(bundle));
                    }

                    @Override
                    public void onError(MSmartError error) {
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    @Override
    public void connectAPBySSID(String ssid, String capabilities, String password, final MSmartMapListener listener) {
        /*判断参数*/
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            // Both SSID and password must be non-empty here; capabilities is passed through to the
            // connect call unchecked.
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "connect ap by ssid failed : ssid is invalid");
            Util.callOnFailure(listener, 4001);
            return;
        }
        /*连接路由器*/
        ScanResultFilter scanResultFilter = new ScanResultFilter();
        scanResultFilter.addRules("SSID", ssid);
        WifiConnectivityManager.getInstance().connect(ssid, capabilities, password, true,
                new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        listener.onComplete(Util.convertScanResultBundleToMap(bundle));
                    }

                    @Override
                    public void onError(MSmartError error) {
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    /**
     * 查询当前可扫描到的WiFi路由器
     *
     * @param listener
     */
    @Override
    public void getWifiList(final MSmartListListener listener) {
        // Same conversion as startScanWifiList; the only difference is the count argument to
        // startScan, 1 here and Integer.MAX_VALUE there.
        WifiConnectivityManager.getInstance().startScan(new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                LogUtils.i("MSmartFamilyDeviceManagerImpl", "scanRouterAP : scan success");
                // Each ScanResult under resultList becomes one map, in the order the scan returned
                // them.
                List<ScanResult> resultList = bundle.getParcelableArrayList("resultList");
                List<Map<String, Object>> result = new ArrayList<>();
                /*对结果进行转换*/
                for (ScanResult r : resultList
                        ) {
                    result.add(Util.convertScanResultToMap(r));
                }

                listener.onComplete(result);
            }

            @Override
            public void onError(MSmartError error) {
                Util.callOnFailure(listener, error);
            }
        },1,null);
    }

    @Override
    public void startScanWifiList(final MSmartListListener listener) {
        // Pair with stopScanWifiList, which calls WifiConnectivityManager.stopScan; each completed
        // scan is converted to a list of maps and delivered separately.
        WifiConnectivityManager.getInstance().startScan(new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                LogUtils.i("MSmartFamilyDeviceManagerImpl", "scanRouterAP : scan success");
                List<ScanResult> resultList = bundle.getParcelableArrayList("resultList");
                List<Map<String, Object>> result = new ArrayList<>();
                /*对结果进行转换*/
                for (ScanResult r : resultList
                        ) {
                    result.add(Util.convertScanResultToMap(r));
                }

                listener.onComplete(result);
            }

            @Override
            public void onError(MSmartError error) {
                Util.callOnFailure(listener, error);
            }
        }, Integer.MAX_VALUE,null);
    }

    @Override
    public void stopScanWifiList() {
        WifiConnectivityManager.getInstance().stopScan();
    }

    @Override
    public void startConfigureDeviceToDirectAP(final String ssid_router, final String pwd_router, final String ssid_device, final MSmartMapListener listener, final MSmartStatusNotifyListener listener_notify) {
        // The router SSID must be non-empty and the device SSID must pass the device-AP check;
        // both failures use 4038. The router password may be empty.
        if (TextUtils.isEmpty(ssid_router) || !Util.isMideaDevice(ssid_device)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(listener,4038);
            return;
        }
        // Credentials go to SstInitFactory before the family check, so they are stored even when
        // the call then returns with 4053.
        setSstWifiCredentials(ssid_router,pwd_router);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return;
        }
        // doInBackground only starts the configure manager and returns null at once; onPostExecute
        // is not overridden, so the listener hears only from the manager's callback.
        // listener_notify is not passed on.
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // The first empty string fills the encrypted-password slot that the six-argument
                // overload fills with pwd_router_encrypt.
                addNewDeviceManager.startConfigure(ssid_device, ssid_router, pwd_router, "", "",
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataDevice device = (DataDevice) bundle.getSerializable("device");
                                LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure device to direct ap success : " + device.toString());
                                listener.onComplete(Util.convertDataDeviceToMap(device, true));
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure device to direct ap failed : " + error.toString());
                                Util.callOnFailure(listener, error);
                            }
                        });
                return null;
            }
        }.execute();
    }

    @Override
    public void startConfigureDeviceToDirectAP(final String ssid_router, final String pwd_router, final String pwd_router_encrypt, final String ssid_device, final MSmartMapListener listener, final MSmartStatusNotifyListener listener_notify) {
        // This overload additionally requires a non-empty pwd_router_encrypt, checked together
        // with the SSIDs under the same code 4038.
        if (TextUtils.isEmpty(ssid_router) || !Util.isMideaDevice(ssid_device) || TextUtils.isEmpty(pwd_router_encrypt)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(listener,4038);
            return;
        }
        setSstWifiCredentials(ssid_router,pwd_router);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return;
        }
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                addNewDeviceManager.startConfigure(ssid_device, ssid_router, pwd_router, pwd_router_encrypt, "",
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataDevice device = (DataDevice) bundle.getSerializable("device");
                                LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure device to direct ap success : " + device.toString());
                                listener.onComplete(Util.convertDataDeviceToMap(device, true));
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure device to direct ap failed : " + error.toString());
                                Util.callOnFailure(listener, error);
                            }
                        });
                return null;
            }
        }.execute();
    }

    @Override
    public void stopConfigureDeviceToDirectAP(final MSmartListener listener) {
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "start reset configure");
        // Resets the manager shared by both direct-AP overloads; release() calls this with a
        // listener that ignores the outcome.
        addNewDeviceManager.reset(new RequestCallback() {
            @Override
            public void onComplete(Object o) {
                LogUtils.d("MSmartFamilyDeviceManagerImpl", "reset configure success");
                listener.onComplete();
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "reset configure failed :" + error.toString());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * 检测二维码是否合法
     *
     * @param code
     * @return
     */
    @Override
    public boolean isQRCodeValid(String code) {
        return Util.isQRCodeValid(code);
    }

    /**
     * 检测设备AP名称是否合法
     *
     * @param ssid
     * @return
     */
    @Override
    public boolean isDeviceAP(String ssid) {
        return Util.isMideaDevice(ssid);
    }

    /**
     * 获取二维码中的AP名称，不合法二维码返回null
     *
     * @param code
     * @return
     */
    @Override
    public String getSSIDFromQRCode(String code) {
        // Invalid codes give null here, while getSNFromQRCode hands back the input string instead,
        // so only this method needs a null check by callers.
        return !isQRCodeValid(code) ? null : Util.getSSIDFromQRCode(code);
    }

    /**
     * 获取二维码中的SN号，不合法二维码返回原字符串
     *
     * @param code
     * @return
     */
    @Override
    public String getSNFromQRCode(String code) {
        // Example: an input that fails isQRCodeValid, such as an arbitrary SN string, is returned
        // as is, so callers may pass either a QR code or a bare SN.
        return isQRCodeValid(code) ? Util.getSNFromQRCode(code) : code;
    }

    /**
     * @param qrcode
     * @param listener
     */
    @Override
    public void activeDeviceByQRCode(final String qrcode, final MSmartListener listener) {
        /*校验二维码*/
        if (!isQRCodeValid(qrcode)) {
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "active device by QRCode failed : qrCode Invalid");
            Util.callOnFailure(listener, 4002);
            return ;
        }
        /*判断用户是否已经登录*/
        List<DataFamily> families = DBManager.getInstance().getFamilyDB().queryAllFamilies(getCurrentUserId());
        // The current user must own at least one family in the local database; a null or empty
        // list is reported as 7022 before the current family is checked.
        if (families == null || families.size() <= 0){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "activeDeviceByQRCode failed :" + Code.getCodeMessage(7022));
            listener.onError(7022, Code.getCodeMessage(7022));
            return ;
        }
        /*判断当前是否登录了家庭*/
        final Long current_family_id = getCurrentFamilyId();
        // The id is read once into a final local so the background request uses the same family
        // that passed this check.
        if (current_family_id.equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "activeDeviceByQRCode failed :" + Code.getCodeMessage(4053));
            listener.onError(4053, Code.getCodeMessage(4053));
            return ;
        }
        /*激活设备*/
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // On failure the request returns an MSmartError; onPostExecute treats any other
                // object, null included, as success.
                return deviceRequest.activeDeviceByQRCode(qrcode, current_family_id);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o instanceof MSmartError){
                    MSmartError error = (MSmartError) o;
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "activeDeviceByQRCode failed :" + error.toString());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }else{
                    listener.onComplete();
                }
            }
        }.execute();
    }

    @Override
    public void add2GDeviceByQRCode(final String qrcode, final MSmartMapListener listener) {
        // The listener is checked first, since the failure paths below call it.
        Util.notNull(listener,"add2GDeviceByQRCode callBack");
        /*校验二维码*/
        if (!Util.is2GDeviceQRCodeValid(qrcode)) {
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "active device by QRCode failed : qrCode Invalid");
            Util.callOnFailure(listener, 4002);
            return;
        }
        /*判断当前是否登录了家庭*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "add device by ssid failed :" + Code.getCodeMessage(4053));
            listener.onError(4053, Code.getCodeMessage(4053));
            return ;
        }
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // The family id is read again on the worker thread rather than reusing the value
                // checked above.
                return deviceRequest.add2GDeviceByQRCode(qrcode, getCurrentFamilyId());
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o instanceof MSmartError){
                    MSmartError error = (MSmartError) o;
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "add2GDeviceByQRCode failed :" + error.toString());
                    Util.callOnFailure(listener, error);
                }else{
                    // A non-error result is cast to DataDevice and converted with flag false,
                    // unlike the true used by the other device conversions in this class.
                    DataDevice device = (DataDevice) o;
                    Map<String,Object> r = Util.convertDataDeviceToMap(device, false);
                    listener.onComplete(r);
                }
            }
        }.execute();
    }

    /**
     * 获取家庭中所有已添加/绑定设备列表
     *
     * @param listener
     */
    @Override
    public void getConfiguredDeviceList(final MSmartListListener listener) {
        // The database read and conversion run on the worker thread; the list, possibly empty, is
        // delivered in onPostExecute on the main thread. Devices are selected by current family id
        // and converted with convertDataDeviceToMap.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (DataDevice d : getCurrentFamilyDevices()
                        ) {
                    list.add(Util.convertDataDeviceToMap(d, true));
                }
                return list;
            }

            @Override
            protected void onPostExecute(Object o) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                super.onPostExecute(list);
                listener.onComplete(list);
            }
        }.execute();
    }

    /**
     * 获取当前用户的所有设备列表
     * */
    @Override
    public void getAllDeviceList(final MSmartListListener listener) {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                List<Map<String, Object>> list = new ArrayList<>();

                // An MSmartError is passed on to onError. Any other result that is not a List
                // produces an empty list through onComplete.
                Object result = deviceRequest.getAllDeviceList(getCurrentUserId());
                if (result instanceof MSmartError) {
                    return result;
                }
                if (!(result instanceof List)) {
                    return list;
                }
                for (Object d : (List) result
                        ) {
                    // Each element is cast to DataDevice and converted with the family-aware
                    // converter, so the request's list must hold only DataDevice objects.
                    list.add(Util.convertDataFamilyDeviceToMap((DataDevice) d, true));
                }
                return list;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The error branch returns before super.onPostExecute, which is reached only for
                // lists.
                if (o instanceof MSmartError) {
                    MSmartError error = (MSmartError) o;
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "getAllDeviceList failed :" + error.toString());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                    return;
                }
                List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                super.onPostExecute(list);
                listener.onComplete(list);
            }
        }.execute();
    }

    /**
     * Stores the router SSID and password in the SstInitFactory singleton ahead of a configure
     * flow; an IllegalArgumentException is printed and swallowed, so the calling method continues
     * either way.
     */
    private static void setSstWifiCredentials(String ssid, String pwd) {
        try {
            SstInitFactory.INSTANCE.setSSIDAndPassword(ssid, pwd);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getAllDeviceListFromLocal(final MSmartListListener listener) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<Map<String, Object>> list = new ArrayList<>();
                // Local-only variant of getAllDeviceList: devices are selected by user id rather
                // than family id and no server call is made; an empty result still reaches
                // onComplete.
                List<DataDevice> deviceList = DBManager.getInstance().getDeviceDB().queryAllDevicesByUserId(getCurrentUserId());
                for (DataDevice d : deviceList
                        ) {
                    list.add(Util.convertDataFamilyDeviceToMap(d, true));
                }
                return list;
            }

            @Override
            protected void onPostExecute(Object o) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                super.onPostExecute(list);
                listener.onComplete(list);
            }
        }.execute();
    }

    /**
     * 依据ssid获取设备名称
     *
     * @param ssid
     * @return
     */
    @Override
    public String getDeviceNameBySSID(String ssid) {
        // The SSID itself is the fallback result, returned when it fails the device check or no
        // stored type matches.
        String result = ssid;
        if (!Util.isMideaDevice(ssid)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "getDeviceNameBySSID faild : ssid invalid");
            return result;
        }
        // The type byte parsed from the SSID is compared with each DataType until the first match.
        byte deviceType = Util.getDeviceTypeFromSSID(ssid);
        /*查询设备名称*/
        for (DataType d : deviceTypes
                ) {
            if (d.getDeviceType() == deviceType) {
                // Example: for an SSID ending in _A1B2 whose type matches an entry named N, the
                // result is N followed by A1B2; with no underscore the SSID is returned unchanged
                // even though a type matched.
                if (ssid.lastIndexOf("_") != -1){
                    result = d.getDeviceName(appContext) + ssid.substring(ssid.lastIndexOf("_") + 1);
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void getConfiguredDeviceBySSID(final String ssid, final MSmartMapListener listener) {
        // A malformed SSID fails on the caller's thread with 4001 before any task starts.
        if (!Util.isMideaDevice(ssid)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "getDeviceNameBySSID failed : ssid invalid");
            Util.callOnFailure(listener, 4001);
            return ;
        }

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                DataDevice result = null;
                for (DataDevice d : getCurrentFamilyDevices()
                        ) {
                    if (d.getSSID().equalsIgnoreCase(ssid)) {
                        result = d;
                        break;
                    }
                }
                // null marks that no family device has this SSID, compared without case;
                // onPostExecute turns it into error 4067.
                return result == null ? null : Util.convertDataDeviceToMap(result,true);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Map<String,Object> result = (Map<String,Object>)o;
                if(result == null){
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "getConfiguredDeviceBySSID failed: " + Code.getCodeMessage(4067));
                    Util.callOnFailure(listener, 4067);
                }else{
                    listener.onComplete(result);
                }
            }
        }.execute();
    }

    @Override
    public void deleteDevice(final String sn, final MSmartListener listener) {
        // An empty SN fails at once with 4060 and no server call.
        if (TextUtils.isEmpty(sn)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "deleteDevice params invalid");
            listener.onError(4060, Code.getCodeMessage(4060));
            return ;
        }
        /*开始执行删除任务*/
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // The server unbind comes first; local state changes only after it succeeds.
                Object result = deviceRequest.appliancesInfoUnbind(sn);
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o instanceof MSmartError){
                    MSmartError error = (MSmartError) o;
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "delete device failed :" + error.toString());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }else{
                    /*设备下线并删除本地数据*/
                    DataDevice device = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceId(sn);
                    if (device != null){
                        EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(device, false));
                        EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, false));
                    }
                    // The delete is keyed by the current family id and the SN, the same call
                    // removeDeviceFromFamily makes.
                    DBManager.getInstance().getDeviceDB().deleteDevice(getCurrentFamilyId(), sn);
                    listener.onComplete();
                }
            }
        }.execute();
    }

    /**
     * 查询指定设备当前的网络状态
     *
     * @param sn
     * @param listener
     */
    @Override
    public void getDeviceOnlineStatus(final String sn, final MSmartMapListener listener) {
        // An empty SN fails with 4060, and only devices already in the local database are queried;
        // an unknown SN is reported as 4067.
        if (TextUtils.isEmpty(sn)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "deleteDevice params invalid");
            listener.onError(4060, Code.getCodeMessage(4060));
            return ;
        }
        final DataDevice device = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceId(sn);
        if (device == null){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "get device onlineStatus failed: cannot find device by deviceId = " + sn);
            listener.onError(4067 , Code.getCodeMessage(4067));
        }else{
            /*根据服务器返回信息，对设备的状态及时进行更新*/
            /*开始执行查询任务*/
            AsyncClient.post(Urls.command_appliance_info_bind_get,
                    deviceRequest.appliancesInfoGet(sn),
                    new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(
                            new TypeToken<BaseResult<ApplianceInfoGetResult>>() {}.getType()) {
                        @Override
                        public void onSuccess(String response, BaseResult<ApplianceInfoGetResult> baseResult) {
                            /*更新设备激活状态，wan在线状态*/
                            DBManager.getInstance().getDeviceDB().updateActivateStatus(device.getSN(), true);
                            // Any successful reply marks the device activated in the database and
                            // on the object, then the WAN flag follows the reply's online value.
                            device.setActivateStatus(true);
                            device.setWanOnlineStatus(baseResult.getResult().isOnline());
                            // Database and event follow the same value; the offline event carries
                            // true because the device stays stored, as in
                            // updateDeviceState(device, true).
                            if (baseResult.getResult().isOnline()){
                                DBManager.getInstance().getDeviceDB().updateWanOnlineStatus(device.getSN(), true);
                                EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(device));
                            }else{
                                DBManager.getInstance().getDeviceDB().updateWanOnlineStatus(device.getSN(), false);
                                EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, true));
                            }
                        }

                        @Override
                        public void onFailure(MSmartError error) {

                        }
                    });
            // The listener is answered as soon as post returns, from the device's current fields;
            // the reply's updates go to the database and EventBus subscribers, not to this
            // listener.
            Map<String, Object> result = Util.convertDataDeviceToMap(device, true);
            listener.onComplete(result);
        }
    }

    /**
     * 更新设备信息
     *
     * @param deviceId
     * @param mark
     * @param icon
     * @param listener
     */
    @Override
    public void modifyDeviceInfo(final String deviceId, final String mark, final String icon, final MSmartListener listener) {
        // The device id and new name are required and fail with 1002; the icon may be empty.
        if (TextUtils.isEmpty(mark) || TextUtils.isEmpty(deviceId)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "modifyDeviceInfo params invalid");
            listener.onError(1002, Code.getCodeMessage(1002));
            return ;
        }
        /*开始执行修改任务*/
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                Object result = deviceRequest.appliancesInfoModify(deviceId, mark, icon);
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // On success only the name is written locally, keyed by the same device id; the
                // icon goes to the server alone.
                if (o instanceof MSmartError){
                    MSmartError error = (MSmartError) o;
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "modifyDeviceInfo failed :" + error.toString());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }else{
                    /*更新本地数据*/
                    DBManager.getInstance().getDeviceDB().modifyDeviceNameByDeviceId(deviceId, mark);
                    listener.onComplete();
                }
            }
        }.execute();
    }

    @Override
    public void modifyDeviceInfoBySn(String sn, String mark, String icon, MSmartListener listener) {
        //This method not supported
    }

    @Override
    public void stopSendMSC(final MSmartListener listener) {
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "start reset SendMSC");
        // Resets the manager shared by both startSendMSC overloads and relays its outcome to the
        // listener.
        addMscDeviceManager.reset(new RequestCallback() {
            @Override
            public void onComplete(Object o) {
                LogUtils.d("MSmartFamilyDeviceManagerImpl", "reset SendMSC success");
                listener.onComplete();
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "reset SendMSC failed :" + error.toString());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void activeDeviceBySN(final String sn, final MSmartListener listener) {
        // An empty SN fails with 1002; the activation flag is stored locally only after the server
        // call succeeds.
        if (TextUtils.isEmpty(sn)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "activeDeviceBySN params invalid");
            listener.onError(1002, Code.getCodeMessage(1002));
            return ;
        }
        /*激活设备*/
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                return deviceRequest.activeDeviceBySN(sn);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o instanceof MSmartError){
                    MSmartError error = (MSmartError) o;
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "activeDeviceBySN failed :" + error.toString());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }else{
                    DBManager.getInstance().getDeviceDB().updateActivateStatus(sn, true);
                    listener.onComplete();
                }
            }
        }.execute();
    }

    @Override
    public boolean is5GHzBand(int frequency) {
        // Example: 2412 gives false and 5180 gives true; the test is a plain threshold, so any
        // value of 5000 or more counts.
        return frequency >= 5000;
    }

    @Override
    public void identifyBySDK(String ssid, final MSmartMapListener listener) {
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "identify By SDK");
        // Passes 0 as the device type, the value identifyByDevice refuses, so the two entry points
        // never overlap; the first onComplete completes the listener.
        identifyManager.startIdentify(ssid, 0, new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                LogUtils.i("MSmartFamilyDeviceManagerImpl", "identify By SDK : " + bundle.toString());
                DataDevice device = (DataDevice)bundle.getSerializable("device");
                listener.onComplete(Util.convertDataDeviceToMap(device, true));
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "identify By SDK : " + error.toString());
                Util.callOnFailure(listener, error);
            }
        });
    }

    @Override
    public void identifyByDevice(int deviceType, String ssid, final MSmartMapListener listener, final MSmartStatusNotifyListener listener2) {

        // A device type of 0 is rejected with 4072 before the manager starts.
        if (deviceType == 0){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "start identify by device failed : " + Code.getCodeMessage(4072));
            listener.onError(4072, Code.getCodeMessage(4072));
            return ;
        }
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "identify By Device start");
        identifyManager.startIdentify(ssid, deviceType,new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {

                LogUtils.i("MSmartFamilyDeviceManagerImpl", "identify By Device success : " + bundle.toString());
                // onComplete may fire once per step: each call forwards progress as notify code
                // 6005 with totalStep, currentStep and description when listener2 is present, and
                // only a call with isFinished set completes listener.
                int totalStep = bundle.getInt("totalStep");
                int currentStep = bundle.getInt("currentStep");
                String currentStepDescription = bundle.getString("currentStepDescription");
                boolean isFinished = bundle.getBoolean("isFinished");
                Map<String, Object> params = new HashMap<>();
                params.put("totalStep", totalStep);
                params.put("currentStep", currentStep);
                params.put("description", currentStepDescription);
                /*更新进程*/
                if(listener2 != null){
                    listener2.onNotify(6005,  params);
                }

                DataDevice device = (DataDevice)bundle.getSerializable("device");
                LogUtils.i("isFinished " + isFinished);
                if(isFinished){
                    LogUtils.i("MSmartFamilyDeviceManagerImpl", "identify by device success : " + device.toString());
                    listener.onComplete(Util.convertDataDeviceToMap(device, true));
                }
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "identify By Device failed: " + error.toString());
                Util.callOnFailure(listener, error);
            }
        });
    }

    @Override
    public String getDeviceTypeFromSSID(String ssid) {
        // Non-device SSIDs give an empty string; others have their type byte turned into text by
        // Util.convertDeviceTypeToString.
        return ! isDeviceAP(ssid) ? "" : Util.convertDeviceTypeToString(Util.getDeviceTypeFromSSID(ssid));
    }

    @Override
    public int getConfigureTypeByQRCode(String code) {
        // The first matching rule wins, so the two one-type checks are tried before the MSC and AP
        // formats. An MSC code must also be valid once its mode part is stripped, or it falls
        // through to the AP test and then to 6104; the initial -1 is always overwritten.
        int result = -1;
        if (TextUtils.isEmpty(code)){
            result = 1002;
        }else if(Util.isOneTypeApQRCode(code)){
            result = 6116;
        }else if(Util.isOneTypeMSCQRCode(code)){
            result = 6117;
        }else if(Util.isQRCodeMSC(code) && isQRCodeValid(Util.getQRCodeWithoutMode(code))){
            result = 6102;
        }else if(Util.isQRCodeAP(code)){
            result = 6101;
        }else{
            result = 6104;
        }
        return result;
    }

    @Override
    public void startSendSoundWave(final String deviceName, final String ssid, final String pwd_router, final MSmartMapListener listener, final MSmartStatusNotifyListener listener_notify) {
        // Only the router SSID is checked; the device name and router password pass through
        // unchecked.
        if (TextUtils.isEmpty(ssid)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendSoundWave failed : router ssid invalid ");
            Util.callOnFailure(listener,4038);
            return ;
        }

        setSstWifiCredentials(ssid,pwd_router);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendSoundWave failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return ;
        }
        // As in the other configure flows, the task only starts the voice manager and its callback
        // answers the listener; listener_notify is not passed on.
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                configureVoiceDeviceManager.startConfigure(deviceName, ssid, pwd_router, "",
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataDevice device = (DataDevice) bundle.getSerializable("device");
                                LogUtils.i("MSmartFamilyDeviceManagerImpl", "start send SoundWave success : " + device.toString());
                                listener.onComplete(Util.convertDataDeviceToMap(device, true));
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("MSmartFamilyDeviceManagerImpl", "start send SoundWave failed : " + error.toString());
                                Util.callOnFailure(listener, error);
                            }
                        });
                return null;
            }
        }.execute();
    }

    @Override
    public void startSendMSC(final String deviceName, final String ssid, final String pwd, final String wpwd, final MSmartMapListener listener) {
        // This overload does not require wpwd and passes an empty string in its place to the MSC
        // manager.
        if (TextUtils.isEmpty(ssid)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendMSC failed : router ssid invalid ");
            Util.callOnFailure(listener,4038);
            return ;
        }
        setSstWifiCredentials(ssid,pwd);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendMSC failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return ;
        }

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                addMscDeviceManager.startConfigure(deviceName, ssid, pwd, "", new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        DataDevice device = (DataDevice) bundle.getSerializable("device");
                        LogUtils.i("MSmartFamilyDeviceManagerImpl", "start send MSC success : " + device.toString());
                        listener.onComplete(Util.convertDataDeviceToMap(device, true));
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("MSmartFamilyDeviceManagerImpl", "start send MSC failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    public void startSendMSC(final String deviceName, final String ssid, final String pwd, final String wpwd, String userType, final MSmartMapListener listener) {
        // Requires a non-empty wpwd besides the SSID and passes it through; both failures use
        // 4038.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(wpwd)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendMSC failed : router ssid invalid ");
            Util.callOnFailure(listener,4038);
            return ;
        }
        setSstWifiCredentials(ssid,pwd);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendMSC failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return ;
        }

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                addMscDeviceManager.startConfigure(deviceName, ssid, pwd, wpwd, new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        DataDevice device = (DataDevice) bundle.getSerializable("device");
                        LogUtils.i("MSmartFamilyDeviceManagerImpl", "start send MSC success : " + device.toString());
                        listener.onComplete(Util.convertDataDeviceToMap(device, true));
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("MSmartFamilyDeviceManagerImpl", "start send MSC failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * 开始发送组播包
     * @param ssid 路由器SSID
     * @param pwd_router 路由器密码
     * @param cmd 组播内容
     */
    @Override
    public void startMscPacket(final String ssid, final String pwd_router, final String cmd) {
        // There is no listener, so an empty SSID returns silently and the multicast outcome is
        // only logged.
        if (TextUtils.isEmpty(ssid)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " sendMscPacket failed : router ssid invalid");
            return ;
        }

        setSstWifiCredentials(ssid,pwd_router);

        // cmd is passed to the multicast manager as given, with no check here.
        mscManager.startSendMulticast(ssid, pwd_router, cmd, new RequestCallback() {
            @Override
            public void onComplete(Object o) {
                LogUtils.i("MSmartFamilyDeviceManagerImpl", "sendMscPacket success!");
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "sendMscPacket failed : " + error.toString());
            }
        });
    }

    @Override
    public void stopMscPacket() {
        // Stops the multicast started by startMscPacket.
        mscManager.stopSendMulticast();
    }

    /**
     * 获取设备绑定信息
     * @param device_id
     * @param listener
     */
    @Override
    public void getDeviceBindInfo(final String device_id, final MSmartMapListener listener) {
        // An empty device id fails with 1002 before any request.
        if (TextUtils.isEmpty(device_id)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        /*向服务器查询设备绑定信息*/
        AsyncClient.post(Urls.command_appliance_info_bind_get,
                deviceRequest.appliancesInfoGet(device_id),
                new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(
                        new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
                        }.getType()) {
                    // No AsyncTask is used: AsyncClient.post takes the handler, whose Gson
                    // TypeToken gives the full generic type BaseResult<ApplianceInfoGetResult> for
                    // parsing the reply.
                    @Override
                    public void onSuccess(String response, BaseResult<ApplianceInfoGetResult> baseResult) {
                        ApplianceInfoGetResult result = baseResult.getResult();
                        // Converted with flag false, and unlike getDeviceOnlineStatus nothing is
                        // written to the database.
                        listener.onComplete(Util.convertDeviceBindInfoToMap(result, false));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e("MSmartFamilyDeviceManagerImpl", "get device info failed : errorCode = " + error.getErrorCode() +
                                ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }

    @Override
    public void getDeviceBindInfoForLife(MSmartListListener listener) {
        /*Method not supported*/
    }

    @Override
    public void requestShareDevice(String sn, String user_id,MSmartListener listener) {
    }

    @Override
    public void responseShareDevice(String user_id, String shareId, boolean accept,MSmartListener listener) {
    }

    @Override
    public void bindUserDevice(String qrCode, MSmartListener listener) {
    }

    @Override
    public void bindUserDeviceBySn(String sn, String sn_subtype, String type_subtype, MSmartListener listener) {
    }

    @Override
    public void bindUserDeviceBySnWithSubType(String sn, String sn_subtype, String type_subtype, short subType,MSmartListener listener) {
    }

    @Override
    public void shareDevice(String user_id, String sn,MSmartListener listener) {
    }

    @Override
    public void responseOwnerShareDevice(String user_id, String shareId, boolean is_share,MSmartListener listener) {
    }

    @Override
    public void cancelShareDevice(String user_id, String shareId,MSmartListener listener) {
    }

    @Override
    public void getShareUserListByDeviceIds(List<String> deviceIds,MSmartListListener listener) {
    }

    @Override
    public void unbindUserDevice(final String qrCodeUrl, final MSmartListener listener) {
    }

    @Override
    public void getDeviceTypeName(final String hex, MSmartListListener listener) {
        // Runs on the caller's thread, unlike the list methods above; an empty hex string fails
        // with 1002.
        if (TextUtils.isEmpty(hex)){
            listener.onError(1002, Code.getCodeMessage(1002));
            return ;
        }
        List<DeviceTypeName> deviceTypeNames = new ArrayList<>();
        // The text 0xFF in any letter case asks for every stored type name; other input is parsed
        // with Util.hexStringToByte and looked up as one type, so an unknown type yields an empty
        // list rather than an error.
        if ("0xFF".equalsIgnoreCase(hex)){
            deviceTypeNames = DBManager.getInstance().getDeviceTypeNameDB().queryAllDeviceTypeNames();
        }else{
            /*默认为仅单个*/
            DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDB().queryDeviceTypeByDeviceType(Util.hexStringToByte(hex));
            if (deviceTypeName != null){
                deviceTypeNames.add(deviceTypeName);
            }
        }
        /*查询设备类型名称信息*/
        List<Map<String,Object>> list = new ArrayList<>();
        for (DeviceTypeName d : deviceTypeNames
                ) {
            list.add(Util.convertDeviceTypeNameToMap(d));
        }
        listener.onComplete(list);

    }

    @Override
    public void configureDeviceToWifi(final String routerSsid, final String routerPass, final String routerCapabilities, final String deviceSsid, final MSmartMapListener listener, final MSmartStatusNotifyListener listener2) {
        // This flow also requires non-empty router capabilities, reported under the same 4038 as a
        // bad SSID.
        if (TextUtils.isEmpty(routerSsid) || !Util.isMideaDevice(deviceSsid) || TextUtils.isEmpty(routerCapabilities)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(listener,4038);
            return;
        }
        setSstWifiCredentials(routerSsid,routerPass);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return;
        }
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // Arguments go in device, router, password, capabilities order, with a trailing
                // empty string.
                configureDeviceManager.startConfigure(deviceSsid, routerSsid, routerPass, routerCapabilities, "",
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataDevice device = (DataDevice) bundle.getSerializable("device");
                                LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure device to wifi success : " + device.toString());
                                listener.onComplete(Util.convertDataDeviceToMap(device, true));
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure device to wifi failed : " + error.toString());
                                Util.callOnFailure(listener, error);
                            }
                        });
                return null;
            }
        }.execute();

    }

    @Override
    public void configureMSCDeviceToWifi(final String cmd, final String device_name, final String router_pass, String type, final MSmartMapListener listener) {
        // cmd must pass the device-SSID check and device_name must be non-empty; device_name with
        // router_pass is what is stored as the SST credentials.
        if (TextUtils.isEmpty(device_name) || !Util.isMideaDevice(cmd)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendMSC failed : router ssid invalid ");
            Util.callOnFailure(listener,4038);
            return ;
        }
        setSstWifiCredentials(device_name,router_pass);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " startSendMSC failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return ;
        }

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                configureMscDeviceManager.startConfigure(cmd, device_name, router_pass, "",
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataDevice device = (DataDevice) bundle.getSerializable("device");
                                LogUtils.i("MSmartFamilyDeviceManagerImpl", "start send MSC success : " + device.toString());
                                listener.onComplete(Util.convertDataDeviceToMap(device, true));
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("MSmartFamilyDeviceManagerImpl", "start send MSC failed : " + error.toString());
                                Util.callOnFailure(listener, error);
                            }
                        });
                return null;
            }
        }.execute();
    }

    @Override
    public void configureSoftApDevice(final String routerSsid, final String type, final String routerPwd, final String wpwd, final String deviceSsid, final MSmartMapListener listener, final MSmartStatusNotifyListener listener_notify) {
        // Router password and wpwd are both optional and passed with type straight to the soft-AP
        // manager.
        if (TextUtils.isEmpty(routerSsid) || !Util.isMideaDevice(deviceSsid)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : router ssid invalid");
            Util.callOnFailure(listener,4038);
            return;
        }
        setSstWifiCredentials(routerSsid,routerPwd);
        /*检查homeId*/
        if (getCurrentFamilyId().equals(DataFamily.INVALID_FAMILY_ID)){
            LogUtils.e("MSmartFamilyDeviceManagerImpl", " configure device to direct ap failed : home id invalid");
            Util.callOnFailure(listener,4053);
            return;
        }
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                configureSoftApDeviceManager.startConfigure(deviceSsid, routerSsid, type, routerPwd, wpwd,
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataDevice device = (DataDevice) bundle.getSerializable("device");
                                LogUtils.i("MSmartFamilyDeviceManagerImpl", "configure soft ap device success : " + device.toString());
                                listener.onComplete(Util.convertDataDeviceToMap(device, true));
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("MSmartFamilyDeviceManagerImpl", "configure soft ap device failed : " + error.toString());
                                Util.callOnFailure(listener, error);
                            }
                        });
                return null;
            }
        }.execute();
    }


    @Override
    public void startConfigureDeviceByManualSwitch(String deviceSn, String routerSsid, String routerPassword, String extraPassword, MSmartMapListener listener) {

    }

    @Override
    public void resumeConfigureDeviceByManualSwitch(MSmartListener listener) {

    }

    @Override
    public void stopConfigureDeviceByManualSwitch() {

    }

    /**
     * EventBus 2 binds subscribers through public onEvent methods and rejects a class without any;
     * this empty handler is the only such method here, so it lets register(this) in the
     * constructor succeed.
     */
    @Deprecated
    public void onEventMainThread(MakeLanDeviceOnlineEvent event) {
    }

    /**
     * Static so the static helpers can call it; reads the SDK context each time and returns
     * DataFamily.INVALID_FAMILY_ID when nothing is stored, the value the add and configure paths
     * test for.
     */
    static Long getCurrentFamilyId(){
        return (Long)SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
    }

    final Long getCurrentUserId(){
        // Returns DataUser.INVALID_USER_ID when no user is stored; the user-scoped lists and the
        // family check in activeDeviceByQRCode pass it on as is.
        return (Long)SharedPreferencesUtils.getParam(appContext, Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
    }

    static List<DataDevice> getCurrentFamilyDevices(){
        // A fresh query on each call, used by scanning, the SSID lookups and
        // getConfiguredDeviceList.
        return DBManager.getInstance().getDeviceDB().queryAllDevicesByFamilyId(getCurrentFamilyId());
    }

    /* Helpers of the task classes. Each job has one body; its other names call it. */

    static IDeviceDB getDeviceDbManager() {
        return DBManager.getInstance().getDeviceDB();
    }

    static IFamilyDB getFamilyDbManager() {
        return DBManager.getInstance().getFamilyDB();
    }

    static List<DataDevice> getDeviceList(MSmartFamilyDeviceManagerImpl manager) {
        return getCurrentFamilyDevices();
    }

    static void removeDeviceFromFamily(Long familyId, String sn) {
        // Deletes the row keyed by family id and SN, the same call deleteDevice makes after a
        // successful unbind.
        DBManager.getInstance().getDeviceDB().deleteDevice(familyId, sn);
    }

    /**
     * Devices are read from the database on every call and no copy is held here, so there is
     * nothing to drop; the change is logged.
     */
    static void unbindDevice(DataDevice device) {
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "device removed from family : " + device);
    }

    static void handleOnlineDevice(DataDevice device) {
        // Posts only the WAN online event, as getDeviceOnlineStatus does for an online reply; LAN
        // state is left alone.
        EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(device));
    }

    /**
     * Takes the device offline: over the cloud only while it stays stored, over both links once
     * it is removed (as deleteDevice does).
     */
    static void updateDeviceState(DataDevice device, boolean isDeviceInSQL) {
        // Example: updateDeviceState(d, false) posts LAN offline and then WAN offline with false;
        // updateDeviceState(d, true) posts only WAN offline with true.
        if (!isDeviceInSQL) {
            EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(device, false));
        }
        EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, isDeviceInSQL));
    }


    @Override
    public void release() {
        // Unregisters from EventBus first, then stops the LAN broadcast scan and resets the
        // direct-AP flow with a listener that ignores the result.
        EventBus.getDefault().unregister(this);
        stopScanDeviceInWifi();

        stopConfigureDeviceToDirectAP(new MSmartListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
        // Cleared last, after the teardown calls have been issued.
        initialized = false;
        LogUtils.i("MSmartFamilyDeviceManagerImpl", "release success");

    }
}
