/*
 * Checks the sign-up form and registers the account through the SDK's user manager. The agreement
 * switch is held in agreed and drawn by showAgree, and the form is sent only when every check
 * passes and agreed is true. The SDK's callback reaches the UI through handler: on success it asks
 * the user to activate by mail and closes the screen, otherwise it shows the error text for the
 * code.
 */
package com.branoro.ai.aircondition.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.R;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

/**
 * Registers an account by e-mail with the full name as nickname; the account is activated by the
 * link the server mails.
 */
public class SignUpActivity extends BaseActivity {
	private EditText et_mail, et_password, et_confirm, et_name;
	private ImageView iv_agree;
	/**
	 * Starts false, so the user must tap the agreement row once before signing up.
	 */
	private boolean agreed;

	/**
	 * what 0 marks success; any other value carries a message string in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoad();
			if (msg.what == 0) {
				toast(R.string.Please_activate_your_account_by_clicking_link_in_your_email_address);
				finish();
			} else {
				showToast((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.create_account);
		initTopRight(false, 0, 0);
		et_mail = (EditText) findViewById(R.id.sign_up_mail);
		et_password = (EditText) findViewById(R.id.sign_up_password);
		et_confirm = (EditText) findViewById(R.id.confirm_password);
		et_name = (EditText) findViewById(R.id.full_name);
		iv_agree = (ImageView) findViewById(R.id.iv_agree);
		findViewById(R.id.layout_agree).setOnClickListener(this);
		((Button) findViewById(R.id.sign_up)).setOnClickListener(this);
		showAgree();
	}

	private void showAgree() {
		iv_agree.setImageResource(agreed ? R.drawable.switch_on : R.drawable.switch_off);
	}

	private void showToast(String text) {
		android.widget.Toast.makeText(getApplicationContext(), text, android.widget.Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_top_left:
			finish();
			break;
		case R.id.layout_agree:
			agreed = !agreed;
			showAgree();
			break;
		case R.id.sign_up:
			// Mail and name are trimmed, but the password is taken as typed, so leading or
			// trailing spaces count toward its 6 to 16 characters.
			final String mail = et_mail.getText().toString().trim();
			final String password = et_password.getText().toString();
			String name = et_name.getText().toString().trim();
			// Only the first failing check is shown, in this order: mail present, mail format,
			// password length, confirmation match, name present, agreement.
			if (TextUtils.isEmpty(mail)) {
				toast(R.string.Emailaccountcannotbeempty);
			} else if (!StringUtils.isEmail(mail)) {
				toast(R.string.Emailaccountformatisnotcorrect);
			} else if (password.length() < 6 || password.length() > 16) {
				toast(R.string.Pleasetypeinthepasswordlengthof6to16);
			} else if (!password.equals(et_confirm.getText().toString())) {
				toast(R.string.Thepasswordandconfirmpassworsisinconformity);
			} else if (TextUtils.isEmpty(name)) {
				toast(R.string.Pleaseinputfullname);
			} else if (!agreed) {
				// A missing agreement is reported by joining the agree phrase, a space and the
				// terms title.
				showToast(getString(R.string.i_have_read_and_agree_to) + " " + getString(R.string.terms_of_service));
			} else {
				showLoad();
				// The SDK sends its third argument as the account's nickname.
				MSmartSDK.getInstance().getUserManager().registerWithEmail(mail, password, name, new MSmartListener() {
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
