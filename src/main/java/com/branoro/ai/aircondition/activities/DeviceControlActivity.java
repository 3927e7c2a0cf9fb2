/*
 * Shows and changes an air conditioner's state over the MSmartSDK transport. onCreate registers
 * the listener and onDestroy removes it. onResume sends a status query, and every reply with 0xC0
 * at byte 10 is decoded, passed to handler, stored in Content.currstatus and drawn by show. Clicks
 * build a changed status from Content.currstatus and send it with command, so the screen changes
 * only when the unit reports back.
 */
package com.branoro.ai.aircondition.activities;

import java.util.Map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.ai.aircondition.fragment.FragmentOfDeviceControl1;
import com.branoro.ai.aircondition.fragment.FragmentOfDeviceControl2;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.R;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.example.mideaoem.data.DataBodyDevOld;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.CmdB5;
import com.example.mideatest.network.Content;

/**
 * The air conditioner's control panel. It reads the unit's status (0x41 query, 0xC0 reply) into
 * Content.currstatus and changes it with 0x40 commands built as FunctionActivity.setEightHeat
 * does, within what Content.acCmdB5 says the unit supports. Its two pages are
 * FragmentOfDeviceControl1 (turbo, mode, fan, power) and FragmentOfDeviceControl2 (swings, eco,
 * temperature unit), whose icons call onClick from their layouts.
 */
public class DeviceControlActivity extends BaseFragmentActivity {
	/**
	 * Bounds for the set temperature in °C; the arrow buttons clamp to them, so 30 plus one stays
	 * 30.
	 */
	private static final int MIN_TEMP = 17, MAX_TEMP = 30;
	/**
	 * Fan speeds in the order the fan button steps through them: low, mid, high, then 102, which
	 * show labels Auto.
	 */
	private static final int[] FAN_STEPS = { 40, 60, 80, 102 };

	private TextView tv_temp, tv_unit, tv_indoor, tv_mode, tv_fan;
	private View[] dots;
	/**
	 * Kept as a field so that show can pass each new status to the second page once that page has
	 * a view.
	 */
	private FragmentOfDeviceControl2 page2 = new FragmentOfDeviceControl2();

