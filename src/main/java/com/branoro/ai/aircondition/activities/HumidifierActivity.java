/*
 * Drives a humidifier control screen: on resume it queries the device, decodes each reply into a
 * Humidification object and redraws the panel from it. A button tap changes one setting on
 * setHumi, encodes it through createcommand into the order buffer and sends it with sendcommend.
 * Replies arrive on the SDK listener registered in onCreate, which posts them to mHandler so that
 * view updates run on the thread that created the activity. Content.currHumi and setHumi are
 * shared state, and after each state message both refer to the same decoded object.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.api.shareperference.MSharePerference;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.data.humidification.IDataBodyHumiStatus;
import com.example.mideaoem.model.HumiFunctions;
import com.example.mideaoem.utils.DataUtils;
import com.example.mideatest.network.Content;
import com.google.gson.Gson;
import com.jml.h.ParticleView;
import com.branoro.ai.aircondition.tools.SharedPreferencesTool;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.IOException;
import java.util.Map;

public class HumidifierActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Y coordinate of the last ACTION_DOWN, compared with the ACTION_UP position in onTouch to
	 * detect a vertical swipe.
	 */
	float oldy = 0;
	/**
	 * Reusable request body that createcommand fills from setHumi before each control command.
	 */
	FactoryDataBody cmdData = (FactoryDataBody) FactoryDataBody.cmdRequest(2);

	private View buttonOnLayout;
	private View layout_dehumidifier_bg;
	private View layout_dehumidifier_bottom;
	private View layout_dehumidifier_bottom2;

	private ImageView iv_power;

	private ImageView iv_wind;

	private ImageView iv_jiashi;
	private ImageView iv_light;

	private TextView tv_result;
	private TextView tv_running;
	private TextView tv_Indoor_value;
	private TextView tv_Wind_speed_value;
	private TextView tv_water;
	private HumiFunctions funcs;
	Humidification setHumi;
	private ViewGroup liziView;
	private ParticleView lz;
	private ImageView iv_display;
	private ImageView iv_continued;
	private ImageView iv_comfort;

	private byte beforeff;
	private byte beforepowerStatus;

	int indoorvalue;

	/**
	 * Last encoded frame; sendcommend always transmits whatever this holds, so it must be filled
	 * first.
	 */
	private byte[] order;
	private String strTankShow = "";
	/**
	 * What-codes for mHandler; several of them share one branch that stores the decoded state and
	 * redraws the panel.
	 */
	public final int handler_showMessage = 0x00;
	public final int handler_fail = 0x01;
	public final int handler_tankShow = 0x02;
	public final int handler_tankShowfilterShow = 0x15;
	public final int handler_filterShow = 0x16;
	public final int handler_b5_fail = 0x17;
	public final int handler_b5_succedd = 0x18;
	public final int handler_Get_State_onResume = 0x03;
	public final int handler_SendCommand = 0x04;
	public final int handler_power = 0x05;

	/**
	 * Encodes setHumi into order; if setHumi is still null, order keeps the previous frame, so a
	 * following sendcommend resends that frame.
	 */
	public void createcommand() {
		if (setHumi != null) {
			cmdData.setDataBodyStatus(setHumi);
			order = cmdData.toBytes();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message clears the loading indicator that showLoad started before the request.
			hideLoad();
			switch (msg.what) {
			case handler_showMessage:
				String bmsg = (String) msg.obj;
				Toast.makeText(getApplicationContext(), bmsg.toString(), Toast.LENGTH_LONG).show();
				break;

			case handler_b5_succedd:
				if (msg.obj != null) {
					funcs = (HumiFunctions) msg.obj;
				}
				break;

			// Decoded state replaces both the shared current state and the editable copy, so later
			// button handlers toggle from the reported device values.
			case handler_Get_State_onResume:
				Content.currHumi = (Humidification) msg.obj;
				setHumi = (Humidification) msg.obj;
				getStateBySendcommandToShow();
				break;
			case handler_fail:
				Content.currHumi = (Humidification) msg.obj;
				setHumi = (Humidification) msg.obj;
				getStateBySendcommandToShow();
				break;
			case handler_tankShow:
				break;

			case handler_SendCommand:
				Content.currHumi = (Humidification) msg.obj;
				setHumi = (Humidification) msg.obj;
				getStateBySendcommandToShow();
				break;

			case handler_power:
				Content.currHumi = (Humidification) msg.obj;
				setHumi = (Humidification) msg.obj;
				getStateBySendcommandToShow();
				break;

			case handler_tankShowfilterShow:
				// Reads Content.currdeHumi, not currHumi; the water-depletion text is set only
				// when that object reports power mode 1 and tankShow is false.
				if (Content.currdeHumi.powerMode == 1) {
					if (!Content.currdeHumi.tankShow) {
						strTankShow = getResources().getString(R.string.waterdepletion);
					} else {
						mHandler.removeMessages(handler_tankShow);
					}
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_humidifier);
		initTopLeft(true, R.drawable.icon_back);
		initTopRight(true, 0, R.drawable.icon_more);
		initTitle(R.string.Humidifier);
		setView();
		buttonOnLayout = findViewById(R.id.button_on_image);
		// Beep preference is per user: the file name is the stored login name plus "_tempvoice",
		// key "0", and it defaults to on.
		String email_login_name = SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0");
		SharedPreferences prefs = getSharedPreferences(email_login_name + "_tempvoice", 0);
		playBeep = prefs.getBoolean("0", true);
		initBeepSound();
		Gson gson = new Gson();
		// Function capabilities are cached as JSON under the appliance id plus "hu"; with no
		// stored string Gson returns null, and the wind button then reports Fail.
		funcs = gson.fromJson(
				MSharePerference.getInstance(getApplicationContext()).get(Content.currDevice.getApplianceId() + "hu"),
				HumiFunctions.class);

		MSmartSDK.getInstance().getTransportManager().registerDataResponseListener(new MSmartTransportDataListener() {
			@Override
			public void onSuccess(Map<String, Object> data) {
				hideLoad();
				if (data.containsKey("data")) {
					byte dehumidifier[] = (byte[]) data.get("data");

					// Only a reply whose byte at index 10 equals (byte) 0xC8 is decoded; an int
					// 0xC8 can never equal a signed byte, so the cast comparison is the one that
					// matches.
					if (dehumidifier[10] == 0xC8 || dehumidifier[10] == (byte) 0xC8) {
						Log.i("", "");

						if (dehumidifier[10] == 0xC8 || dehumidifier[10] == (byte) 0xC8) {
							hideLoad();
							FactoryDataBody cmd = (FactoryDataBody) FactoryDataBody.cmdResponse(2);
							Humidification deHum = (Humidification) cmd.toObject(dehumidifier);
							Log.i("", "");
							// Decoding happens on the listener's thread; the result is handed to
							// mHandler so the views are touched only from the handler's thread.
							mHandler.obtainMessage(handler_Get_State_onResume, deHum).sendToTarget();

						}

					}
				}
				Log.i("", "");

			}

			@Override
			public void onFailure(Map<String, Object> data) {
				Log.i("", "");
				hideLoad();
				if (data.containsKey("errorCode")) {
					int code = (Integer) data.get("errorCode");
					String tip = (String) data.get("errorMsg");
					// The error code is mapped to display text and shown as a long toast; the same
					// code is then passed to api.sessionInvalid together with SignInActivity.
					mHandler.obtainMessage(handler_showMessage, StringUtils.errorCodeToString(code)).sendToTarget();
					api.sessionInvalid(code, HumidifierActivity.this, SignInActivity.class);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Content.currUser != null && Content.currDevice != null) {
			if (Content.currDevice != null)
				initTitle(Content.currDevice.getName());
			// A query request, not a control command, so the reply carries the full current state
			// that the handler then draws.
			FactoryDataBody cmdData = (FactoryDataBody) FactoryDataBody.queryRequest(2);
			order = cmdData.toBytes();
			showLoad();
			sendcommend(handler_Get_State_onResume);
		} else {
			Toast.makeText(HumidifierActivity.this, R.string.Deviceisnotconnected, 0).show();
		}
	}

	private void sendcommend(final int handlerindex) {
		if (Content.currUser != null && Content.currDevice != null) {
			showLoad();
			String hexStr = DataUtils.getByteArrayToHexString(order);
			Log.i("more", "新查询：" + hexStr);
			// The reply is not returned here; it comes back through the listener registered in
			// onCreate.
			MSmartSDK.getInstance().getTransportManager().sendDataMessage(Content.currDevice.getApplianceId().toString(),
					(short) 0, order, false);

		} else {
			Toast.makeText(HumidifierActivity.this, R.string.Deviceisnotconnected, 1).show();
		}
	}

	private static byte charToByte(char c) {
		// Position of c among uppercase hex digits, so 'A' gives 10 and any other character,
		// lowercase included, gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static byte uniteBytes(byte src0, byte src1) {
		// Each argument is an ASCII hex digit; e.g. '3' and 'A' decode to 3 and 10, 3 << 4 is
		// 0x30, and XOR with 10 gives 0x3A.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }));
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }));
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	private void setView() {
		strTankShow = getResources().getString(R.string.water_full);
		layout_dehumidifier_bg = findViewById(R.id.layout_dehumidifier_bg);
		layout_dehumidifier_bg.setOnTouchListener(this); // a swipe shows or hides the second panel

		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_running = (TextView) findViewById(R.id.tv_running);

		tv_water = (TextView) findViewById(R.id.tv_water);

		tv_Indoor_value = (TextView) findViewById(R.id.tv_Indoor_value);
		tv_Wind_speed_value = (TextView) findViewById(R.id.tv_Wind_speed_value);
		layout_dehumidifier_bottom2 = findViewById(R.id.layout_dehumidifier_bottom2);
		layout_dehumidifier_bottom = findViewById(R.id.layout_dehumidifier_bottom);
		iv_power = (ImageView) findViewById(R.id.iv_power);
		iv_wind = (ImageView) findViewById(R.id.iv_wind);
		iv_jiashi = (ImageView) findViewById(R.id.iv_jiashi);
		iv_light = (ImageView) findViewById(R.id.iv_light);
		iv_power.setOnClickListener(this);
		iv_wind.setOnClickListener(this);
		iv_jiashi.setOnClickListener(this);
		iv_light.setOnClickListener(this);
		liziView = (ViewGroup) findViewById(R.id.liziView);
		// The particle view is created in code and added to liziView; the power state later only
		// toggles its visibility.
		lz = new ParticleView(this);
		liziView.addView(lz);
	}

	// 点击事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_top_left: {
			Intent cas_intent = new Intent(this, HomeActivity.class);
			cas_intent.putExtra("index_page", "0");
			startActivity(cas_intent);
			finish();
		}
			break;
		case R.id.layout_top_right_icon: {
			Intent Dehumidifier_more = new Intent(this, MoreDHActivity.class);
			startActivity(Dehumidifier_more);
			break;
		}

		case R.id.iv_power:
		case R.id.button_on: {
			// The new power mode comes from the reported state, not from setHumi, so power mode 1
			// sends 0 and any other value sends 1.
			if (Content.currHumi != null && setHumi != null) {
				if (Content.currHumi.powerMode == 1) {
					setHumi.powerMode = (byte) 0;
				} else {
					setHumi.powerMode = (byte) 1;
				}
				createcommand();
				sendcommend(handler_power);
			} else {
				toast(R.string.Fail);
			}
			break;
		}

		case R.id.iv_wind: {
			if (Content.currHumi != null && setHumi != null) {
				if (Content.currHumi.powerMode != 0) {

					if (funcs == null) {
						toast(R.string.Fail);
						break;
					}
					// wind speed codes: 20, 40 low, 60 mid, 80 high, 102 auto
					switch (funcs.MotorType) {
					// Motor types 0 to 2 return before any command is built, so nothing is sent.
					case 0:
					case 1:
					case 2:
						Toast.makeText(getApplicationContext(), R.string.WindSpeedisnotsupportedatthisdevice,
								Toast.LENGTH_LONG).show();
						return;
					case 3:
						// Two-step cycle: 80 goes to 40 and any other speed goes to 80.
						if (Content.currHumi.windSpeed == 80) {
							setHumi.windSpeed = 40;
						} else {
							setHumi.windSpeed = 80;
						}
						break;
					case 4:

						if (Content.currHumi.windSpeed == 80) {
							setHumi.windSpeed = 102;
						} else if (Content.currHumi.windSpeed == 102) {
							setHumi.windSpeed = 40;
						} else {
							setHumi.windSpeed = 80;
						}
						break;
					case 5:
						// Four-step cycle 80 → 102 → 40 → 60 → 80; a speed outside this cycle,
						// such as 20, restarts at 80.
						if (Content.currHumi.windSpeed == 80) {
							setHumi.windSpeed = 102;
						} else if (Content.currHumi.windSpeed == 102) {
							setHumi.windSpeed = 40;
						} else if (Content.currHumi.windSpeed == 40) {
							setHumi.windSpeed = 60;
						} else {
							setHumi.windSpeed = 80;
						}
						break;

					case 6:
						// Five-step cycle 80 → 102 → 20 → 40 → 60 → 80.
						if (Content.currHumi.windSpeed == 80) {
							setHumi.windSpeed = 102;
						} else if (Content.currHumi.windSpeed == 102) {
							setHumi.windSpeed = 20;
						} else if (Content.currHumi.windSpeed == 20) {
							setHumi.windSpeed = 40;
						} else if (Content.currHumi.windSpeed == 40) {
							setHumi.windSpeed = 60;
						} else {
							setHumi.windSpeed = 80;
						}
						break;
					// An unknown motor type leaves the speed unchanged, yet the command below is
					// still built and sent.
					default:
						break;
					}
					createcommand();
					sendcommend(handler_SendCommand);
				}
			} else {
				toast(R.string.Fail);
			}
			break;
		}

		case R.id.iv_jiashi: {
			if (Content.currHumi != null && setHumi != null) {
				if (Content.currHumi.powerMode != 0) {
					// Target level cycles 1 → 2 → 3 → 4 → 1; any other value is left unchanged but
					// the command is still sent.
					if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel1) {
						setHumi.humidity_set = IDataBodyHumiStatus.HumiLevel2;
					} else if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel2) {
						setHumi.humidity_set = IDataBodyHumiStatus.HumiLevel3;
					} else if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel3) {
						setHumi.humidity_set = IDataBodyHumiStatus.HumiLevel4;
					} else if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel4) {
						setHumi.humidity_set = IDataBodyHumiStatus.HumiLevel1;
					}
					createcommand();
					sendcommend(handler_SendCommand);
				}
			} else {
				toast(R.string.Fail);

			}
			break;
		}

		case R.id.iv_light: {
			if (Content.currHumi != null && setHumi != null) {
				// While the device is off, the display toggle is ignored and no toast is shown.
				if (Content.currHumi.powerMode != 0) {
					if (Content.currHumi.isDisplay) {
						setHumi.isDisplay = false;
					} else {
						setHumi.isDisplay = true;
					}
					createcommand();
					sendcommend(handler_SendCommand);
				}
			} else {
				toast(R.string.Fail);
			}
			break;
		}

		default:
			break;

		}

	}

	private int NextSeppd(HumiFunctions funcs, byte currWindSpeed) {
		return 0;
	}

	@Override
	public void onBackPressed() {
		Intent cas_intent = new Intent(this, HomeActivity.class);
		cas_intent.putExtra("index_page", "0");
		startActivity(cas_intent);
		finish();
	}

	private MediaPlayer mediaPlayer;
	private boolean playBeep;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
			Log.d("tag", "mediaPlayer----playing");

		}
	}

	private void initBeepSound() {
		// Prepared only once and only when beeping is enabled; on IOException mediaPlayer is reset
		// to null, so playBeepSoundAndVibrate then does nothing.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.temp);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.5f, 0.5f);
				mediaPlayer.prepare();
				Log.d("tag", "mediaPlayer=" + mediaPlayer.toString());
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays the sound from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			oldy = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float y = event.getY();
			// Screen Y grows downward, so a negative difference is an upward swipe; e.g. down at
			// 500 and up at 460 gives -40 and shows the second panel, while moves within 30 pixels
			// change nothing.
			if (y - oldy < -30) {
				layout_dehumidifier_bottom2.setVisibility(View.VISIBLE);
				layout_dehumidifier_bottom.invalidate();
			} else if (y - oldy > 30) {
				layout_dehumidifier_bottom2.setVisibility(View.GONE);
				layout_dehumidifier_bottom.invalidate();
			}
			break;
		}
		default:
			break;
		}
		// Consuming every event keeps this view receiving the rest of the gesture, including
		// ACTION_UP.
		return true;
	}

	private void powerClose() {
		buttonOnLayout.setVisibility(View.VISIBLE);

		lz.setVisibility(View.INVISIBLE);
		layout_dehumidifier_bg.setBackgroundColor(getResources().getColor(R.color.white));
		tv_running.setText(R.string.Shut_down);
		tv_Wind_speed_value.setText(R.string.Shut_down);
		tv_water.setText("");
		// When switched off, the result field shows the measured humidity instead of the target
		// level.
		tv_result.setText(Content.currHumi.humidity + "%");
		iv_light.setImageResource(R.drawable.ac_button_light);
	}

	private void tankShowfilterShow() {
	}

	private void getStateBySendcommandToShow() {

		if (Content.currHumi != null) {

			indoorState();
			// Only power mode 1 draws the running panel; any other value takes the shut-down
			// branch.
			if (Content.currHumi.powerMode == 1) {

				if (Content.currHumi.tankShow) {
					strTankShow = getResources().getString(R.string.waterdepletion);

					tv_water.setText(strTankShow);
				} else {
					tv_water.setText("");
				}

				buttonOnLayout.setVisibility(View.GONE);
				lz.setVisibility(View.VISIBLE);
				
				tv_running.setText(R.string.Running);
				// The running state sets a fixed green background, which powerClose replaces with
				// white.
				layout_dehumidifier_bg.setBackgroundColor(Color.parseColor("#ff2fd864"));
				windState();
				jiashiState();
				lightState();
			} else {
				powerClose();

			}
		}

	}

	private void lightState() {
		if (Content.currHumi.isDisplay)
			iv_light.setImageResource(R.drawable.ac_button_light_on);
		else
			iv_light.setImageResource(R.drawable.ac_button_light);

	}

	private void windState() {
		// Speeds outside these four, such as 20, leave the previous text in place.
		if (Content.currHumi.windSpeed == 102) {

			tv_Wind_speed_value.setText(R.string.Auto);
		} else if (Content.currHumi.windSpeed == 40) {

			tv_Wind_speed_value.setText(R.string.Low);
		} else if (Content.currHumi.windSpeed == 60) {

			tv_Wind_speed_value.setText(R.string.Mid);
		} else if (Content.currHumi.windSpeed == 80) {

			tv_Wind_speed_value.setText(R.string.High);
		}

	}

	private void indoorState() {
		// Also kept in indoorvalue, which holds the last reported humidity.
		indoorvalue = Content.currHumi.humidity;
		tv_Indoor_value.setText(indoorvalue + "%");

	}

	private void jiashiState() {
		// Target levels 1 to 3 map to fixed 40, 50 and 60 percent; any other level leaves the
		// previous text.
		if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel1) {
			tv_result.setText("40%");
		} else if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel2) {
			tv_result.setText("50%");
		} else if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel3) {
			tv_result.setText("60%");
		} else if (Content.currHumi.humidity_set == IDataBodyHumiStatus.HumiLevel4) {
			tv_result.setText("F%");
		}

	}

}
