/*
 * Edits one timer appointment taken from Content and saves it through BusinessApi. isOnTimer and
 * currentAppoint are the two hooks a subclass overrides to pick the layout, title, switcher flag
 * and the appointment to edit. onCreate fills the pickers, day ticks and repeat switch from that
 * appointment. Clicks toggle the local days and repeat state and redraw with showChoice, and save
 * writes everything into the appointment before the server call. On success handler returns to
 * FunctionActivity.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.R;
import com.branoro.api.BusinessApi;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.model.DeviceAppoint;
import com.example.mideatest.network.Content;

/**
 * Sets the on timer: time, weekdays (digits 1-7, Monday first) and repeat, saved as a device
 * appointment (added when the unit has none, else updated). TimerOffActivity does the same for
 * the off timer.
 */
public class TimerActivity extends BaseActivity {
	private static final int[] DAYS = { R.id.Monday, R.id.Tuesday, R.id.Wednesday, R.id.Thursday,
			R.id.Friday, R.id.Saturday, R.id.Sunday };
	private static final int[] DAY_ICONS = { R.id.Monday_register_icon, R.id.Tuesday_register_icon,
			R.id.Wednesday_register_icon, R.id.Thursday_register_icon, R.id.Friday_register_icon,
			R.id.Saturday_register_icon, R.id.Sunday_register_icon };

	private NumberPicker np_hour, np_mins;
	private ImageView iv_repeat;
	/**
	 * Index 0 is Monday, matching DAYS, DAY_ICONS and the digit i + 1 in the week string.
	 */
	private boolean[] days = new boolean[7];
	private boolean repeat;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoad();
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
			} else {
				back();
			}
		}
	};

	/** true: the on timer; TimerOffActivity answers false. */
	protected boolean isOnTimer() {
		return true;
	}

	protected DeviceAppoint currentAppoint() {
		return Content.on_appoint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(isOnTimer() ? R.layout.activity_timer : R.layout.activity_timer_off);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(isOnTimer() ? R.string.Timeron : R.string.Timeroff);
		initTopRight(true, 1, R.string.save);
		np_hour = (NumberPicker) findViewById(R.id.hour);
		np_mins = (NumberPicker) findViewById(R.id.mins);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_mins.setMinValue(0);
		np_mins.setMaxValue(59);
		iv_repeat = (ImageView) findViewById(R.id.time_repeat_day);
		findViewById(R.id.time_repeat).setOnClickListener(this);
		for (int id : DAYS) {
			findViewById(id).setOnClickListener(this);
		}
		DeviceAppoint appoint = currentAppoint();
		if (appoint != null) {
			String time = appoint.getTime();
			// Only H:MM or HH:MM is read; any other time leaves the pickers at 0:00.
			if (time != null && time.matches("\\d{1,2}:\\d{2}")) {
				np_hour.setValue(Integer.parseInt(time.substring(0, time.indexOf(':'))));
				np_mins.setValue(Integer.parseInt(time.substring(time.indexOf(':') + 1)));
			}
			String week = appoint.getWeek() == null ? "" : appoint.getWeek();
			for (int i = 0; i < 7; i++) {
				// Day i is set when digit i + 1 occurs anywhere in the string, so "135" ticks
				// Monday, Wednesday and Friday.
				days[i] = week.indexOf(String.valueOf(i + 1)) != -1;
			}
			repeat = appoint.isRepeat();
		}
		showChoice();
	}

	private void showChoice() {
		for (int i = 0; i < 7; i++) {
			findViewById(DAY_ICONS[i]).setVisibility(days[i] ? View.VISIBLE : View.INVISIBLE);
		}
		iv_repeat.setImageResource(repeat ? R.drawable.switch_on : R.drawable.switch_off);
	}

	/** The chosen weekdays as digits 1-7. */
	static String weekDigits(boolean[] days) {
		StringBuilder week = new StringBuilder();
		for (int i = 0; i < days.length; i++) {
			// Days are appended in order, so Monday, Wednesday and Sunday give "137", and no days
			// give an empty string.
			if (days[i]) week.append(i + 1);
		}
		return week.toString();
	}

	private void save() {
		// An existing appointment is changed in place, so Content's appointment holds the new
		// values as soon as save runs.
		DeviceAppoint appoint = currentAppoint() != null ? currentAppoint() : new DeviceAppoint();
		appoint.setApplianceId(Content.currDevice.getApplianceId());
		appoint.setSwitcher(isOnTimer());
		// Zero-padded, so 7 and 5 become "07:05", which the pattern in onCreate reads back.
		appoint.setTime(String.format("%02d:%02d", np_hour.getValue(), np_mins.getValue()));
		appoint.setWeek(weekDigits(days));
		appoint.setRepeat(repeat);
		// Saving always enables the appointment.
		appoint.setStatus(true);
		if (isOnTimer()) {
			Content.set_on_week_is_repeat = repeat;
		} else {
			Content.set_off_week_is_repeat = repeat;
		}
		ResponseHandler reply = new ResponseHandler() {
			@Override
			public void DataReceive(String json) {
				JSONObject object = (JSONObject) JSONObject.parse(json);
				int code = object.getIntValue("errCode");
				if (code == 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.obtainMessage(0, StringUtils.errorCodeToString(code)).sendToTarget();
				}
			}
		};
		showLoad();
		// A null appointment id means the server has not stored this appointment yet, so it is
		// added; otherwise the stored one is updated.
		if (appoint.getApplianceAppointId() == null) {
			BusinessApi.getInstance().addDeviceAppoint(appoint, reply);
		} else {
			BusinessApi.getInstance().updateDeviceAppoint(appoint, reply);
		}
	}

	/** FunctionActivity finished when it opened this screen. */
	private void back() {
		startActivity(new Intent(this, FunctionActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_top_left) {
			back();
		} else if (id == R.id.layout_top_right_text) {
			if (Content.currDevice == null) {
				toast(R.string.Deviceisnotconnected);
			} else {
				save();
			}
		} else if (id == R.id.time_repeat) {
			repeat = !repeat;
			showChoice();
		} else {
			// Any other click is matched against the day rows; an id that matches none only
			// redraws.
			for (int i = 0; i < 7; i++) {
				if (DAYS[i] == id) days[i] = !days[i];
			}
			showChoice();
		}
	}
}
