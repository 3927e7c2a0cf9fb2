/*
 * Shows the About screen with a back button, a title, no right-hand action, a link to the terms
 * and privacy screen, and the app's version name appended to the layout's version label. Clicks
 * from the link and from the top-left bar both land in onClick.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.R;

public class AboutActivity extends BaseActivity{

	private TextView mTextViewToTermsAndPrivacy;
	private ImageView mImageViewLOGO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initTopLeft(true, com.branoro.aircondition.R.drawable.icon_back);
		initTitle(com.branoro.aircondition.R.string.about);
		initTopRight(false, 0, 0);
		
		mTextViewToTermsAndPrivacy = (TextView) findViewById(com.branoro.aircondition.R.id.to_terms_and_privacy);
		mTextViewToTermsAndPrivacy.setOnClickListener(this);
		
		TextView tv_version_about = (TextView) findViewById(com.branoro.aircondition.R.id.version_about);
		
		PackageManager pm = getPackageManager();
		String packageName = getPackageName();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			String labelRes = getResources().getString(com.branoro.R.string.app_name);//app_name
			String name = pi.versionName;//版本名字
			int versionCode = pi.versionCode;//版本号
			// Appends to whatever text the layout gives the label; for example, a label of
			// "Version " and a versionName of 1.2 show "Version 1.2".
			String oldTxt = tv_version_about.getText().toString();
			tv_version_about.setText(oldTxt+name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.branoro.aircondition.R.id.to_terms_and_privacy:
			Intent to_terms_and_privacy = new Intent(this,TermsAndPrivacyActivity.class);
			startActivity(to_terms_and_privacy);
			break;
			
		// The top-left bar item acts as back and closes this screen.
		case com.branoro.aircondition.R.id.layout_top_left:
			finish();
			break;
		default:
			break;
		}
	}

}
