/*
 * Validates the three password fields when the save text is tapped and, if every check passes,
 * asks the SDK's user manager to change the password. The SDK's callback posts to handler. On
 * success it opens SignInActivity and finishes; otherwise it shows the error text for the code.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.R;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

/**
 * Changes the password of the signed-in account; after the change the user signs in again.
 */
public class ResetPasswordActivity extends BaseActivity {
	private EditText et_current, et_new, et_confirm;

	/**
	 * what 0 means success; any other what carries the message text in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoad();
			if (msg.what == 0) {
				toast(R.string.Passwordchangeissuccessfulpleaseloginagain);
				Intent intent = new Intent(ResetPasswordActivity.this, SignInActivity.class);
				// If SignInActivity is already in the task, the activities above it are closed and
				// it is brought to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.password);
		// The top-right slot shows the save text, whose id layout_top_right_text starts the checks
		// in onClick.
		initTopRight(true, 1, R.string.save);
		et_current = (EditText) findViewById(R.id.current_password);
		et_new = (EditText) findViewById(R.id.new_password);
		et_confirm = (EditText) findViewById(R.id.confirm_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_top_left:
			finish();
			break;
		case R.id.layout_top_right_text:
			String current = et_current.getText().toString();
			String newPwd = et_new.getText().toString();
			String confirm = et_confirm.getText().toString();
			// Checks run in order and only the first failure is reported: empty fields, then a new
			// password of 6 to 16 characters, then a new password different from the current one
			// and equal to the confirmation.
			if (current.length() == 0) {
				toast(R.string.Pleaseentertheoldpassword);
			} else if (newPwd.length() == 0) {
				toast(R.string.Pleaseenterthenewpassword);
			} else if (confirm.length() == 0) {
				toast(R.string.Pleaseentertheconfirmpassword);
			} else if (newPwd.length() < 6 || newPwd.length() > 16) {
				toast(R.string.Pleasetypeinthepasswordlengthof6to16);
			} else if (newPwd.equals(current)) {
				toast(R.string.thenewpasswordcannotbethesameasthecurrentppassword);
			} else if (!newPwd.equals(confirm)) {
				toast(R.string.Thepasswordandconfirmpassworsisinconformity);
			} else {
				showLoad();
				// Only this branch shows the loader, and handler hides it on either outcome.
				MSmartSDK.getInstance().getUserManager().modifyPassword(current, newPwd, new MSmartListener() {
					@Override
					public void onComplete() {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						handler.obtainMessage(1, StringUtils.errorCodeToString(errorCode)).sendToTarget();
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