	/**
	 * Bound to the thread that creates the activity, so listener results reach the views through
	 * it. what 0 carries error text and any other what carries a decoded DeviceStatus; either way
	 * the loader from showLoad is hidden first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoad();
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
			} else {
				Content.currstatus = (DeviceStatus) msg.obj;
				show(Content.currstatus);
			}
		}
	};

	private MSmartTransportDataListener listener = new MSmartTransportDataListener() {
		@Override
		public void onSuccess(Map<String, Object> map) {
			byte[] bytes = (byte[]) map.get("data");
			// The length check keeps index 10 in range; replies with any other value there are not
			// decoded.
			if (bytes != null && bytes.length > 10 && bytes[10] == (byte) 0xC0) {
				DeviceStatus status = (DeviceStatus) FactoryDataBody.cmdResponse(0).toObject(bytes);
				handler.obtainMessage(1, status).sendToTarget();
			}
		}

		@Override
		public void onFailure(Map<String, Object> map) {
			// A failure map without an errorCode entry posts nothing.
			if (map.containsKey("errorCode")) {
				handler.obtainMessage(0, StringUtils.errorCodeToString((Integer) map.get("errorCode"))).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_control);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.app_name);
		// Without a selected device the title keeps the app name.
		if (Content.currDevice != null) {
			((TextView) findViewById(R.id.layout_top_title)).setText(Content.currDevice.getName());
		}
		initTopRight(true, 0, R.drawable.icon_more);
		tv_temp = (TextView) findViewById(R.id.temp_du);
		tv_unit = (TextView) findViewById(R.id.f_temp);
		tv_indoor = (TextView) findViewById(R.id.text_Indoor_temp);
		tv_mode = (TextView) findViewById(R.id.mode);
		tv_fan = (TextView) findViewById(R.id.windspeed);
		dots = new View[] { findViewById(R.id.v_dot0), findViewById(R.id.v_dot1) };
		final Fragment[] pages = { new FragmentOfDeviceControl1(), page2 };
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
		// Registered here and removed in onDestroy, so replies to the query and to every command
		// reach this screen while it exists.
		MSmartSDK.getInstance().getTransportManager().registerDataResponseListener(listener);
		// Draws the last known status at once; onResume then asks the unit for a fresh one.
		if (Content.currstatus != null) {
			show(Content.currstatus);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a device nothing is queried and no loader is shown.
		if (Content.currDevice == null) {
			Toast.makeText(this, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
			return;
		}
		showLoad();
		// The answer arrives through listener and replaces Content.currstatus.
		send(FactoryDataBody.queryRequest(0).toBytes());
	}

	@Override
	protected void onDestroy() {
		MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(listener);
		super.onDestroy();
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	private void show(DeviceStatus s) {
		// Temperatures are held in °C, and with tempUnit 1 the display converts them: 24 becomes
		// round(24 × 1.8 + 32) = round(75.2) = 75.
		boolean f = s.tempUnit == 1;
		tv_temp.setText(String.valueOf(f ? Math.round(s.setTemperature * 1.8f + 32) : s.setTemperature));
		tv_unit.setText(f ? "°F" : "°C");
		tv_indoor.setText(getString(R.string.Indoor) + " " + s.indoorTemp + "°C");
		int[] modes = { R.string.AUTO, R.string.COOL, R.string.DRY, R.string.HEAT, R.string.FAN };
		// Power off overrides the mode label. Modes 1 to 5 index modes from AUTO to FAN, and any
		// other value shows nothing.
		tv_mode.setText(s.powerStatus == 0 ? getString(R.string.PowerOff)
				: s.mode >= 1 && s.mode <= 5 ? getString(modes[s.mode - 1]) : "");
		// 102 is Auto, 80 and up is High, 60 and up is Mid, and anything lower is Low.
		tv_fan.setText(s.fanSpeed == 102 ? R.string.Auto : s.fanSpeed >= 80 ? R.string.High
				: s.fanSpeed >= 60 ? R.string.Mid : R.string.Low);
		// The second page is skipped while it has no view yet.
		if (page2.getView() != null) {
			page2.update(s);
		}
	}

	private void send(byte[] order) {
		MSmartSDK.getInstance().getTransportManager().sendDataMessage(Content.currDevice.getApplianceId(), (short) 0, order, false);
	}

	/** Sends the status as a 0x40 command; the unit answers with its new status. */
	private void command(DeviceStatus s) {
		FactoryDataBody body = FactoryDataBody.createFactoryDataBody(0x40);
		body.updateProtocol((byte) 3);
		body.setDataBodyStatus(s);
		showLoad();
		// The cast relies on a 0x40 body being a DataBodyDevOld.
		send(((DataBodyDevOld) body).toBytes(false));
	}

