/*
 * Runs a check on the connected appliance and shows how many items were tested, normal and
 * abnormal. onCreate builds the title bar, the result handler and a spinning logo. Each onResume,
 * when both Content.currUser and Content.currDevice are set, calls BusinessApi.checkDevice with
 * the appliance id. The response callback parses the JSON into a CheckDetails and posts it as what
 * 1. UIHandler then fills the counts, reveals the result panel and adds a "details" button that
 * opens DeviceCheckDetailsActivity. Back, cancel and done all close the screen.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.alibaba.fastjson.JSONObject;
import com.example.mideaoem.model.CheckDetails;
import com.example.mideatest.network.Content;
import com.branoro.api.BusinessApi;
import com.example.mideaoem.api.handler.ResponseHandler;

/**
 * 检测
 */
public class DeviceCheckActivity extends BaseActivity implements View.OnClickListener {
	private Handler UIHandler;
	private Button bt_cancel;
	private ImageView check_logo;
	private RelativeLayout check_result_layout;
	private TextView tv_test_tv;
	private TextView tv_normal_tv;
	private TextView tv_abnormal_tv;
	private Button bt_done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_check);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.check);
		// Built on the main thread, so results posted from the response callback update views on
		// that thread.
		UIHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					// Shows msg.obj as a long toast, so obj must be a String.
					case 0:
						Toast.makeText(DeviceCheckActivity.this, (String) msg.obj,
								Toast.LENGTH_LONG).show();
						break;
					case 1:
						CheckDetails cd = (CheckDetails) msg.obj;
						tv_test_tv.setText(String.valueOf(cd.getCheckNum()));
						tv_normal_tv.setText(String.valueOf(cd.getNormNum()));
						// Abnormal is derived, not read: checkNum 10 and normNum 7 show 3, and the
						// all-zero fallback shows 0, 0 and 0.
						tv_abnormal_tv.setText(String.valueOf(cd.getCheckNum() - cd.getNormNum()));
						check_result_layout.setVisibility(View.VISIBLE);

						// The "details" button appears only once a result has been handled, so
						// details can only be opened after a check answers.
						initTopRight(true, 1, R.string.details);
						break;

					default:
						break;
				}

			}
		};
		// Runs after the handler is created. The views it assigns are used only when a result
		// arrives, which happens after onResume starts the request.
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no user or no device, no request is sent; a toast is shown and the result panel
		// stays hidden.
		if (Content.currUser == null || Content.currDevice == null) {
			Toast.makeText(this,R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
			return;
		}
		final ResponseHandler mCheckDeviceHandler = new ResponseHandler() {
			@Override
			public void DataReceive(String data) {
				JSONObject jsonObject = (JSONObject) JSONObject.parse(data);
				// Responses without errCode post nothing, so the panel stays hidden.
				if (jsonObject.containsKey("errCode")) {
					int erroCode = jsonObject.getInteger("errCode");
					String erroMsg = jsonObject.getString("errMsg");
					// With errCode 0 and a result object present, only the keys present in result
					// are copied into CheckDetails.
					if (jsonObject.containsKey("result")) {
						JSONObject jsonObject1 = jsonObject.getJSONObject("result");
						if (erroCode == 0) {
							Log.v("", "");
							CheckDetails checkDetails = new CheckDetails();
							if (jsonObject1.containsKey("checkNum")) {
								checkDetails.setCheckNum(jsonObject1
										.getInteger("checkNum"));
							}
							if (jsonObject1.containsKey("normNum")) {
								checkDetails.setNormNum(jsonObject1
										.getInteger("normNum"));
							}
							if (jsonObject1.containsKey("seriousFault")) {
								checkDetails.setSeriousFault(jsonObject1
										.getInteger("seriousFault"));
							}
							if (jsonObject1.containsKey("generalFailure")) {
								checkDetails.setGeneralFailure(jsonObject1
										.getInteger("generalFailure"));
							}
							if (jsonObject1.containsKey("minorFault")) {
								checkDetails.setMinorFault(jsonObject1
										.getInteger("minorFault"));
							}
							if (jsonObject1.containsKey("proposeDes")) {
								checkDetails.setProposeDes(jsonObject1
										.getString("proposeDes"));
							}
							if (jsonObject1.containsKey("proposeAction")) {
								checkDetails.setProposeAction(jsonObject1
										.getInteger("proposeAction"));
							}
							UIHandler.obtainMessage(1,
									checkDetails).sendToTarget();
						} else {
							CheckDetails checkDetails = new CheckDetails();
							checkDetails.setCheckNum(0);
							checkDetails.setNormNum(0);
							checkDetails.setSeriousFault(0);
							checkDetails.setGeneralFailure(0);
							checkDetails.setMinorFault(0);
							checkDetails.setProposeDes("");
							checkDetails.setProposeAction(0);
							UIHandler.obtainMessage(1,
									checkDetails).sendToTarget();
						}
					} else {
						// The same all-zero details are posted when errCode is present but result
						// is missing.
						CheckDetails checkDetails = new CheckDetails();
						checkDetails.setCheckNum(0);
						checkDetails.setNormNum(0);
						checkDetails.setSeriousFault(0);
						checkDetails.setGeneralFailure(0);
						checkDetails.setMinorFault(0);
						checkDetails.setProposeDes("");
						checkDetails.setProposeAction(0);
						UIHandler.obtainMessage(1,
								checkDetails).sendToTarget();
					}

				}
			}

		};

		// Sent on every resume, so coming back from the details screen runs the check again.
		BusinessApi.getInstance().checkDevice(Content.currDevice.getApplianceId(), mCheckDeviceHandler);
	}

	private void initView() {
		// This id comes from com.branoro.R, unlike the app's R used for the other views.
		check_logo = (ImageView) findViewById(com.branoro.R.id.check);

		// Pivots of 0.5 relative to the view itself turn the logo about its own centre, one full
		// turn every 2000 ms, restarting without end.
		RotateAnimation ra = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(2000);//动画的执行时间
		//设置动画结束后保留结束状态
		ra.setFillAfter(true);
		//设置一直重复
		ra.setRepeatCount(Animation.INFINITE);
		ra.setRepeatMode(Animation.RESTART);
		//开始动画
		check_logo.startAnimation(ra);

		// Cancel and done do the same as the back icon: both finish the screen.
		bt_cancel = (Button)findViewById(R.id.button_cancel);
		bt_cancel.setOnClickListener(this);
		check_result_layout = (RelativeLayout)findViewById(R.id.check_result);
		tv_test_tv = (TextView)findViewById(R.id.test_tv);
		tv_normal_tv = (TextView)findViewById(R.id.normal_tv);
		tv_abnormal_tv = (TextView)findViewById(R.id.abnormal_tv);
		bt_done = (Button)findViewById(R.id.done);
		bt_done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_top_left:
				this.finish();
				break;
			case R.id.layout_top_right_text:
				// The details screen opens on top of this one, so Back returns here and onResume
				// sends a new check.
				Intent detail_intent = new Intent(this,DeviceCheckDetailsActivity.class);
				startActivity(detail_intent);
				break;
			case R.id.button_cancel:
				this.finish();
				break;
			case R.id.done:
				this.finish();
				break;

			default:
				break;
		}
	}
}
