/*
 * Shows the settings screen: the installed version name, links to the about and introduction
 * pages, logout, and an update check. The update check is a chain. A click shows the loader and
 * calls checkForUpdate, and the reply goes to UIHandler. UIHandler picks the highest offered
 * version code, compares it with the installed one and may show a dialog; confirming fetches app
 * info for that code and opens its download URL. The field versioncode carries the chosen code
 * from the handler to getLastestApp. Back and the top-left view both return to HomeActivity.
 */
package com.branoro.ai.aircondition.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.api.response.CheckForUpdateResponse;
import com.example.mideaoem.api.response.GetLastestAppInfoResponse;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.AppInfo;
import com.example.mideaoem.model.VersionInfo;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.List;

public class SettingActivity extends BaseActivity {
	private View about_tv, logout_tv;
	private TextView current_version;
	private Handler UIHandler;
	/**
	 * Starts at -100 and is never reset, so a later check keeps the highest code seen by any
	 * earlier check on this screen.
	 */
	int versioncode = -100;
	private AlertDialog dialog;
	private ImageView mImageViewToAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.setting);
		initTopRight(false, 0, 0);

		UIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, so the loader from the update check is dismissed whether
				// the reply succeeded or failed.
				hideLoad();
				switch (msg.what) {
				case 0:
					Toast.makeText(SettingActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Take the highest version code offered by the server
					List<VersionInfo> list = (List<VersionInfo>) msg.obj;
					// Example: codes "3", "7", "5" leave versioncode at 7, and an empty list
					// leaves it unchanged. A code that is not an integer makes parseInt throw
					// NumberFormatException out of handleMessage.
					for (VersionInfo versionInfo : list) {
						versioncode = Integer.parseInt(versionInfo.getVersionCode()) > versioncode ? Integer
								.parseInt(versionInfo.getVersionCode())
								: versioncode;
					}
					PackageManager pm = getPackageManager();
					String packageName = getPackageName();
					PackageInfo pi;
					try {
						pi = pm.getPackageInfo(packageName, 0);
						int appversionCode = pi.versionCode;
						// Only a strictly higher server code prompts; with installed code 7 and a
						// best offer of 7, no dialog appears.
						if (versioncode > appversionCode) {
							String str = getResources().getString(
									R.string.suretodownloadlastestApp);
							String str_ok = getResources().getString(R.string.ok);
							String str_cancel = getResources().getString(R.string.Cancel);
							dialog = new AlertDialog.Builder(SettingActivity.this).setMessage(str)
									.setPositiveButton(str_ok, myonclick)
									.setNegativeButton(str_cancel, myonclick).create();
							dialog.show();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					break;
				case 2:
					AppInfo AppDetails = (AppInfo) msg.obj;
					Log.d("tag", "AppDetails=" + AppDetails.toString());
					// Case 2 opens the download URL in whatever app handles ACTION_VIEW for it,
					// then falls through to default, which only breaks.
					Uri uri = Uri.parse(AppDetails.getDownloadURL());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				default:
					break;
				}
			}
		};

		about_tv = findViewById(R.id.about);
		about_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		logout_tv = findViewById(com.branoro.R.id.logout);
		logout_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logout result is not awaited: the sign-in screen opens and this one finishes
				// right after the request is made, and neither callback does anything visible.
				MSmartSDK.getInstance().getUserManager().logout(new MSmartListener(){

					@Override
					public void onComplete() {
						Log.v("", "");
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
					}
					
				});
				Intent intent = new Intent(SettingActivity.this,
						SignInActivity.class);
				startActivity(intent);
				SettingActivity.this.finish();
			}
		});
		current_version = (TextView) findViewById(R.id.current_version);
		PackageManager pm = getPackageManager();
		String packageName = getPackageName();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(packageName, 0);
			String name = pi.versionName;
			current_version.setText(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		View layout_intruduction = findViewById(R.id.layout_intruduction);
		// These views route to the activity's own onClick below, which the class overrides from
		// its base.
		layout_intruduction.setOnClickListener(this);
		View layout_checkforupdate = findViewById(R.id.layout_checkforupdate);
		layout_checkforupdate.setOnClickListener(this);
	}

	/**
	 * Set at construction, so it already exists when the dialog is built in the handler. Positive
	 * starts the download lookup; negative just cancels.
	 */
	private DialogInterface.OnClickListener myonclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				getLastestApp();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}
		}
	};

	private void getLastestApp() {
		// Sends the code picked in handler case 1. On code 0 the AppInfo goes to case 2; otherwise
		// the message text is toasted via case 0.
		api.getLastestAppInfo(String.valueOf(versioncode),
				new GetLastestAppInfoResponse() {

					@Override
					public void notifyData(BaseMessage baseMessage,
							AppInfo AppDetails) {
						if (baseMessage.getCode() == 0) {
							UIHandler.obtainMessage(2, AppDetails)
									.sendToTarget();
						} else {
							UIHandler.obtainMessage(0, baseMessage.toString())
									.sendToTarget();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_top_left:
			Intent home_intent = new Intent(SettingActivity.this,
					HomeActivity.class);
			startActivity(home_intent);
			finish();
			break;
		case R.id.layout_checkforupdate:
			showLoad();
			api.checkForUpdate(new CheckForUpdateResponse() {
				
				@Override
				public void getVersionList(BaseMessage baseMessage,
						List<VersionInfo> list) {
					// Code 0 hands the raw list to case 1; any other code becomes a case 0 toast.
					if (baseMessage.getCode() == 0) {
						UIHandler.obtainMessage(1, list)
								.sendToTarget();
					} else {
						UIHandler.obtainMessage(0, baseMessage.toString())
								.sendToTarget();
					}
				}
			});
			break;
		case R.id.layout_intruduction:
			Intent intruduction_intent = new Intent(SettingActivity.this,
					IntroductionActivity.class);
			startActivity(intruduction_intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same as the top-left view: opens HomeActivity and finishes rather than just popping
		// back.
		Intent home_intent = new Intent(SettingActivity.this,
				HomeActivity.class);
		startActivity(home_intent);
		finish();
	}
}
