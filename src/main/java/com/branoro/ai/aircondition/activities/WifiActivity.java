/*
 * Lets the user pick a home router from a Wi-Fi list and type its password, then has the MSmart
 * SDK put the air conditioner chosen earlier (its SSID is read from Content.currDeviceScanResult)
 * onto that router. onCreate loads the router list and tracks the selected row, and the top-right
 * button hands the choice to preConnet, which starts a soft-AP setup on API 23+ or a direct-AP
 * setup and binding below it. SDK callbacks and a 120-second Timer report back through mHandler:
 * what 0 shows an error string resource, and SUCCEED shows a success toast and opens HomeActivity.
 * The timer, the selected ssid and two match flags are shared by these steps.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.utils.ComUtils;
import com.example.mideaoem.utils.DeviceConnectUtil;
import com.example.mideatest.network.Content;
import com.branoro.ai.airconditon.adapter.MyWifiScanResult;
import com.branoro.ai.airconditon.adapter.WifiAdatper;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WifiActivity extends BaseActivity {

    /**
     * Message code for a finished setup; error and timeout messages use code 0 with a string
     * resource id in obj.
     */
    private static final int SUCCEED = 1;
    /**
     * Text of the tapped row, trimmed; stays null until a row is tapped, and onClick then finds no
     * match and asks the user to choose a network.
     */
    private String ssid;
    private EditText et_pass;
    private WifiManager wifiManager;
    /**
     * One flag per entry of scanResults, at the same index, passed to WifiAdatper so it can mark
     * the selected row; at most one flag is true after a tap.
     */
    private ArrayList<Boolean> ispresslist;
    WifiAdatper wifiadapter;
    List<MyWifiScanResult> scanResults ;
    ListView listView;
    /**
     * Timeout for one setup attempt, created in onClick before preConnet runs; the success and
     * error callbacks cancel it so the timeout toast does not follow their result.
     */
    private Timer timer;

    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so handleMessage runs on that thread even when SDK callbacks or the Timer thread
     * send the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the attempt in the UI, so the loading view is hidden before
            // either the error or the success branch runs. Runnables posted with postDelayed do
            // not reach handleMessage and leave it showing.
            hideLoad();
            switch (msg.what) {
                case 0:
                    // obj holds a string resource id, which is unboxed and passed to the
                    // resource-id overload of makeText.
                    Toast.makeText(getApplicationContext(), (int) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SUCCEED:
                    // 自定义toast布局文件  
                    View view = View.inflate(WifiActivity.this, R.layout.toast_sucess, null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.AddedsuccessfullyYoucanstartcontrol, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setView(view);
                    toast.show();

                    // The next screen is opened, but this activity is not finished, so it stays on
                    // the back stack.
                    Intent intent = new Intent(WifiActivity.this, HomeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        initTopLeft(true,R.drawable.icon_back);
        initTitle(R.string.network);
        initTopRight(true,1,R.string.ok);
        et_pass = (EditText)findViewById(R.id.password_edit);
        listView=(ListView)findViewById(R.id.wifi_listview);
        // The router list arrives asynchronously; scanResults and ispresslist stay null until
        // onComplete runs.
        MSmartSDK.getInstance().getDeviceManager().getWifiList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> result) {
                //key:ssid   value:设备wifi列表Map对象
                HashMap<String, Map<String, Object>> tempMap = new HashMap<String, Map<String, Object>>();
                List<MyWifiScanResult> tempScanResult = new ArrayList<MyWifiScanResult>();
                for(Map<String, Object> stringObjectMap : result){
                    String ssid = (String) stringObjectMap.get("SSID");
                    Map<String, Object> oldmap = null;
                    // Networks that the SDK reports as a device's own access point are left out,
                    // so only routers can be picked.
                    if (!MSmartSDK.getInstance().getDeviceManager().isDeviceAP(ssid)) {
                        // A repeated SSID only replaces the tempMap record when its level is
                        // higher; the list entry made on first sight keeps its values. For records
                        // A at -70, A at -50 and B at -60, the list holds A(-70) and B(-60), and
                        // tempMap maps A to the -50 record.
                        if(tempMap.keySet().contains(ssid)){
                            oldmap = tempMap.get(ssid);
                            if((Integer)oldmap.get("level") < (Integer)stringObjectMap.get("level") ) {
                                tempMap.put(ssid, stringObjectMap);
                            }
                        } else {
                            tempMap.put(ssid, stringObjectMap);
                            MyWifiScanResult scanResult = new MyWifiScanResult();
                            scanResult.SSID = (String) stringObjectMap.get("SSID");
                            scanResult.BSSID = (String) stringObjectMap.get("BSSID");
                            scanResult.capabilities = (String) stringObjectMap.get("capabilities");
                            scanResult.level = (Integer) stringObjectMap.get("level");
                            scanResult.frequency = (Integer) stringObjectMap.get("frequency");
                            tempScanResult.add(scanResult);
                        }
                        Log.i("WIFI","获取路由器热点列表 成功： key= "+ssid);
                    }
                }
                scanResults = tempScanResult;
                // The flags are rebuilt to the new list size with none selected, matching the list
                // passed to the adapter.
                ispresslist=new ArrayList<Boolean>();
                for(int i=0;i<scanResults.size();i++){
                    ispresslist.add(false);
                }
                wifiadapter=new WifiAdatper(WifiActivity.this,scanResults,ispresslist);
                if (scanResults != null) {
                    listView.setAdapter(wifiadapter);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("WIFI","获取路由器热点列表 失败："+errorMsg);
                String msg = null;
                if (errorMsg != null) {
                    msg = errorMsg.toString();
                }
                // errorMsg does not change the text shown; the toast is chosen by errorCode alone.
                showerrcode(errorCode, msg);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The SSID is read from the row's text view rather than from scanResults by
                // position, then matched back by SSID in onClick.
                TextView titletv=((TextView)view.findViewById(R.id.textView));
                ssid=titletv.getText().toString().trim();

                // Clearing and refilling the flags before setting position i keeps the selection
                // to a single row, even if the same row is tapped again.
                ispresslist.clear();
                for(int j=0;j<scanResults.size();j++){
                    ispresslist.add(false);
                }
                ispresslist.set(i, true);
                // Redraws the rows so the adapter can show the changed flags.
                wifiadapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.layout_top_right_text:
                MyWifiScanResult scanresult = null;
            // The loop does not break, so the last entry with this SSID is used; the list holds
            // one entry per SSID, so there is at most one match.
            for(int i=0;scanResults != null && i<scanResults.size();i++){
                if(scanResults.get(i)!=null && ssid != null && ssid.equals(scanResults.get(i).SSID)){
                    scanresult = scanResults.get(i);
                }
            }
            if(scanresult != null) {
                showLoad();
                // A new timer is made for each attempt. After 120000 ms (two minutes) its task
                // posts the timeout message unless a result callback has cancelled it first.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("testLog","cancle dialog");
                        mHandler.obtainMessage(0,R.string.configuration_timeout_please_try_again_from_the_beginning_).sendToTarget();
                    }
                },120000);
                String routerSsid = scanresult.SSID;
                String routerBssid = scanresult.BSSID;
                // The device side of the setup is the access point chosen before this screen, read
                // from Content.currDeviceScanResult.
                String deviceSsid = Content.currDeviceScanResult.SSID;
                String pwd = et_pass.getText().toString();
                String capabilities = scanresult.capabilities;

                // The password field is read as typed, without trimming; the router's BSSID and
                // capabilities are passed as well.
                preConnet(routerSsid, pwd, deviceSsid, capabilities, routerBssid);
            } else {
                Toast.makeText(this, R.string.PleasechoosetheWifi, Toast.LENGTH_SHORT).show();
            }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns an SDK error code into one toast through mHandler, which also hides the loading view.
     * For example, 4021 shows hotpsot_password_error. Codes 4008 and 4015 share the same text, and
     * a code with no branch, such as 3 or 4024, shows other_error.
     */
    private void showerrcode(int errCode, String msg) {
        if (errCode == 4001) {
            mHandler.obtainMessage(0,R.string.wifi_is_not_open).sendToTarget();
        } else if (errCode == 4002) {
            mHandler.obtainMessage(0,R.string.qr_code_is_invalid).sendToTarget();
        } else if (errCode == 4003) {
            mHandler.obtainMessage(0,R.string.obtain_token_failure).sendToTarget();
        } else if (errCode == 4004) {
            mHandler.obtainMessage(0,R.string.obtaining_token).sendToTarget();
        } else if (errCode == 4005) {
            mHandler.obtainMessage(0,R.string.token_parameter_invalid).sendToTarget();
        } else if (errCode == 4006) {
            mHandler.obtainMessage(0,R.string.device_parameter_invalid).sendToTarget();
        } else if (errCode == 4007) {
            mHandler.obtainMessage(0,R.string.verifying_device).sendToTarget();
        } else if (errCode == 4008) {
            mHandler.obtainMessage(0,R.string.hotspot_parameter_invalid).sendToTarget();
        } else if (errCode == 4009) {
            mHandler.obtainMessage(0,R.string.scanning_hotspot).sendToTarget();
        } else if (errCode == 4010) {
            mHandler.obtainMessage(0,R.string.scanning_hotspot_failure).sendToTarget();
        } else if (errCode == 4011) {
            mHandler.obtainMessage(0,R.string.obtaining_scanning_results).sendToTarget();
        } else if (errCode == 4012) {
            mHandler.obtainMessage(0,R.string.checking_server_failure_).sendToTarget();
        } else if (errCode == 4013) {
            mHandler.obtainMessage(0,R.string.can_t_binding_without_verfiying_device).sendToTarget();
        } else if (errCode == 4014) {
            mHandler.obtainMessage(0,R.string.binding_device).sendToTarget();
        } else if (errCode == 4015) {
            mHandler.obtainMessage(0,R.string.hotspot_parameter_invalid).sendToTarget();
        } else if (errCode == 4016) {
            mHandler.obtainMessage(0,R.string.connecting_hotspot_failure).sendToTarget();
        } else if (errCode == 4017) {
            mHandler.obtainMessage(0,R.string.connecting_device).sendToTarget();
        } else if (errCode == 4018) {
            mHandler.obtainMessage(0,R.string.scanning_hotspot_).sendToTarget();
        } else if (errCode == 4019) {
            mHandler.obtainMessage(0,R.string.binding_failure).sendToTarget();
        } else if (errCode == 4020) {
            mHandler.obtainMessage(0,R.string.binding_parameter_invalid).sendToTarget();
        } else if (errCode == 4021) {
            mHandler.obtainMessage(0,R.string.hotpsot_password_error).sendToTarget();
        } else if (errCode == 4022) {
            mHandler.obtainMessage(0,R.string.resetting).sendToTarget();
        } else if (errCode == 4027) {
            mHandler.obtainMessage(0,R.string.scan_wifi_over_time_).sendToTarget();
        } else if (errCode == 4028) {
            mHandler.obtainMessage(0,R.string.connect_wifi_over_time_).sendToTarget();
        } else if (errCode == 1) {
            mHandler.obtainMessage(0,R.string.http_response_failure_).sendToTarget();
        } else if (errCode == 2) {
            mHandler.obtainMessage(0,R.string.establish_socket_failure).sendToTarget();
        } else if (errCode == 4) {
            mHandler.obtainMessage(0,R.string.tcp_sending_data_timeout).sendToTarget();
        } else if (errCode == 5) {
            mHandler.obtainMessage(0,R.string.obtaining_device_information_timeout).sendToTarget();
        } else if (errCode == 6) {
            mHandler.obtainMessage(0,R.string.write_did_timeout).sendToTarget();
        } else if (errCode == 7) {
            mHandler.obtainMessage(0,R.string.write_wifi_configuration_information_timeout).sendToTarget();
        } else if (errCode == 8) {
            mHandler.obtainMessage(0,R.string.write_wifi_configuration_information_failure).sendToTarget();
        } else if (errCode == 9) {
            mHandler.obtainMessage(0,R.string.wifi_mode_transition_failure).sendToTarget();
        } else if (errCode == 11) {
            mHandler.obtainMessage(0,R.string.broadcasting_and_scanning_device_timeout).sendToTarget();
        } else if (errCode == 4023) {
            mHandler.obtainMessage(0,R.string.obtaining_model_failure).sendToTarget();
        } else if (errCode == 4025) {
            mHandler.obtainMessage(0,R.string.configuration_failure).sendToTarget();
        } else if (errCode == 4026) {
            mHandler.obtainMessage(0,R.string.request_binding_device_failure).sendToTarget();
        } else if (errCode == 4029) {
            mHandler.obtainMessage(0,R.string.internet_is_not_connected_).sendToTarget();
        } else {
            mHandler.obtainMessage(0,R.string.other_error).sendToTarget();
        }
    }

    private void preConnet(final String routerSsid, final String pwd, final String deviceSsid, final String capabilities, final String routerBssid) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Cleared on each attempt so that the first matching scan result of this attempt starts
        // the setup.
        isDevScaned = false;
        //兼容6.0及以上版本扫描获取wifi权限
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and up the SDK scan is only started when ComUtils reports the Wi-Fi
            // permission as available; otherwise the attempt ends at once with other_error and the
            // timer is cancelled.
            if (ComUtils.isWifiPermissionAvailable(this)) {
                MSmartSDK.getInstance().getDeviceManager().startScanWifiList(new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> list) {
                        // The scan listener can report more than once; isDevScaned lets only the
                        // first list that contains the device's SSID start configureSoftApDevice.
                        // Later lists are ignored.
                        for(Map<String, Object> map : list){
                            String ssid = (String) map.get("SSID");
                            // DeviceConnectUtil.isSSIDMatch decides whether a scanned SSID counts
                            // as the device chosen earlier.
                            if(DeviceConnectUtil.isSSIDMatch(deviceSsid, ssid)) {
                                if (!isDevScaned) {
                                    isDevScaned = true;
                                    MSmartSDK.getInstance().getDeviceManager().stopScanDeviceInWifi();
                                    connectDevApNew(routerSsid, routerBssid, pwd, capabilities, deviceSsid);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e("mmx","wifi scan error:" + errorMsg);
                        // Errors are reported only while the device has not been found, so a scan
                        // error after setup has started does not cancel the timer or show a second
                        // toast.
                        if(!isDevScaned) {
                            timer.cancel();
                            String msg = null;
                            if(errorMsg!=null){
                                msg = errorMsg.toString();
                            }
                            showerrcode(errorCode, msg);
                            Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);

                        }
                    }
                });
            } else {
                Log.e("mmx","wifi scan error:");
                timer.cancel();
                mHandler.obtainMessage(0,R.string.other_error).sendToTarget();
            }
        } else {
            // Below API 23 there is no scan: the configure-and-bind path in connect runs at once.
            connect(routerSsid, pwd, deviceSsid);
        }
    }

    /**
     * Two steps in order: startConfigureDeviceToDirectAP puts the device on the router, then the
     * "deviceID" value from its result is bound to the user with bindUserDevice. Success needs
     * both steps; a failure at either step cancels the timer and shows the mapped error.
     */
    private void connect(String routerSsid, String pwd, String deviceSsid) {
        MSmartSDK.getInstance().getDeviceManager().startConfigureDeviceToDirectAP(routerSsid, pwd, deviceSsid, new MSmartMapListener() {
            @Override
            public void onComplete( Map<String, Object> item) {
                //配置成功，开始绑定设备
                Log.i("","");
                String sn = (String) item.get("deviceID");
                MSmartSDK.getInstance().getDeviceManager().bindUserDevice(sn,new MSmartListener() {
                    @Override
                    public void onComplete() {
                        Log.i("","");
                        timer.cancel();
                        // Only the binding step sends SUCCEED, so the success screen means the
                        // device is both configured and bound.
                        mHandler.sendEmptyMessage(SUCCEED);

                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i("","");
                        timer.cancel();
                        String msg = null;
                        if(errorMsg!=null){
                            msg = errorMsg.toString();
                        }
                        showerrcode(errorCode, msg);
                        Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("","");
                timer.cancel();
                String msg = null;
                if(errorMsg!=null){
                    msg = errorMsg.toString();
                }
                showerrcode(errorCode, msg);
                Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);
            }
        }, new MSmartStatusNotifyListener() {
            @Override
            public void onNotify(int i, Map<String, Object> map) {
                Log.i("","");
            }
        });
    }

    /**
     * Set by the first scan list of an attempt that contains the device's SSID; read by the scan
     * callbacks in preConnet.
     */
    boolean isDevScaned = false;
    /**
     * A single SDK call, configureSoftApDevice, with the router's SSID, BSSID, password and
     * capabilities and the device SSID. Its success is final: it cancels the timer and sends
     * SUCCEED with no separate binding step here.
     */
    private void connectDevApNew(String routerSsid, String routerBssid, String pwd, String capabilities, String deviceSsid) {
        MSmartSDK.getInstance().getDeviceManager().configureSoftApDevice(routerSsid, routerBssid, pwd, capabilities, deviceSsid, new MSmartMapListener() {
            @Override
            public void onComplete( Map<String, Object> map) {
                Log.i("","");
                timer.cancel();
                mHandler.sendEmptyMessage(SUCCEED);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("","");
                timer.cancel();
                String msg = null;
                if(errorMsg!=null){
                    msg = errorMsg.toString();
                }
                showerrcode(errorCode, msg);
                Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);
            }
        }, new MSmartStatusNotifyListener() {
            @Override
            public void onNotify(int i, Map<String, Object> map) {
            }
        });
    }

    /**
     * Joins the device's own access point through DeviceConnectUtil, then calls connect6 on the UI
     * thread, because connect6 uses mHandler and the connectivity service from there.
     */
    private void connectDevAp(final String routerSsid, final String pwd, final String deviceSsid, final String capabilities) {
        DeviceConnectUtil.connectAPBySSID(this, deviceSsid, "12345678", new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> map) {
                WifiActivity.this.runOnUiThread(new Runnable() {
                @Override
                    public void run() {
                    connect6(routerSsid, pwd, deviceSsid, capabilities);
                }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("","");
                timer.cancel();
                String msg = null;
                if(errorMsg!=null){
                    msg = errorMsg.toString();
                }
                showerrcode(errorCode, msg);
                Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);
            }
        });
    }

    /**
     * After the device reports success, the phone may still be on the device's network, so this
     * moves it back to the router before looking for the device there.
     */
    private void connect6(final String routerSsid, final String pwd, final String deviceSsid, final String capabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0及以上：将进程绑定到Wi-Fi网络
            ConnectivityManager mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // bindProcessToNetwork sends this process's later network traffic over the first
            // network whose type is Wi-Fi, so the configuration request goes over the phone's
            // current Wi-Fi connection rather than another active network.
            for (Network n : mConnManager.getAllNetworks()) {
                NetworkInfo ni = mConnManager.getNetworkInfo(n);
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    mConnManager.bindProcessToNetwork(n);
                    Log.d("mmx","network bind ok");
                    break;
                }
            }
        }
        MSmartSDK.getInstance().getDeviceManager().configureDeviceToWifi(routerSsid, pwd, capabilities, deviceSsid, new MSmartMapListener() {
            @Override
            public void onComplete( Map<String, Object> map) {
                //配网成功后，需要切换路由网络，等待设备接入路由网络
                Log.i("","");
                // Waits 4000 ms before checking the phone's current SSID; if it already equals
                // routerSsid, the device scan starts at once, and otherwise the phone joins the
                // router first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!DeviceConnectUtil.getCurrentSSID(WifiActivity.this).equals(routerSsid)) {
                            // The phone only switches to the router when the Wi-Fi permission is
                            // available; if it is not, or the switch fails, nothing further is
                            // sent, and the 120-second timer decides the result.
                            if (ComUtils.isWifiPermissionAvailable(WifiActivity.this)) {
                                DeviceConnectUtil.connectAPBySSID(WifiActivity.this, routerSsid, pwd, new MSmartMapListener() {
                                    @Override
                                    public void onComplete(Map<String, Object> map) {
                                        Log.d("mmx","切换网络成功，等待家电接入网络...");
                                        // Another 4000 ms after joining the router passes before
                                        // scanning, so an attempt waits at least 8 seconds between
                                        // the device's success and the scan.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                scanDevice(deviceSsid);
                                            }
                                        }, 4000);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.i("","");
                                    }
                                });
                            }
                        } else {
                            scanDevice(deviceSsid);
                        }
                    }
                }, 4000);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("","");
                timer.cancel();
                String msg = null;
                if(errorMsg!=null){
                    msg = errorMsg.toString();
                }
                showerrcode(errorCode, msg);
                Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);
            }
        }, new MSmartStatusNotifyListener() {
            @Override
            public void onNotify(int i, Map<String, Object> map) {
                Log.i("","");
            }
        });
    }

    /**
     * Set by the first scan result that has the wanted device SSID, so addDeviceBySSID is
     * requested once per scan.
     */
    boolean isScanDevice = false;
    private void scanDevice(final String deviceSsid) {
        isScanDevice = false;
        MSmartSDK.getInstance().getDeviceManager().startScanDeviceInWifi(new MSmartListListener() {
            @Override
            public void onComplete( List<Map<String, Object>> list) {
                for(Map<String, Object> map1: list){
                    // Unlike the router list, this match is on the "deviceSSID" value and uses
                    // exact equality.
                    String devSsid = (String) map1.get("deviceSSID");
                    if(devSsid.equals(deviceSsid)) {
                        if (!isScanDevice) {
                            isScanDevice = true;
                            // Scanning stops on the first match, and adding the device waits
                            // another 4000 ms.
                            MSmartSDK.getInstance().getDeviceManager().stopScanDeviceInWifi();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MSmartSDK.getInstance().getDeviceManager().addDeviceBySSID(deviceSsid, false, new MSmartMapListener() {
                                        @Override
                                        public void onComplete(Map<String, Object> map) {
                                            Log.i("","");
                                            timer.cancel();
                                            mHandler.sendEmptyMessage(SUCCEED);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            Log.i("","");
                                            timer.cancel();
                                            String msg = null;
                                            if(errorMsg!=null){
                                                msg = errorMsg.toString();
                                            }
                                            showerrcode(errorCode, msg);
                                            Log.i("WifiSetting","errCode: " + errorCode + " Msg: " + msg);
                                        }
                                    });
                                }
                            },4000);

                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("mmx","scan err:" + errorMsg);
            }
        });
    }
}
