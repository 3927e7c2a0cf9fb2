/*
 * Signs a user in through the MSmartSDK user manager and, once the server confirms, loads the
 * account profile into the static holders in Content before opening HomeActivity. Login is two
 * nested asynchronous calls. loginWithAccount runs first, and inside its success callback
 * searchUserByAccount returns a map that fills User and UserInfo. Every message posted to
 * UIHandler both hides the loader and toasts its text, which is how success and error notices
 * reach the screen. The last successful email and password are stored in shared preferences and
 * refilled on every resume.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.MyApplication;
import com.branoro.aircondition.R;
import com.example.mideaoem.model.User;
import com.example.mideaoem.model.UserInfo;
import com.example.mideatest.network.Content;
import com.branoro.ai.aircondition.tools.SharedPreferencesTool;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class SignInActivity extends BaseActivity {
	private EditText mEditTextMail, mEditTextPassword;
	private ImageView mUser, mPassword, mEye;
	private TextView mTextViewForgotPassword, mTextViewCreateAccount ,response;
	private Button mButtonSignIn;

	/**
	 * Static, so the double-back state is shared by every instance of this screen and survives a
	 * new instance created within the window.
	 */
	private static boolean isFirstClick;
	private Handler UIHandler;

	private String loginId;
	private boolean isEyeShut;
	private boolean isShowPassword;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		initSDK();
		initView();
	}

	private void initSDK() {
		// Overrides dispatchMessage rather than handleMessage, so every message, whatever its what
		// value, hides the loader and toasts obj cast to String. Because of that, obj must always
		// be a String.
		UIHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				hideLoad();
				Toast.makeText(SignInActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}

		};

	}

	private void initView() {
		tv_version = (TextView) findViewById(R.id.getversion);
		// The version name is filled in, but the view is then hidden.
		tv_version.setText(getVersion());
		tv_version.setVisibility(View.GONE);
		mEditTextMail = (EditText) findViewById(R.id.login_text);
		mEditTextPassword = (EditText) findViewById(R.id.password_text);
		response = (TextView) findViewById(com.branoro.R.id.response);
		mUser = (ImageView) findViewById(R.id.sign_in_user);
		mPassword = (ImageView) findViewById(R.id.icon_password);
		mEye = (ImageView) findViewById(R.id.icon_eye);
		mTextViewForgotPassword = (TextView) findViewById(R.id.forgot_password);
		mTextViewCreateAccount = (TextView) findViewById(R.id.create_account);
		mButtonSignIn = (Button) findViewById(R.id.sign_in);
		// The eye, the two text links and the sign-in button share the activity's onClick. The
		// focus listeners below only swap the field icons between selected and plain.
		mEye.setOnClickListener(this);
		mEditTextMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUser.setImageResource(R.drawable.login_icon_mail_select);
				} else {
					mUser.setImageResource(R.drawable.login_icon_mail);
				}

			}
		});

		mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPassword
							.setImageResource(R.drawable.login_icon_password_select);
				} else {
					mPassword.setImageResource(R.drawable.login_icon_password);
				}

			}

		});

		mTextViewForgotPassword.setOnClickListener(this);
		mTextViewCreateAccount.setOnClickListener(this);
		mButtonSignIn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With nothing saved, both reads return "0", which is not empty, so the mail icon turns
		// selected and both fields show "0". This runs on every resume, so text typed before
		// visiting another screen is replaced by the saved values.
		String userlogin = SharedPreferencesTool.getStringBySharedPreferences(
				this, "userLogin", "0");
		String userloginpass = SharedPreferencesTool
				.getStringBySharedPreferences(this, "userLoginPassword", "0");
		if (!userlogin.equals("")) {
			mUser.setImageResource(R.drawable.login_icon_mail_select);
		}
		mEditTextMail.setText(userlogin);
		mEditTextPassword.setText(userloginpass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_eye:
			// isEyeShut starts false, so the first tap makes the password visible and shows the
			// eye-off icon; the next tap masks it again.
			if (isEyeShut) {
				mEye.setImageResource(R.drawable.login_icon_eye_on);
				isEyeShut = false;
				mEditTextPassword
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
			} else {
				mEye.setImageResource(R.drawable.login_icon_eye_off);
				isEyeShut = true;
				mEditTextPassword
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
			}

			break;
		case R.id.sign_in:

			// Checks run in order: empty email, empty password, no '@', then length. A 5-character
			// password is refused, while 6 to 16 characters inclusive pass.
			if (mEditTextMail.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						R.string.Pleaseenterusername, Toast.LENGTH_SHORT)
						.show();
			} else if (mEditTextPassword.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						R.string.Pleaseenterpassword, Toast.LENGTH_SHORT)
						.show();
			} else if ((mEditTextMail.getText().toString().indexOf("@") == -1)) {
				Toast.makeText(getApplicationContext(),
						R.string.Emailaccountformatisnotcorrect,
						Toast.LENGTH_SHORT).show();
			} else if (mEditTextPassword.getText().toString().length() < 6
					|| mEditTextPassword.getText().toString().length() > 16) {
				Toast.makeText(getApplicationContext(),
						R.string.Pleasetypeinthepasswordlengthof6to16,
						Toast.LENGTH_SHORT).show();
			} else {
				showLoad();
				MSmartSDK.getInstance()
						.getUserManager()
						.loginWithAccount(mEditTextMail.getText().toString(),
								mEditTextPassword.getText().toString(),
								new MSmartListener() {
									@Override
									public void onComplete() {
										// Credentials are written only in this success callback,
										// using the field text as it stands when the server's
										// answer arrives.
										SharedPreferencesTool
												.saveStringBySharedPreferences(
														SignInActivity.this,
														"userLogin",
														mEditTextMail.getText()
																.toString());
										SharedPreferencesTool
												.saveStringBySharedPreferences(
														SignInActivity.this,
														"userLoginPassword",
														mEditTextPassword
																.getText()
																.toString());
										String str = getResources().getString(
												R.string.Succeed);
										// The "Succeed" toast also hides the loader, before the
										// profile lookup has finished.
										UIHandler.obtainMessage(0, str)
												.sendToTarget();
										MSmartSDK
												.getInstance()
												.getUserManager()
												.searchUserByAccount(
														mEditTextMail.getText()
																.toString(),
														new MSmartMapListener() {
															@Override
															public void onComplete(
																	Map<String, Object> map) {
																Log.i("", "");
																MobclickAgent.onProfileSignIn(mEditTextMail.getText().toString());
																User user = new User();
																// The ids and session come from the user manager
																// after login, and the access token comes from SDK
																// shared preferences with "" as default. The map
																// supplies only the nickname for User.
																String uid = MSmartSDK
																		.getInstance()
																		.getUserManager()
																		.getUserId();
																String sessionId = MSmartSDK
																		.getInstance()
																		.getUserManager()
																		.getSessionId();
																user.setUserId(uid);
																user.setSessionId(sessionId);
																user.setAccessToken((String) SharedPreferencesUtils.getParam(
																		SignInActivity.this, Const.SP_KEY_ACCESS_TOKEN, ""));
																user.setNickname((String) map
																		.get("userNickName"));
																Content.currUser = user;
																Content.SessionID = user
																		.getSessionId();
																UserInfo userInfo = new UserInfo();
																userInfo.setProfilePicUrl((String) map
																		.get("userPicUrl"));
																// userId is turned into text with toString, so a
																// numeric value works, but a missing key would throw
																// NullPointerException. The other fields are cast
																// straight to String.
																userInfo.setId(((Object) map
																		.get("userId"))
																		.toString());
																userInfo.setEmail((String) map
																		.get("userEmail"));
																userInfo.setNickName((String) map
																		.get("userNickName"));
																userInfo.setMobile((String) map
																		.get("userMobile"));
																userInfo.setSex((String) map
																		.get("userSex"));
																userInfo.setAge((String) map
																		.get("userAge"));
																userInfo.setAddress((String) map
																		.get("userAddress"));
																userInfo.setRegisterTime((String) map
																		.get("userRegisterTime"));
																userInfo.setPhone((String) map
																		.get("userPhone"));
																Content.userinfo = userInfo;
																// Home is opened only after the profile is loaded,
																// and this screen finishes so it leaves the back
																// stack.
																Intent intent = new Intent(
																		SignInActivity.this,
																		HomeActivity.class);
																startActivity(intent);
																SignInActivity.this
																		.finish();
															}

															@Override
															public void onError(
																	int i,
																	String s) {
																// A failed lookup keeps this screen, with the
																// credentials already saved, and toasts the error
																// code as mapped by StringUtils.
																UIHandler
																		.obtainMessage(
																				0,
																				StringUtils
																						.errorCodeToString(i))
																		.sendToTarget();
															}
														});
									}

									@Override
									public void onError(int errorCode,
											String errorMsg) {
										// A login failure maps the numeric code to text and
										// ignores errorMsg.
										UIHandler
												.obtainMessage(0,
														StringUtils
																.errorCodeToString(errorCode))
												.sendToTarget();
									}

								});
			}
			break;

		case R.id.forgot_password:
			Intent retrieve_password = new Intent(this,
					RetrievePasswordActivity.class);
			startActivity(retrieve_password);
			break;
		case R.id.create_account:
			Intent sign_up = new Intent(this, SignUpActivity.class);
			startActivity(sign_up);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!isFirstClick) {
			Toast.makeText(this, R.string.clicktwicetoexit, Toast.LENGTH_SHORT)
					.show();
			isFirstClick = true;
			// A second back press within 3 seconds exits the app
			new Handler(SignInActivity.this.getMainLooper()).postDelayed(
					new Runnable() {
						@Override
						public void run() {
							// Resets the flag so that a press after the window is treated as a
							// first press again.
							isFirstClick = false;
						}
					}, 3000);
		} else {
			MyApplication.exit();
		}
	}

	/**
	 * Returns the installed versionName, or a fixed fallback text if the lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "not found versionname";
		}
	}
}
