/*
 * Fetches the check report for the current air conditioner and shows it in an expandable list.
 * onResume calls getACCheckDetail each time the screen comes back, so the data reloads on every
 * return. That method shows a loader and asks BusinessApi for details. Its callback parses the
 * JSON into AcCheckItemDetails objects and posts either message 1 (an array of items) or message 0
 * (error text) to UIHandler. The handler, built in onCreate before any request, hides the loader
 * and then either builds the adapter through setListview or shows a toast.
 */
package com.branoro.ai.aircondition.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mideaoem.model.AcCheckItemDetails;
import com.example.mideatest.network.Content;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.ai.airconditon.adapter.DetailAdatperOfExpandablelistview;
import com.branoro.api.BusinessApi;
import com.example.mideaoem.api.handler.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class DeviceCheckDetailsActivity extends BaseActivity {

    /**
     * Assigned in initView during onCreate; setListview expects it to be set already.
     */
    private ExpandableListView listview;
    private Handler UIHandler;
    private ProgressDialog progressDialog;
    private RelativeLayout check_result_layout;
    private TextView tv_normal_tv;
    private TextView tv_abnormal_tv;
    private TextView tv_test_tv;
    private ImageView check_logo;
    private Button bt_cancel;
    private Button bt_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_check_details);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.details);
        // Created on the main thread in onCreate, so posted messages are handled there. Every
        // message hides the loader first, including unknown codes.
        UIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideLoad();
                switch (msg.what) {
                    case 1://获取服务器体检详单成功
                        // The cast relies on message 1 always carrying the AcCheckItemDetails[]
                        // built in getACCheckDetail.
                        AcCheckItemDetails[] aciList = (AcCheckItemDetails[]) msg.obj;
                        setListview(aciList);
                        break;
                    case 0:
                        Toast.makeText(DeviceCheckDetailsActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        };
        // Must run before the first onResume so that listview is set when a response arrives.
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        getACCheckDetail();
    }

    private void getACCheckDetail() {
        // With no signed-in user or selected device, no request is made and no loader is shown,
        // only a short toast.
        if (Content.currUser == null || Content.currDevice == null) {
            Toast.makeText(DeviceCheckDetailsActivity.this, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
        } else {
            showLoad();
            BusinessApi.getInstance().getCheckDetails(Content.currDevice.getApplianceId(), new ResponseHandler() {

                @Override
                public void DataReceive(String dataResult) {
                    JSONObject jsonObj = (JSONObject) JSONObject.parse(dataResult);
                    Log.d("aaaa", "DataReceive: " + dataResult);
                    // A reply without errCode posts nothing to UIHandler, so neither branch of the
                    // handler runs for it.
                    if (jsonObj.containsKey("errCode")) {
                        final int erroCode = jsonObj.getInteger("errCode");
                        @SuppressWarnings("unused")
                        String errMsg = jsonObj.getString("errMsg");
                        List<AcCheckItemDetails> acCheckItemDetailsList = new ArrayList<AcCheckItemDetails>();
                        // errCode 0 builds one item per element of "result". errCode 0 without
                        // "result" posts nothing.
                        if (erroCode == 0) {
                            if (jsonObj.containsKey("result")) {
                                JSONArray ResultItenArray = jsonObj.getJSONArray("result");
                                for (int i = 0; i < ResultItenArray.size(); i++) {
                                    JSONObject resultItemObj = ResultItenArray.getJSONObject(i);
                                    AcCheckItemDetails acCheckItemDetails = new AcCheckItemDetails();
                                    // Each field is set only when its key is present, so absent
                                    // keys leave the item's defaults untouched.
                                    if (resultItemObj.containsKey("maxValue")) {
                                        acCheckItemDetails.setMaxValue(resultItemObj.getInteger("maxValue"));
                                    }
                                    if (resultItemObj.containsKey("minValue")) {
                                        acCheckItemDetails.setMinValue(resultItemObj.getInteger("minValue"));
                                    }
                                    if (resultItemObj.containsKey("status")) {
                                        acCheckItemDetails.setStatus(resultItemObj.getInteger("status"));
                                    }
                                    if (resultItemObj.containsKey("parameterName")) {
                                        acCheckItemDetails.setParameterName(resultItemObj.getString("parameterName"));
                                    }
                                    if (resultItemObj.containsKey("realValue")) {
                                        // getIntValue returns a primitive int, giving 0 for a null
                                        // value, whereas the other fields use getInteger.
                                        acCheckItemDetails.setRealValue(resultItemObj.getIntValue("realValue"));
                                    }
                                    acCheckItemDetailsList.add(acCheckItemDetails);
                                }
                                // Copies the list into an array in the same order because the
                                // adapter takes an array; for example, three result entries give
                                // an array of length 3.
                                AcCheckItemDetails[] acCheckItemDetailsArray = new AcCheckItemDetails[acCheckItemDetailsList.size()];
                                for(int i = 0;i<acCheckItemDetailsArray.length;i++){
                                    acCheckItemDetailsArray [i] = acCheckItemDetailsList.get(i);
                                }
                                // Sets what to 1 and obj to the array, so the list itself is built
                                // in the handler rather than inside the network callback.
                                Message msg = UIHandler.obtainMessage(1, acCheckItemDetailsArray);
                                msg.sendToTarget();
                            }
                        } else {
                            // The numeric code is turned into display text by StringUtils and
                            // shown as a long toast.
                            Message msg = UIHandler.obtainMessage(0, StringUtils.errorCodeToString(erroCode));
                            msg.sendToTarget();
                        }
                    }
                }
            });

        }
    }

    /**
     * Replaces the adapter on each call, then expands groups 0 and 1, hides the group indicator
     * and swallows group clicks, so both groups stay open.
     */
    protected void setListview(AcCheckItemDetails[] msg) {
        // 初始化适配器
        DetailAdatperOfExpandablelistview daoe = new DetailAdatperOfExpandablelistview(DeviceCheckDetailsActivity.this, msg);
        listview.setAdapter(daoe);
        // 将组展开
        listview.expandGroup(0);
        // 将组展开
        listview.expandGroup(1);
        listview.setGroupIndicator(null);
        // 取消点击组弹开关闭
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, which stops the list from collapsing or
                // expanding the group.
                return true;
            }
        });
    }

    private void initView() {
        listview = (ExpandableListView) findViewById(R.id.device_check_detail_listview);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left header area is handled: it closes the screen, and all other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            default:
                break;
        }
    }


}
