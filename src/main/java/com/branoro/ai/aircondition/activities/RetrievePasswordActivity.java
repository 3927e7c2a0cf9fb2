/*
 * Collects an email address and asks the server either to start a password reset or to resend the
 * account activation mail. Both buttons run the same three checks on the field before calling the
 * API. Replies arrive in response callbacks and are turned into toasts by posting to mHandler
 * rather than touching the UI from the callback. A successful reset also opens the sign-in screen.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.api.response.ActiveEmailResponse;
import com.example.mideaoem.api.response.ForgetPasswdResponse;
import com.example.mideaoem.bean.BaseMessage;
import com.branoro.ai.aircondition.tools.StringUtils;

public class RetrievePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_findemail;
	private Button bt_button_send, resendactiveemail;
	/**
	 * Built when the activity is constructed, so it is bound to that thread's looper. For what 0
	 * it toasts the String in obj; for what 2 it toasts a fixed activation message and ignores
	 * obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(
						getApplicationContext(),
						R.string.activeemailsendsuccessfullypliaseloginemailtoactiveaccout,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.retrieve_password);
		initTopRight(false, 0, 0);

		et_findemail = (EditText) findViewById(R.id.findemail);
		bt_button_send = (Button) findViewById(R.id.button_send);
		resendactiveemail = (Button) findViewById(R.id.resend_active_email);

		bt_button_send.setOnClickListener(this);
		resendactiveemail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both request branches validate in the same order. Empty text gives the empty-account
		// toast, text with no '@' (for example "abc") gives the format toast, and only after that
		// is the trimmed text passed to StringUtils.isEmail.
		switch (v.getId()) {
		case R.id.layout_top_left:
			finish();
			break;
		case R.id.resend_active_email:

			if (et_findemail.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						R.string.Emailaccountcannotbeempty, Toast.LENGTH_SHORT)
						.show();
			} else if ((et_findemail.getText().toString().indexOf("@")) == -1) {
				Toast.makeText(getApplicationContext(),
						R.string.Emailaccountformatisnotcorrect,
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isEmail(et_findemail.getText().toString()
					.trim())) {
				Toast.makeText(this, R.string.Emailaccountformatisnotcorrect,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The untrimmed field text is what gets sent, so surrounding spaces that passed
				// the trimmed isEmail check still reach the server.
				api.sendActivEmail(et_findemail.getText().toString(),
						new ActiveEmailResponse() {
							@Override
							public void notifyData(BaseMessage arg0) {
								// Code 0 means success; any other code shows the message's own
								// toString text through what 0.
								if (arg0.getCode() == 0) {
									mHandler.obtainMessage(2, arg0.toString())
											.sendToTarget();
								} else {
									mHandler.obtainMessage(0, arg0.toString())
											.sendToTarget();
								}
							}
						});
			}
			break;
		case R.id.button_send:

			if (et_findemail.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						R.string.Emailaccountcannotbeempty, Toast.LENGTH_SHORT)
						.show();
			} else if ((et_findemail.getText().toString().indexOf("@")) == -1) {
				Toast.makeText(getApplicationContext(),
						R.string.Emailaccountformatisnotcorrect,
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isEmail(et_findemail.getText().toString()
					.trim())) {
				Toast.makeText(this, R.string.Emailaccountformatisnotcorrect,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				api.forgetPasswd(et_findemail.getText().toString(),
						new ForgetPasswdResponse() {

							@Override
							public void notifyData(BaseMessage baseMessage) {

								// On success the reset notice goes through what 0 as a ready-made
								// string. Sign-in is opened without finishing this screen, so this
								// screen stays on the back stack.
								if (baseMessage.getCode() == 0) {
									String str = getResources().getString(
											R.string.Passwordresetsuccessfullypleaseloginemailchangepassword);
									mHandler.obtainMessage(0, str)
											.sendToTarget();
									Intent intent = new Intent(
											RetrievePasswordActivity.this,
											SignInActivity.class);
									startActivity(intent);
								} else {
									mHandler.obtainMessage(0,
											baseMessage.toString())
											.sendToTarget();
								}

							}
						});
			}
			break;
		default:
			break;
		}
	}
}