	private void refuse(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	private void setMode(DeviceStatus s, CmdB5 b5, int mode) {
		// A request for heat is dropped without a message when the unit reports no heating.
		if (mode == 4 && !b5.hot) {
			return;
		}
		s.mode = (byte) mode;
		// Eco belongs to cool mode and Eight_Hot to heat mode, so leaving either mode clears its
		// flag in the same command.
		if (mode != 2) {
			s.eco = 0;
		}
		if (mode != 4) {
			s.Eight_Hot = 0;
		}
		command(s);
	}

	private void setFan(DeviceStatus s, int fan) {
		// Modes 1 and 3 (Auto and Dry in show's list) keep their own fan speed.
		if (s.mode == 1 || s.mode == 3) {
			refuse(R.string.WindSpeedcannotbechangedunderAutoDrymode);
			return;
		}
		s.fanSpeed = fan;
		command(s);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back is handled before the connection check so that it works without a device.
		if (id == R.id.layout_top_left) {
			onBackPressed();
			return;
		}
		if (Content.currDevice == null || Content.currstatus == null) {
			refuse(R.string.Deviceisnotconnected);
			return;
		}
		if (id == R.id.layout_top_right_icon) {
			startActivity(new Intent(this, FunctionActivity.class));
			finish();
			return;
		}
		// Every change edits this object built from Content.currstatus; Content.currstatus itself
		// changes only when the unit's reply arrives.
		DeviceStatus s = new DeviceStatus(Content.currstatus);
		// When Content.acCmdB5 is null, a newly constructed CmdB5 supplies the flags checked
		// below.
		CmdB5 b5 = Content.acCmdB5 != null ? Content.acCmdB5 : new CmdB5();
		switch (id) {
		case R.id.home_power:
			s.powerStatus = (byte) (s.powerStatus == 1 ? 0 : 1);
			command(s);
			break;
		case R.id.leftbutton:
		case R.id.rightbutton:
			if (s.mode == 5) {
				refuse(R.string.TemperaturecanntbechangedunderFanmode);
				break;
			}
			// Right raises and left lowers by one, clamped to 17..30.
			s.setTemperature = Math.max(MIN_TEMP, Math.min(MAX_TEMP, s.setTemperature + (id == R.id.rightbutton ? 1 : -1)));
			command(s);
			break;
		case R.id.home_mode:
			// Cycles 1 to 5 and back to 1. From Dry (3) the next mode is 4, which becomes Fan (5)
			// when the unit cannot heat.
			int next = s.mode % 5 + 1;
			if (next == 4 && !b5.hot) {
				next = 5;
			}
			setMode(s, b5, next);
			break;
		case R.id.mode_auto: setMode(s, b5, 1); break;
		case R.id.mode_cool: setMode(s, b5, 2); break;
		case R.id.mode_dry: setMode(s, b5, 3); break;
		case R.id.mode_heat: setMode(s, b5, 4); break;
		case R.id.mode_fan: setMode(s, b5, 5); break;
		case R.id.home_fan:
			int i = 0;
			while (i < FAN_STEPS.length && FAN_STEPS[i] <= s.fanSpeed) i++;
			setFan(s, FAN_STEPS[i % FAN_STEPS.length]);
			break;
		case R.id.tv_fan_auto: setFan(s, 102); break;
		case R.id.tv_fan_low: setFan(s, 40); break;
		case R.id.tv_fan_mid: setFan(s, 60); break;
		case R.id.tv_fan_high: setFan(s, 80); break;
		case R.id.home_start:
			// Strong is allowed in cool mode, or in heat mode when the unit supports strong
			// heating.
			if (s.mode != 2 && !(s.mode == 4 && b5.strongHot)) {
				refuse(R.string.Strongisnotsupportedatthismode);
				break;
			}
			s.superFan = (byte) (s.superFan == 1 ? 0 : 1);
			command(s);
			break;
		case R.id.home_updown:
			if (!b5.updownFan) {
				refuse(R.string.UpDownfanisnotsupportedatthisdevice);
				break;
			}
			s.updownFan = (byte) (s.updownFan == 1 ? 0 : 1);
			command(s);
			break;
		case R.id.home_leftright:
			if (!b5.leftrightFan) {
				refuse(R.string.LeftorRightoffanisnotsupportedatthisdevice);
				break;
			}
			s.leftRightFan = (byte) (s.leftRightFan == 1 ? 0 : 1);
			command(s);
			break;
		case R.id.home_eco:
			if (b5.hotcold == 2) { // heat only: no cooling, no eco
				refuse(R.string.ECOisnotsupportedatthisdevice);
				break;
			}
			if (s.mode != 2) {
				refuse(R.string.ECOcanbeusedonlyundercoolmode);
				break;
			}
			s.eco = (byte) (s.eco == 1 ? 0 : 1);
			command(s);
			break;
		case R.id.home_fahrenheit:
			if (!b5.unitChangeable) {
				refuse(R.string.TempUnitisnotsupportatthisdevice);
				break;
			}
			s.tempUnit = (byte) (s.tempUnit == 1 ? 0 : 1);
			command(s);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens HomeActivity and closes this screen instead of returning to the previous one.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
