/*
 * A menu screen with one row, more_dh_layout, that opens AboutDHActivity on top of this screen;
 * the top-left button closes it.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.R;

/** The dehumidifier's and humidifier's "more" menu: leads to the device's about screen. */
public class MoreDHActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_dh);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.More);
		initTopRight(false, 0, 0);
		// Registered here so that the row's clicks reach onClick with its id.
		findViewById(R.id.more_dh_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_top_left:
			finish();
			break;
		case R.id.more_dh_layout:
			startActivity(new Intent(this, AboutDHActivity.class));
			break;
		default:
			break;
		}
	}
}
