/*
 * Shows the static terms and privacy layout under a back button that closes the screen; nothing is
 * loaded.
 */
package com.branoro.ai.aircondition.activities;

import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.R;

/** The terms of service and the privacy policy, as text. */
public class TermsAndPrivacyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_privacy);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.TermsandPrivacy);
		initTopRight(false, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the top-left button reacts; other clicks routed here are ignored.
		if (v.getId() == R.id.layout_top_left) {
			finish();
		}
	}
}
