/*
 * Lists the device hotspots found by the SDK's WiFi scan and lets the user pick one before moving
 * on to WifiActivity. Each onResume starts a thread that asks the MSmartSDK device manager for the
 * WiFi list. The result is filtered to device hotspots whose SSID starts with "net_", reduced to
 * one row per SSID, and shown through WifiAdatper together with a list of per-row selection flags.
 * A tap marks one row, stores its scan result in Content.currDeviceScanResult and keeps part of
 * its SSID. The "next" text button then opens the WiFi setup screen. UIHandler shows toasts for
 * what 0 and rebuilds the list for what 101.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideatest.network.Content;
import com.branoro.ai.airconditon.adapter.MyWifiScanResult;
import com.branoro.ai.airconditon.adapter.WifiAdatper;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示热点列表界面
 */
public class ConnectingDeviceActivity extends BaseActivity {

    private ListView listview;
    /**
     * Parallel to ispresslist: flag i says whether row i is selected, and every rebuild resizes
     * both lists together.
     */
    private List<MyWifiScanResult> scanResultList;// 搜索到的热点列表
    private ArrayList<Boolean> ispresslist;
    private WifiAdatper wifiadapter;
    private Handler UIHandler;
    /**
     * Set only when the tapped SSID has more than 7 characters, and never cleared, so it keeps the
     * last such selection.
     */
    private String selectAPName;// 选中的热点名称
    private String select_ssid;
    /**
     * Prefix a device hotspot's SSID must have to be listed.
     */
    private final String NAME_HEAD = "net_";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_device);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.connecting_device);
        // Clicks on this right-hand "next" button arrive in onClick as layout_top_right_text.
        initTopRight(true, 1, R.string.next);
        initView();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview_ap);
        // Built on the main thread in onCreate, so its messages run there. The switch runs after
        // super.dispatchMessage, which means any callback or handleMessage runs first.
        UIHandler = new Handler() {

            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {

                    // Resets every flag to false and rebuilds the adapter from scanResultList,
                    // which must already be set.
                    case 101:
                        ispresslist = new ArrayList<Boolean>();
                        for (int i = 0; i < scanResultList.size(); i++) {
                            ispresslist.add(false); // 添加一个false值
                        }
                        wifiadapter = new WifiAdatper(
                                ConnectingDeviceActivity.this, scanResultList,
                                ispresslist);
                        listview.setAdapter(wifiadapter);
                        break;
                    case 0:
                        Toast.makeText(ConnectingDeviceActivity.this,
                                (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.layout_top_right_text:
                // A name exists only after a tapped SSID of more than 7 characters. Without one, a
                // toast is posted through UIHandler instead of moving on.
                if (selectAPName != null && selectAPName != "") {
                    showLoad();
                    // The name itself is not passed on. The chosen scan result was already stored
                    // in Content.currDeviceScanResult when it was tapped.
                    judgeCode(selectAPName);
                } else {
                    UIHandler.obtainMessage(0,
                            getText(R.string.unable_to_start_the_search)
                                    .toString()).sendToTarget();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every resume, so returning to this screen rebuilds the list and clears the
        // highlighted row.
        searchAP();
    }

    /**
     * 搜索wifi热点
     */
    private void searchAP() {
        // getWifiList is started from a background thread rather than from the lifecycle callback.
        new Thread() {
            public void run() {
                MSmartSDK.getInstance().getDeviceManager()
                        .getWifiList(new MSmartListListener() {

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // Failure is only logged, and the list shown before stays as it
                                // was.
                                Log.e("WIFI", "获取路由器热点列表 失败："
                                        + errorMsg);
                                if (errorMsg != null) {
                                    errorMsg.toString();
                                }

                            }

                            @Override
                            public void onComplete(List<Map<String, Object>> result) {
                                // tempMap keeps, per SSID, the map with the highest level seen.
                                // tempScanResult receives one row per SSID, filled from the map
                                // seen first for that SSID.
                                HashMap<String, Map<String, Object>> tempMap = new HashMap<String, Map<String, Object>>();
                                List<MyWifiScanResult> tempScanResult = new ArrayList<MyWifiScanResult>();
                                for (Map<String, Object> stringObjectMap : result) {
                                    String ssid = (String) stringObjectMap.get("SSID");
                                    // Both tests must pass: hotspots that the SDK does not treat
                                    // as device APs are dropped, and device APs without the "net_"
                                    // prefix are dropped too.
                                    if (MSmartSDK.getInstance()
                                            .getDeviceManager().isDeviceAP(ssid)) {
                                        if (!ssid.startsWith(NAME_HEAD)) {
                                            continue;
                                        }
                                        // 同名热点只保留信号最强的一个
                                        if (tempMap.keySet().contains(ssid)) {
                                            // Strictly greater, so with equal levels the earlier
                                            // entry stays in tempMap.
                                            if ((Integer) tempMap.get(ssid).get(
                                                    "level") < (Integer) stringObjectMap
                                                    .get("level")) {
                                                tempMap.put(ssid, stringObjectMap);
                                            }
                                        } else {
                                            tempMap.put(ssid, stringObjectMap);
                                            MyWifiScanResult scanResult = new MyWifiScanResult();
                                            scanResult.SSID = (String) stringObjectMap
                                                    .get("SSID");
                                            scanResult.BSSID = (String) stringObjectMap
                                                    .get("BSSID");
                                            scanResult.capabilities = (String) stringObjectMap
                                                    .get("capabilities");
                                            scanResult.level = (Integer) stringObjectMap
                                                    .get("level");
                                            scanResult.frequency = (Integer) stringObjectMap
                                                    .get("frequency");
                                            tempScanResult.add(scanResult);
                                        }

                                        Log.i("WIFI", "获取路由器热点列表 成功： key= "
                                                + ssid);
                                    }
                                }
                                // Replaces the data with all flags false, dropping any earlier
                                // selection highlight.
                                scanResultList = tempScanResult;
                                ispresslist = new ArrayList<Boolean>();
                                for (int i = 0; i < tempScanResult.size(); i++) {
                                    ispresslist.add(false); // 添加一个false值
                                }
                                wifiadapter = new WifiAdatper(
                                        ConnectingDeviceActivity.this, tempScanResult,
                                        ispresslist);
                                if (tempScanResult != null) {
                                    listview.setAdapter(wifiadapter);
                                }
                            }
                        });
            };
        }.start();

        // 选中某个热点
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                select_ssid = scanResultList.get(position).SSID;
                // Drops the first 7 characters; for example, SSID "net_ab_XYZ" (10 characters)
                // gives "XYZ". An SSID of 7 or fewer characters leaves selectAPName unchanged.
                if (select_ssid.length() > 7) {
                    selectAPName = scanResultList.get(position).SSID
                            .substring(7);
                }
                // 设置为选中状态
                ispresslist.clear();
                for (int j = 0; j < scanResultList.size(); j++) {
                    ispresslist.add(false); // 添加一个false值
                }
                ispresslist.set(position, true);
                wifiadapter.notifyDataSetChanged();
                Content.currDeviceScanResult = scanResultList.get(position);

            }
        });

    }

    /**
     * 跳转到WiFi配置界面
     */
    private void judgeCode(String selectAPName) {
        // Finishing removes this screen, so Back from WifiActivity does not return here.
        Intent wifi = new Intent(ConnectingDeviceActivity.this,
                WifiActivity.class);
        startActivity(wifi);
        finish();
    }

}
