/*
 * Fills three text views once in onCreate from Content.currDevice. With no device selected they
 * keep their layout text, and the top-left button closes the screen.
 */
package com.branoro.ai.aircondition.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.example.mideatest.network.Content;
import com.example.mideaoem.model.ApplianceInfo;

/** The current unit's information: name, type and serial number. */
public class InformationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.information);
		initTopRight(false, 0, 0);
		// Read only here, so the values are not refreshed while the screen stays open.
		ApplianceInfo device = Content.currDevice;
		if (device != null) {
			((TextView) findViewById(R.id.tv_device_name)).setText(device.getName());
			((TextView) findViewById(R.id.tv_device_model)).setText(device.getApplianceType());
			((TextView) findViewById(R.id.tv_device_num)).setText(device.getApplianceSN());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_top_left) {
			finish();
		}
	}
}
