/*
 * Shows and changes an air conditioner's extra functions: the on and off timers, the sleep curve,
 * the 8-heat setting, self-check and energy. onCreate registers a device-data listener with
 * MSmartSDK, builds UIHandler and calls initView, and onResume then requests the appointment list
 * and sleep curves through BusinessApi. Network and SDK callbacks never touch views directly; they
 * post a message whose what code (0, 1, 2, 11–18, 101, 102, 201, 205) tells UIHandler which branch
 * runs. Results are kept in static fields of Content, which the timer, sleep-curve and control
 * screens read. A click either toggles a feature on the server, sends a status frame to the
 * device, or opens another screen.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mideaoem.api.handler.DateZoomTransformer;
import com.example.mideaoem.data.DataBodyDevOld;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.utils.DataUtils;
import com.example.mideatest.network.Content;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.api.BusinessApi;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideaoem.model.DeviceAppoint;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles every click on this screen itself, switching on the clicked view's id.
 */
public class FunctionActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_on_time;
	private ImageView iv_off_time;
	private ImageView iv_sleep;
	private ImageView iv_heat;
	private TextView tv_on_time;
	private TextView tv_off_time;
	private ImageView iv_heat_8;

	/**
	 * Resource text compared with the result of weekToString to decide whether a timer row shows
	 * the Everyday label.
	 */
	String MonTuesWedThurFriSatSun;
	/**
	 * Day-name resources loaded in initView; weekToString joins them in Monday-to-Sunday order.
	 */
	private String Mon;
	private String Tues;
	private String Wed;
	private String Thur;
	private String Fri;
	private String Sat;
	private String Sun;
	private String Everyday;

	/**
	 * Assigned in onCreate with the no-argument Handler constructor, so messages are handled on
	 * the thread that created it, the main thread; every callback in this class posts here instead
	 * of touching views.
	 */
	private Handler UIHandler;

	/**
	 * Last appointment list delivered by getAppoint; a non-null value lets the timer rows open
	 * their screens without another request.
	 */
	List<DeviceAppoint> currappointlist;
	/**
	 * Set when the appointment request (isclose1) and the sleep-curve request (isclose2) have
	 * answered; cases 1 and 2 hide the loader only once both are true.
	 */
	boolean isclose1, isclose2;
	/**
	 * Whether the loaded on and off appointments are enabled; the switch clicks use them to choose
	 * between stopAppoint and startAppoint.
	 */
	private boolean is_on_time;
	private boolean is_off_time;
	/**
	 * Become true once an on or off appointment has been taken from a list; later entries and
	 * later lists are then skipped, and nothing in this class sets them back to false.
	 */
	boolean isget_on_time, isget_off_time;
	/**
	 * Whether a sleep curve is running; chooses stopSleepCurve or startSleepCurve on click.
	 */
	private boolean is_sleep;
	/**
	 * Mirrors the 8-heat switch image; chooses whether a click sends 0x00 or 0x01.
	 */
	private boolean isHeatOn;

	private TextView tv_on_week;
	private TextView tv_off_week;
	private TextView tv_timer11;
	private TextView tv_time22;
	/**
	 * Holds the same object as Content.currstatus, not a copy, so the fields changed by dianfure
	 * and setEightHeat also change Content.currstatus until case 0 or 18 points it at another
	 * status.
	 */
	DeviceStatus set_DeviceStatus = Content.currstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK listener reads UIHandler only when a response arrives, which is why it can be
		// registered before UIHandler is assigned below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.function);
		initTopRight(true, 0, R.drawable.icon_set);
		// Receives the device's replies to frames sent by setEightHeat.
		MSmartSDK
				.getInstance()
				.getTransportManager()
				.registerDataResponseListener(
						new MSmartTransportDataListener() {

							@Override
							public void onSuccess(Map<String, Object> map) {
								// Every reply clears the loader shown by setEightHeat, whether or
								// not it is decoded.
								hideLoad();
								if (map.containsKey("data")) {
									// The raw frame is under key "data"; its byte at index 10
									// decides whether it is decoded.
									byte[] bytes = (byte[]) (map.get("data"));
									if (bytes[10] == 0xC0 || bytes[10] == (byte) 0xC0
											|| bytes[10] == 0xA0
											|| bytes[10] == (byte) 0xA0) {
										Log.i("", "");
										if (bytes[10] == 0xC0 || bytes[10] == (byte) 0xC0) {
											// FactoryDataBody.cmdResponse(0) gives a parser whose
											// toObject turns the frame into a DeviceStatus, which
											// case 18 then applies.
											FactoryDataBody mFactoryDataBody = (FactoryDataBody) FactoryDataBody
													.cmdResponse(0);
											DeviceStatus mDeviceStatus = (DeviceStatus) mFactoryDataBody
													.toObject(bytes);
											Log.i("", "");
											// Posted rather than applied here so that the view
											// changes in case 18 run on the main thread.
											UIHandler
													.obtainMessage(18,
															mDeviceStatus)
													.sendToTarget();
										}

									}
								}

								Log.i("", "");

							}

							@Override
							public void onFailure(Map<String, Object> map) {
								Log.i("", "");
								hideLoad();
								// A failure carrying errorCode is shown through message 0 as text
								// from StringUtils.errorCodeToString, and the code is also handed
								// to api.sessionInvalid together with SignInActivity.
								if (map.containsKey("errorCode")) {
									int code = (Integer) map.get("errorCode");
									String msg = (String) map.get("errorMsg");
									UIHandler.obtainMessage(
											0,
											StringUtils
													.errorCodeToString(code))
											.sendToTarget();
									api.sessionInvalid(
											code,
											FunctionActivity.this,
											SignInActivity.class);
								}
							}
						});
		// Dispatch table: 0 error toast; 1, 101 and 102 appointment lists; 2, 201 and 205 sleep
		// curves; 11–16 toggle results; 18 decoded device status. Unknown codes fall to default
		// and are ignored.
		UIHandler = new Handler() {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					hideLoad();
					// Points set_DeviceStatus back at the shared status so the next 8-heat command
					// starts from it.
					set_DeviceStatus = Content.currstatus;
					// A duration of 1 is Toast.LENGTH_LONG.
					Toast.makeText(getApplicationContext(), (String) msg.obj, 1)
							.show();
					break;
				// List from getAppoint(1). The first entry with switcher true fills the on-timer
				// row and the first with switcher false fills the off-timer row; only one of each
				// is ever used.
				case 1:

					currappointlist = (List<DeviceAppoint>) msg.obj;
					Log.d("tag", "currappointlist=" + currappointlist.toString());
					if (currappointlist != null) {
						// 当前已经设定的定时信息,装载刷新
						for (DeviceAppoint da : currappointlist) {
							if (!isget_on_time && da.isSwitcher()) {
								String week = da.getWeek();
								Log.d("tag", "on=" + week);
								// weekToString turns the stored digits into day names, for example
								// "135" into Mon, Wed and Fri text.
								week = weekToString(week);
								// Both the shown and the editable copy of the week text are set,
								// so the timer screens start from the loaded value.
								Content.on_week = week;
								Content.set_on_week = week;
								tv_on_time.setText(da.getTime());
								// Cleared first so that a non-repeating appointment shows no week
								// text at all.
								tv_on_week.setText("");
								if (Content.on_week.equals(MonTuesWedThurFriSatSun)) {

									if (da.isRepeat()) {
										tv_on_week.setText(Everyday);
									}
								} else {
									if (da.isRepeat()) {
										tv_on_week.setText(Content.on_week);
									}
								}
								// The status flag sets both the switch image and which call the
								// next switch click makes.
								is_on_time = da.isStatus();
								if (is_on_time) {
									iv_on_time
											.setImageResource(R.drawable.switch_on);
								} else {
									iv_on_time
											.setImageResource(R.drawable.switch_off);
								}
								// Content.on_appoint supplies the appointment id that the switch
								// clicks send to the server.
								Content.on_appoint = da;
								// Marks the on timer as loaded, which enables its switch and makes
								// later entries be skipped.
								isget_on_time = true;
							}
							// Same handling as above for the first off-timer entry.
							if (!isget_off_time && !da.isSwitcher()) {
								String week = da.getWeek();
								week = weekToString(week);
								Content.off_week = week;
								Content.set_off_week = week;

								tv_off_time.setText(da.getTime());
								tv_off_week.setText("");
								if (Content.off_week.equals(MonTuesWedThurFriSatSun)) {

									if (da.isRepeat()) {
										tv_off_week.setText(Everyday);
									}
								} else {
									if (da.isRepeat()) {
										tv_off_week.setText(Content.off_week);
									}
								}

								is_off_time = da.isStatus();
								if (is_off_time) {
									iv_off_time
											.setImageResource(R.drawable.switch_on);
								} else {
									iv_off_time
											.setImageResource(R.drawable.switch_off);
								}
								Content.off_appoint = da;
								isget_off_time = true;
							}

						}

					}
					// Hides the loader only if getSleep has also answered; otherwise its own case
					// hides it.
					if (isclose1 && isclose2) {
						hideLoad();
					}
					break;
			
				// Cases 11–14 apply a successful stop (11, 13) or start (12, 14) of the on or off
				// appointment.
				case 11:
					hideLoad();
					iv_on_time.setImageResource(R.drawable.switch_off);
					break;
				case 12:
					hideLoad();
					iv_on_time.setImageResource(R.drawable.switch_on);
					break;
				case 13:
					hideLoad();
					iv_off_time.setImageResource(R.drawable.switch_off);
					break;
				case 14:
					hideLoad();
					iv_off_time.setImageResource(R.drawable.switch_on);
					break;
				// Cases 15 and 16 record stop (1) or start (2) in the curve status, the value case
				// 18 later reads to draw the sleep switch.
				case 15:
					hideLoad();
					Content.currCurve.setCurveStatus(1);
					iv_sleep.setImageResource(R.drawable.switch_off);
					break;
				case 16:
					hideLoad();
					Content.currCurve.setCurveStatus(2);
					iv_sleep.setImageResource(R.drawable.switch_on);
					break;
				// Status decoded by the SDK listener becomes the shared status. The heat switch
				// shows on only when mode is 4 and Eight_Hot is 1; in that case the sleep switch
				// is redrawn from the current curve, or fetched through getSleep(205) when no
				// curve has been loaded yet.
				case 18:
					Content.currstatus = (DeviceStatus) msg.obj;
					set_DeviceStatus = Content.currstatus;
					if (Content.currstatus != null
							&& Content.currstatus.mode == 4
							&& Content.currstatus.Eight_Hot == 1) {
						isHeatOn = true;
						iv_heat.setImageResource(R.drawable.switch_on);
						if (Content.currCurve == null) {
							getSleep(205);
						} else {
							if (Content.currCurve.getCurveStatus() == 2) {
								iv_sleep.setImageResource(R.drawable.switch_on);
							} else {
								iv_sleep.setImageResource(R.drawable.switch_off);
							}
							hideLoad();
						}
					} else {
						isHeatOn = false;
						iv_heat.setImageResource(R.drawable.switch_off);
						hideLoad();
					}
					break;
				// Requested by tapping the on-timer row before any list was loaded: fills the rows
				// as in case 1, then opens TimerActivity and closes this screen.
				case 101:
					currappointlist = (List<DeviceAppoint>) msg.obj;

					if (currappointlist != null) {
						// 当前已经设定的定时信息,装载刷新
						for (DeviceAppoint da : currappointlist) {
							if (!isget_on_time && da.isSwitcher()) {
								String week = da.getWeek();
								Log.d("tag", "on=" + week);
								week = weekToString(week);
								Content.on_week = week;
								Content.set_on_week = week;
								tv_on_time.setText(da.getTime());
								tv_on_week.setText("");
								if (Content.on_week.equals(MonTuesWedThurFriSatSun)) {

									if (da.isRepeat()) {
										tv_on_week.setText(Everyday);
									}
								} else {
									if (da.isRepeat()) {
										tv_on_week.setText(Content.on_week);
									}
								}
								is_on_time = da.isStatus();
								if (is_on_time) {
									iv_on_time
											.setImageResource(R.drawable.switch_on);
								} else {
									iv_on_time
											.setImageResource(R.drawable.switch_off);
								}
								Content.on_appoint = da;
								isget_on_time = true;
							}
							if (!isget_off_time && !da.isSwitcher()) {
								String week = da.getWeek();
								Log.d("tag", "off=" + week);
								week = weekToString(week);
								Content.off_week = week;
								Content.set_off_week = week;
								tv_off_time.setText(da.getTime());
								tv_off_week.setText("");
								if (Content.off_week.equals(MonTuesWedThurFriSatSun)) {

									if (da.isRepeat()) {
										tv_off_week.setText(Everyday);
									}
								} else {
									if (da.isRepeat()) {
										tv_off_week.setText(Content.off_week);
									}
								}

								is_off_time = da.isStatus();
								if (is_off_time) {
									iv_off_time
											.setImageResource(R.drawable.switch_on);
								} else {
									iv_off_time
											.setImageResource(R.drawable.switch_off);
								}
								Content.off_appoint = da;
								isget_off_time = true;
							}

						}
					}

					Intent time_on = new Intent(FunctionActivity.this,
							TimerActivity.class);
					startActivity(time_on);
					finish();
					break;
				// Same as case 101 for the off timer, opening TimerOffActivity.
				case 102:
					hideLoad();
					currappointlist = (List<DeviceAppoint>) msg.obj;

					if (currappointlist != null) {
						// 当前已经设定的定时信息,装载刷新
						for (DeviceAppoint da : currappointlist) {
							if (!isget_on_time && da.isSwitcher()) {
								String week = da.getWeek();
								Log.d("tag", "on=" + week);
								week = weekToString(week);
								Content.on_week = week;
								Content.set_on_week = week;
								tv_on_time.setText(da.getTime());
								tv_on_week.setText("");
								if (Content.on_week.equals(MonTuesWedThurFriSatSun)) {

									if (da.isRepeat()) {
										tv_on_week.setText(Everyday);
									}
								} else {
									if (da.isRepeat()) {
										tv_on_week.setText(Content.on_week);
									}
								}
								is_on_time = da.isStatus();
								if (is_on_time) {
									iv_on_time
											.setImageResource(R.drawable.switch_on);
								} else {
									iv_on_time
											.setImageResource(R.drawable.switch_off);
								}
								Content.on_appoint = da;
								isget_on_time = true;
							}
							if (!isget_off_time && !da.isSwitcher()) {
								String week = da.getWeek();
								Log.d("tag", "off=" + week);
								week = weekToString(week);
								Content.off_week = week;
								Content.set_off_week = week;
								tv_off_time.setText(da.getTime());
								tv_off_week.setText("");
								if (Content.off_week.equals(MonTuesWedThurFriSatSun)) {

									if (da.isRepeat()) {
										tv_off_week.setText(Everyday);
									}
								} else {
									if (da.isRepeat()) {
										tv_off_week.setText(Content.off_week);
									}
								}

								is_off_time = da.isStatus();
								if (is_off_time) {
									iv_off_time
											.setImageResource(R.drawable.switch_on);
								} else {
									iv_off_time
											.setImageResource(R.drawable.switch_off);
								}
								Content.off_appoint = da;
								isget_off_time = true;
							}

						}
					}
					Intent time_off = new Intent(FunctionActivity.this,
							TimerOffActivity.class);
					startActivity(time_off);
					finish();
					hideLoad();
					break;
				// Curves from getSleep(2). The first entry with status 2 becomes the current curve
				// and the loop stops; every entry before it sets curves[3] instead, so with
				// statuses 1, 1, 2 the third entry wins, and with no status 2 curves[3] stays
				// selected. The array therefore needs at least four entries unless its first entry
				// has status 2.
				case 2:

					Content.curves = (CurveSleep[]) msg.obj;

					for (CurveSleep csleep : Content.curves) {
						if (csleep.getCurveStatus() == 2) {
							Content.currCurve = csleep;
							Content.set_currCurve =Content. currCurve;
							// set_currCurve is the same object as currCurve, so both setCurveMode
							// calls write the current device mode into one curve.
							Content.currCurve.setCurveMode(Content.currstatus.mode);
							Content.set_currCurve.setCurveMode(Content.currstatus.mode);
							is_sleep = true;
							iv_sleep.setImageResource(R.drawable.switch_on);
							break;
						} else {
							Content.currCurve = Content.curves[3];
							Content.set_currCurve = Content.currCurve;
							Content.currCurve.setCurveMode(Content.currstatus.mode);
							Content.set_currCurve.setCurveMode(Content.currstatus.mode);
							is_sleep = false;
							iv_sleep.setImageResource(R.drawable.switch_off);
						}
					}
					Log.d("tag",
							"sleep_i=" + Content.set_currCurve.getCurveType());
					// Same two-request rule as in case 1 for hiding the loader.
					if (isclose1 && isclose2) {
						hideLoad();
					}
					break;
				// Requested by the sleep and curve-settings clicks when no curve was loaded:
				// selects the curve as in case 2, then opens SleepCurveActivity if the mode is 2
				// or 4.
				case 201:
					Content.curves = (CurveSleep[]) (msg.obj);
					for (CurveSleep csleep : Content.curves) {
						if (csleep.getCurveStatus() == 2) {
							Content.currCurve = csleep;
							Content.set_currCurve = Content.currCurve;
							Content.currCurve.setCurveMode(Content.currstatus.mode);
							Content.set_currCurve.setCurveMode(Content.currstatus.mode);
							is_sleep = true;
							iv_sleep.setImageResource(R.drawable.switch_on);
							break;
						} else {
							Content.currCurve = Content.curves[3];
							Content.set_currCurve = Content.currCurve;
							Content.currCurve.setCurveMode(Content.currstatus.mode);
							Content.set_currCurve.setCurveMode(Content.currstatus.mode);
							is_sleep = false;
							iv_sleep.setImageResource(R.drawable.switch_off);

						}
					}
					Log.d("tag",
							"sleep_i=" + Content.set_currCurve.getCurveType());
					if (Content.currstatus.mode == 2
							|| Content.currstatus.mode == 4) {
						Intent to_sleep = new Intent(FunctionActivity.this,
								SleepCurveActivity.class);
						startActivity(to_sleep);
						finish();
					}
					hideLoad();
					break;
				// Requested from case 18: selects the curve as in case 2 only to redraw the sleep
				// switch.
				case 205:
					Content.curves = (CurveSleep[]) (msg.obj);
					for (CurveSleep csleep : Content.curves) {
						if (csleep.getCurveStatus() == 2) {
							Content.currCurve = csleep;
							Content.set_currCurve = Content.currCurve;
							Content.currCurve.setCurveMode(Content.currstatus.mode);
							Content.set_currCurve.setCurveMode(Content.currstatus.mode);
							is_sleep = true;
							iv_sleep.setImageResource(R.drawable.switch_on);
							break;
						} else {
							Content.currCurve = Content.curves[3];
							Content.set_currCurve = Content.currCurve;
							Content.currCurve.setCurveMode(Content.currstatus.mode);
							Content.set_currCurve.setCurveMode(Content.currstatus.mode);
							is_sleep = false;
							iv_sleep.setImageResource(R.drawable.switch_off);

						}
					}

					hideLoad();
					break;
				default:
					break;
				}
			}

			
		};
		initView();

	}

	/**
	 * Reloads the appointments and sleep curves each time the screen is shown; both need a
	 * signed-in user and a chosen device. A duration of 0 is Toast.LENGTH_SHORT.
	 */
	protected void onResume() {
		super.onResume();

		if (Content.currUser != null && Content.currDevice != null) {

			getAppoint(1);
			getSleep(2);

		} else {
			Toast.makeText(this, "Device is'not connected.", 0).show();
		}

	}

	/**
	 * In mode 2 or 4, fetches the device's sleep curves and posts them as a CurveSleep array under
	 * handler_index; in any other mode it sends nothing and only marks isclose2, so the loader
	 * rule in cases 1 and 2 can still be met.
	 */
	private void getSleep(final int handler_index) {
		if (Content.currstatus.mode == 2 || Content.currstatus.mode == 4) {
			showLoad();
			BusinessApi.getInstance().getSleepCurveStatus(
					Content.currDevice.getApplianceId(),
					Content.currstatus.mode, new ResponseHandler() {

						public void DataReceive(String json) {
							JSONObject jsonObject = (JSONObject) JSONObject
									.parse(json);
							if (jsonObject.containsKey("errCode")) {
								int erroCode = (Integer) jsonObject.get("errCode");
								String errorMsg = jsonObject
										.getString("errMsg");
								// Any reply that carries errCode counts as answered, success or
								// not; a reply without errCode posts nothing.
								isclose2 = true;
								if (erroCode == 0) {

									List<CurveSleep> list = new ArrayList<CurveSleep>();
									if (jsonObject.containsKey("result")) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("result");
										for (int i = 0; i < jsonArray.size(); i++) {
											JSONObject jsonObject1 = jsonArray
													.getJSONObject(i);
											CurveSleep curveSleep = new CurveSleep();
											curveSleep.setCurveStatus(jsonObject1
													.getInteger("status"));
											curveSleep.setCurveType(jsonObject1
													.getInteger("type")
													.toString());
											// Each curve keeps ten points, value0 to value9, in
											// that order.
											float[] values = {
													(float) jsonObject1
															.getFloat("value0"),
													(float) jsonObject1
															.getFloat("value1"),
													(float) jsonObject1
															.getFloat("value2"),
													(float) jsonObject1
															.getFloat("value3"),
													(float) jsonObject1
															.getFloat("value4"),
													(float) jsonObject1
															.getFloat("value5"),
													(float) jsonObject1
															.getFloat("value6"),
													(float) jsonObject1
															.getFloat("value7"),
													(float) jsonObject1
															.getFloat("value8"),
													(float) jsonObject1
															.getFloat("value9"), };
											curveSleep.setValues(values);
											list.add(curveSleep);
										}
									}

									int size = list.size();
									// Copied into an array because the curve cases cast msg.obj to
									// CurveSleep[].
									CurveSleep[] curves = new CurveSleep[size];
									for (int i = 0; i < size; i++) {
										curves[i] = list.get(i);
									}
									UIHandler.obtainMessage(handler_index,
											curves).sendToTarget();
								} else {
									// A nonzero code is shown as a toast via message 0, and codes
									// 3106, 3204 and 3205 also send the user to SignInActivity and
									// close this screen.
									UIHandler
											.obtainMessage(
													0,
													StringUtils
															.errorCodeToString(erroCode))
											.sendToTarget();
									if (erroCode == 3106 || erroCode == 3204
											|| erroCode == 3205) {
										Intent intents_signin = new Intent(
												FunctionActivity.this,
												SignInActivity.class);
										startActivity(intents_signin);
										finish();
									}
								}
							}
						}
					});
		} else {
			isclose2 = true;
		}
	}

	/**
	 * Always shows the loader, then fetches the device's appointments, turns each result entry
	 * into a DeviceAppoint and posts the list under handler_index; error handling matches
	 * getSleep.
	 */
	private void getAppoint(final int handler_index) {
		showLoad();
		BusinessApi.getInstance().getAppointList(
				Content.currDevice.getApplianceId(), new ResponseHandler() {

					public void DataReceive(String json) {
						Log.v("", "");
						JSONObject jsonObject = (JSONObject) JSONObject.parse(json);
						if (jsonObject.containsKey("errCode")) {
							int erroCode = jsonObject.getInteger("errCode");
							String errorMsg = jsonObject.getString("errMsg");
							// Marks the appointment request as answered for the shared loader
							// rule.
							isclose1 = true;
							if (erroCode == 0) {

								List<DeviceAppoint> list = new ArrayList<DeviceAppoint>();
								if (jsonObject.containsKey("result")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("result");
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject jsonObject1 = jsonArray
												.getJSONObject(i);
										DeviceAppoint deviceAppoint = new DeviceAppoint();
										deviceAppoint.setApplianceAppointId(jsonObject1
												.get("id").toString());
										deviceAppoint.setApplianceId(jsonObject1
												.get("applianceid").toString());
										// 第1字节=1定时关机 =2定时开机
										deviceAppoint
												.setSwitcher((Integer) jsonObject1
														.get("switcher") == 2 ? true
														: false);
										// The server time is converted by
										// DateZoomTransformer.toLocal before being stored, so the
										// rows show the converted value.
										deviceAppoint
												.setTime(DateZoomTransformer
														.getInstance()
														.toLocal(
																jsonObject1
																		.get("time")
																		.toString()));
										// The week stays as the server's digit string;
										// weekToString converts it only for display.
										deviceAppoint.setWeek(jsonObject1.get(
												"week").toString());
										// Only the value 2 means true for repeat and for status;
										// any other value gives false.
										deviceAppoint
												.setRepeat((Integer) jsonObject1
														.get("repeat") == 2 ? true
														: false);
										deviceAppoint
												.setStatus((Integer) jsonObject1
														.get("status") == 2 ? true
														: false);
										list.add(deviceAppoint);
									}
								}

								UIHandler.obtainMessage(handler_index, list)
										.sendToTarget();
							} else {
								UIHandler.obtainMessage(0,
										StringUtils
												.errorCodeToString(erroCode))
										.sendToTarget();
								if (erroCode == 3106 || erroCode == 3204
										|| erroCode == 3205) {
									Intent intent_signin = new Intent(
											FunctionActivity.this,
											SignInActivity.class);
									startActivity(intent_signin);
									finish();
								}
							}
						}
					}
				});
	}

	/**
	 * Must run before any message is handled: it loads the day names weekToString needs and binds
	 * the views every handler case writes to. onCreate calls it last, and the requests start only
	 * in onResume.
	 */
	private void initView() {

		MonTuesWedThurFriSatSun = getResources().getString(
				R.string.MonTuesWedThurFriSatSun);
		Mon = getResources().getString(R.string.Mon);
		Tues = getResources().getString(R.string.Tues);
		Wed = getResources().getString(R.string.Wed);
		Thur = getResources().getString(R.string.Thur);
		Fri = getResources().getString(R.string.Fri);
		Sat = getResources().getString(R.string.Sat);
		Sun = getResources().getString(R.string.Sun);
		Everyday = getResources().getString(R.string.Everyday);
		// The heat row is hidden only when capability data exists and lacks either the hot or the
		// eightHot flag; with no capability data it stays visible.
		if (Content.acCmdB5 != null && !Content.acCmdB5.hot
				|| Content.acCmdB5 != null && !Content.acCmdB5.eightHot) {
			RelativeLayout heat_8_layout = (RelativeLayout) findViewById(R.id.heat_layout);
			heat_8_layout.setVisibility(View.GONE);
		}

		RelativeLayout check_layout=(RelativeLayout) findViewById(R.id.relativeLayout4);
		check_layout.setOnClickListener(this);
		// Likewise the self-check row is hidden only when capability data exists without
		// selfcheck.
		if(Content.acCmdB5!=null&&!Content.acCmdB5.selfcheck){
			check_layout.setVisibility(View.GONE);
		}else{
			check_layout.setVisibility(View.VISIBLE);
		}
		RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);

		// This image opens the sleep-curve settings, while imageView3 toggles the curve.
		ImageView sleep_1 = (ImageView) findViewById(R.id.imageView33);
		sleep_1.setOnClickListener(this);

		tv_on_time = (TextView) findViewById(R.id.timer11);
		tv_off_time = (TextView) findViewById(R.id.time22);
		tv_on_week = (TextView) findViewById(R.id.textView1);
		tv_off_week = (TextView) findViewById(R.id.textView2);

		iv_on_time = (ImageView) findViewById(R.id.imageView1);
		iv_off_time = (ImageView) findViewById(R.id.imageView2);
		iv_sleep = (ImageView) findViewById(R.id.imageView3);
		iv_sleep.setOnClickListener(this);
		iv_on_time.setOnClickListener(this);
		iv_off_time.setOnClickListener(this);
		iv_heat = (ImageView) findViewById(R.id.iv_heat);
		iv_heat.setOnClickListener(this);
		// The heat switch starts from the shared status with the same rule as case 18: mode 4 and
		// Eight_Hot 1.
		if (Content.currstatus != null && Content.currstatus.mode == 4
				&& Content.currstatus.Eight_Hot == 1) {

			isHeatOn = true;
			iv_heat.setImageResource(R.drawable.switch_on);
		} else {
			isHeatOn = false;
			iv_heat.setImageResource(R.drawable.switch_off);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {

		// The top-left icon returns to DeviceControlActivity, as onBackPressed does.
		case R.id.layout_top_left:
			Intent c_intent = new Intent(this, DeviceControlActivity.class);
			startActivity(c_intent);
			finish();
			break;
		case R.id.layout_top_right_icon:
			Intent to_information = new Intent(this, InformationActivity.class);
			startActivity(to_information);
			break;
		// With a list already loaded the timer screen opens at once; otherwise getAppoint(101)
		// loads it first and case 101 opens the screen.
		case R.id.relativeLayout1:
			if (currappointlist != null) {
				Intent time_on = new Intent(this, TimerActivity.class);
				startActivity(time_on);
				finish();
			} else
				getAppoint(101);
			break;
		// The switch works only after an on appointment has been loaded; its id is stopped or
		// started on the server, and success posts 11 or 12 and flips is_on_time.
		case R.id.imageView1:
			if (isget_on_time) {
				// Without a user or a stored appointment it reloads the list instead of sending
				// anything.
				if (Content.currUser != null && Content.on_appoint != null) {

					showLoad();

					if (is_on_time) {
						BusinessApi.getInstance().stopAppoint(
								Content.on_appoint.getApplianceAppointId(),
								new ResponseHandler() {
									public void DataReceive(String json) {
										JSONObject jsonObject = (JSONObject) JSONObject
												.parse(json);
										if (jsonObject.containsKey("errCode")) {
											int erroCode = jsonObject
													.getInteger("errCode");
											String errorMsg = jsonObject
													.getString("errMsg");
											if (erroCode == 0) {
												UIHandler
														.sendEmptyMessage(11);
												is_on_time = false;
											} else {
												UIHandler
														.obtainMessage(
																0,
																StringUtils
																		.errorCodeToString(erroCode))
														.sendToTarget();
												if (erroCode == 3106
														|| erroCode == 3204
														|| erroCode == 3205) {
													Intent intent_signin = new Intent(
															FunctionActivity.this,
															SignInActivity.class);
													startActivity(intent_signin);
													finish();
												}
											}
										}
									}
								});
					} else {
						BusinessApi.getInstance().startAppoint(
								Content.on_appoint.getApplianceAppointId(),
								new ResponseHandler() {
									public void DataReceive(String json) {
										JSONObject jsonObject = (JSONObject) JSONObject
												.parse(json);
										if (jsonObject.containsKey("errCode")) {
											int erroCode = jsonObject
													.getInteger("errCode");
											String errorMsg = jsonObject
													.getString("errMsg");
											if (erroCode == 0) {
												UIHandler
														.sendEmptyMessage(12);
												is_on_time = true;
											} else {
												// This branch shows the server's errMsg text rather
												// than a message from StringUtils.errorCodeToString.
												UIHandler.obtainMessage(
														0,
														errorMsg.toString())
														.sendToTarget();
												if (erroCode == 3106
														|| erroCode == 3204
														|| erroCode == 3205) {
													Intent intent_signin = new Intent(
															FunctionActivity.this,
															SignInActivity.class);
													startActivity(intent_signin);
													finish();
												}
											}
										}
									}
								});
					}

				} else {
					getAppoint(1);
				}

			} else {
				Toast.makeText(this, "Please set timer time", 1).show();
			}

			break;
		// Same flow as relativeLayout1 for the off timer, through getAppoint(102).
		case R.id.relativeLayout2:
			if (currappointlist != null) {
				Intent time_off = new Intent(this, TimerOffActivity.class);
				startActivity(time_off);
				finish();
			} else
				getAppoint(102);
			break;
		// Same flow as imageView1 for the off appointment, posting 13 or 14.
		case R.id.imageView2:
			if (isget_off_time) {
				if (Content.currUser != null && Content.off_appoint != null) {

					showLoad();

					if (is_off_time) {
						BusinessApi.getInstance().stopAppoint(
								Content.off_appoint.getApplianceAppointId(),
								new ResponseHandler() {
									public void DataReceive(String json) {
										JSONObject jsonObject = (JSONObject) JSONObject
												.parse(json);
										if (jsonObject.containsKey("errCode")) {
											int erroCode = jsonObject
													.getInteger("errCode");
											String errorMsg = jsonObject
													.getString("errMsg");
											if (erroCode == 0) {
												UIHandler
														.sendEmptyMessage(13);
												is_off_time = false;
											} else {
												UIHandler
														.obtainMessage(
																0,
																StringUtils
																		.errorCodeToString(erroCode))
														.sendToTarget();
												if (erroCode == 3106
														|| erroCode == 3204
														|| erroCode == 3205) {
													Intent intent_signin = new Intent(
															FunctionActivity.this,
															SignInActivity.class);
													startActivity(intent_signin);
													finish();
												}
											}
										}
									}
								});
					} else {
						BusinessApi.getInstance().startAppoint(
								Content.off_appoint.getApplianceAppointId(),
								new ResponseHandler() {
									public void DataReceive(String json) {
										JSONObject jsonObject = (JSONObject) JSONObject
												.parse(json);
										if (jsonObject.containsKey("errCode")) {
											int erroCode = jsonObject
													.getInteger("errCode");
											String errorMsg = jsonObject
													.getString("errMsg");
											if (erroCode == 0) {
												UIHandler
														.sendEmptyMessage(14);
												is_off_time = true;
											} else {
												UIHandler.obtainMessage(
														0,
														StringUtils
																.errorCodeToString(erroCode))
														.sendToTarget();
												if (erroCode == 3106
														|| erroCode == 3204
														|| erroCode == 3205) {
													Intent intent_signin = new Intent(
															FunctionActivity.this,
															SignInActivity.class);
													startActivity(intent_signin);
													finish();
												}
											}
										}
									}
								});
					}

				} else {
					getAppoint(1);
				}

			} else {
				Toast.makeText(this, "Please set timer time", 1).show();
			}

			break;
		// The sleep curve can be toggled only in mode 2 or 4 and not while mode 4 has Eight_Hot
		// set. Without a loaded curve, getSleep(201) loads one and opens the curve screen;
		// otherwise is_sleep chooses between stopping the curve and starting Content.currCurve,
		// and success posts 15 or 16.
		case R.id.imageView3: // sleep curve switch

			if (Content.currstatus.mode == 2 || Content.currstatus.mode == 4) {
				if (Content.currstatus.mode == 4
						&& Content.currstatus.Eight_Hot == 1) {
					Toast.makeText(getApplicationContext(),
							R.string.Sleepfunctioncantbeusedunder8Heat, 1)
							.show();
				} else {
					if (Content.currUser != null && Content.currDevice != null
							&& Content.currstatus != null
							&& Content.currCurve != null) {
						if (Content.currstatus.mode == 2
								|| Content.currstatus.mode == 4) {
							showLoad();
							if (is_sleep) {
								BusinessApi.getInstance().stopSleepCurve(
										Content.currDevice.getApplianceId(),
										new ResponseHandler() {
											public void DataReceive(String json) {
												JSONObject jsonObject = (JSONObject) JSONObject
														.parse(json);
												if (jsonObject
														.containsKey("errCode")) {
													int erroCode = jsonObject
															.getInteger("errCode");
													String errorMsg = jsonObject
															.getString("errMsg");
													if (erroCode == 0) {
														UIHandler
																.sendEmptyMessage(15);
														is_sleep = false;
													} else {
														UIHandler
																.obtainMessage(
																		0,
																		StringUtils
																				.errorCodeToString(erroCode))
																.sendToTarget();
														if (erroCode == 3106
																|| erroCode == 3204
																|| erroCode == 3205) {
															Intent intent_signin = new Intent(
																	FunctionActivity.this,
																	SignInActivity.class);
															startActivity(intent_signin);
															finish();
														}
													}
												}
											}
										});
							} else {
								Log.d("tag",
										"Content.currCurve.getCurveType()="
												+ Content.currCurve
														.getCurveType());
								BusinessApi.getInstance().startSleepCurve(
										Content.currDevice.getApplianceId(),
										Content.currCurve,
										new ResponseHandler() {
											public void DataReceive(String json) {
												JSONObject jsonObject = (JSONObject) JSONObject
														.parse(json);
												if (jsonObject
														.containsKey("errCode")) {
													int erroCode = jsonObject
															.getInteger("errCode");
													String errorMsg = jsonObject
															.getString("errMsg");
													if (erroCode == 0) {
														UIHandler
																.sendEmptyMessage(16);
														is_sleep = true;
													} else {
														UIHandler
																.obtainMessage(
																		0,
																		StringUtils
																				.errorCodeToString(erroCode))
																.sendToTarget();
														if (erroCode == 3106
																|| erroCode == 3204
																|| erroCode == 3205) {
															Intent intent_signin = new Intent(
																	FunctionActivity.this,
																	SignInActivity.class);
															startActivity(intent_signin);
															finish();
														}
													}
												}

											}

										});
							}
						}
					} else {
						getSleep(201);
					}
				}

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.Sleepfunctioncanbeusedonlyundercoolandheatmode,
						Toast.LENGTH_LONG).show();
			}

			break;

		// Same mode and 8-heat checks as the sleep switch, then opens SleepCurveActivity, first
		// loading curves through getSleep(201) when none is loaded.
		case R.id.imageView33:// 曲线设定

			if (Content.currstatus.mode == 2 || Content.currstatus.mode == 4) {
				if (Content.currstatus.mode == 4
						&& Content.currstatus.Eight_Hot == 1) {
					Toast.makeText(getApplicationContext(),
							R.string.Sleepfunctioncantbeusedunder8Heat, 1)
							.show();
				} else {

					if (Content.currCurve == null) {
						getSleep(201);
					} else {
						if (Content.currstatus.mode == 2
								|| Content.currstatus.mode == 4) {
							Intent to_sleep = new Intent(this,
									SleepCurveActivity.class);
							startActivity(to_sleep);
							finish();
						}
					}
				}

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.Sleepfunctioncanbeusedonlyundercoolandheatmode,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.relativeLayout5:
			// Energy is refused only when capability data exists without powerCal.
			if (Content.acCmdB5 != null && !Content.acCmdB5.powerCal) {
				Toast.makeText(getApplicationContext(),
						R.string.Energyisnotsupportedatthisdevice,
						Toast.LENGTH_LONG).show();
			} else {

				Intent to_energy = new Intent(this, EnergyActivity.class);
				startActivity(to_energy);
			}

			break;
		case R.id.relativeLayout4:
			Intent to_check = new Intent(this,DeviceCheckActivity.class);
			startActivity(to_check);
			break;
		case R.id.iv_heat:
			// Uses the same capability test that hides the heat row in initView.
			if (Content.acCmdB5 != null && !Content.acCmdB5.hot
					|| Content.acCmdB5 != null && !Content.acCmdB5.eightHot) {
				Toast.makeText(this,
						R.string.EightHeatisnotsupportinthisdevice,
						Toast.LENGTH_LONG).show();
			} else {
				// When on, it sends Eight_Hot 0x00; when off, it sends 0x01.
				if (isHeatOn) {
					setEightHeat((byte) 0x00);
				} else {
					// When 8-heat is switched on from another mode with capability data present,
					// ptcAssis is set first.
					// setEightHeat then forces mode 4 and sends the whole status.
					if(Content.currstatus.mode!=4 && Content.acCmdB5 != null){
						dianfure();
						
					}
					setEightHeat((byte) 0x01);

				}
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Copies the capability flag dianfure into ptcAssis (1 or 0) on the outgoing status. It reads
	 * Content.acCmdB5 without a null check, so its caller checks that first.
	 */
	private void dianfure() {
		if (Content.acCmdB5.dianfure) {
			set_DeviceStatus.ptcAssis = 1;
		} else {
			set_DeviceStatus.ptcAssis = 0;
		}

	}

	/**
	 * Needs a user, a device and a current status; with a user and device but no status it does
	 * nothing. It edits set_DeviceStatus, encodes it as a 0x40 body with protocol 3 and sends it
	 * through MSmartSDK. The reply reaches the listener from onCreate, becomes message 18 and
	 * redraws the heat switch; the loader stays up until then.
	 */
	private void setEightHeat(final byte heat) {
		if (Content.currUser != null && Content.currDevice != null) {
			if (Content.currstatus != null) {
				showLoad();

				// Device参数设置
				set_DeviceStatus.Eight_Hot = heat;
				// Whether turning 8-heat on or off, eco is cleared and mode 4 and power status 1
				// are written.
				set_DeviceStatus.eco = 0x00;

				set_DeviceStatus.mode = (byte) 0x04;
				set_DeviceStatus.powerStatus = (byte) 0x01;

				FactoryDataBody old = FactoryDataBody
						.createFactoryDataBody(0x40);
				old.updateProtocol((byte) 3);
				old.setDataBodyStatus(set_DeviceStatus);
				// The frame sent is toBytes(false) from the DataBodyDevOld view of the body, while
				// the logged hex comes from the no-argument toBytes().
				byte[] order = ((DataBodyDevOld) old).toBytes(false);
				String string = DataUtils.getByteArrayToHexString(old.toBytes());
				Log.i("more", "新查询：" + string);

				// Sent with the appliance id as a string, 0 as the short argument and false as the
				// last flag.
				MSmartSDK.getInstance().getTransportManager()
						.sendDataMessage(Content.currDevice.getApplianceId()

						.toString(), (short) 0, order, false);

			}

		} else {
			// Shown only when the user or device is missing.
			Toast.makeText(this, R.string.Deviceisnotconnected, 0).show();
		}

	}

	@Override
	public void onBackPressed() {
		// Back always goes to DeviceControlActivity and closes this screen, rather than returning
		// to whatever screen came before.
		Intent c_intent = new Intent(this, DeviceControlActivity.class);
		startActivity(c_intent);
		finish();
	}

	/**
	 * Tests for each digit 1 to 7 anywhere in the string and appends the matching day names in
	 * Monday-to-Sunday order, whatever order the digits arrive in; repeats count once and other
	 * characters are ignored. For example "531" gives Mon, Wed, Fri with count 3, and an empty
	 * string gives "".
	 */
	private String weekToString(String week) {
		int conunt = 0;
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("");
		if (week.indexOf("1") != -1) {
			sbuilder.append(Mon);
			conunt++;
		}
		if (week.indexOf("2") != -1) {
			conunt++;
			sbuilder.append(Tues);
		}
		if (week.indexOf("3") != -1) {
			conunt++;
			sbuilder.append(Wed);
		}
		if (week.indexOf("4") != -1) {
			conunt++;
			sbuilder.append(Thur);
		}
		if (week.indexOf("5") != -1) {
			conunt++;
			sbuilder.append(Fri);
		}
		if (week.indexOf("6") != -1) {
			conunt++;
			sbuilder.append(Sat);
		}
		if (week.indexOf("7") != -1) {
			conunt++;
			sbuilder.append(Sun);
		}
		// The count can reach at most 7, so this matches only when all seven digits are present,
		// for example "1234567", which returns the Everyday text.
		if (conunt >= 7) {
			return Everyday;
		} else
			return sbuilder.toString();
	}

}
