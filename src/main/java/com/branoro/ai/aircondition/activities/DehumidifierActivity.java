/*
 * Shows and controls one dehumidifier appliance: it queries the device through the MSmartSDK
 * transport on resume, decodes each reply into a DeHumidification status and redraws the dial,
 * texts and buttons from it. User actions (power, mode, fan speed, dial release) edit that same
 * status object, serialize it into the shared order bytes with createcommand and send them with
 * sendcommend. Replies arrive on the SDK listener and are forwarded to mHandler, so all view
 * updates run on the main thread. A background thread alternates the full-tank and dirty-filter
 * texts while both warnings are set, stopping when canRunning goes false.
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
import com.example.mideaoem.data.dehumidificator.DataBodyDeHumiRequest;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.utils.DataUtils;
import com.example.mideatest.network.Content;
import com.google.gson.Gson;
import com.jml.ParticleView;
import com.branoro.ai.aircondition.tools.SharedPreferencesTool;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.oem.view.dehumidifiercircularseekbar.CircularSeekBar;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.IOException;
import java.util.Map;

/**
 * Registered as the touch listener of the background layout, so vertical swipes toggle the second
 * button panel.
 */
public class DehumidifierActivity extends BaseActivity implements View.OnTouchListener{
	private TextView tv_seekbar_result, tv_running, tv_water,tv_Indoor_value,tv_Wind_speed_value;
	CircularSeekBar circularSeekBar;
	View layout_dehumidifier_bg;
	private ImageView iv_power,iv_wind,iv_continued,iv_display,iv_comfort;
	private View layout_dehumidifier_bottom,layout_dehumidifier_bottom2;
	/**
	 * Y position recorded at ACTION_DOWN and compared at ACTION_UP to detect the swipe direction.
	 */
	float oldy = 0;
	/**
	 * Taken from the "AutoDehumi" intent extra, default false; when false the comfort button only
	 * shows a toast.
	 */
	private boolean AutoDehumi;
	
	/**
	 * Bytes that sendcommend transmits; holds the query request after onResume and the serialized
	 * command after createcommand, so it must be rebuilt before each send.
	 */
	private byte[] order;// 发送命令
	/**
	 * Same object as Content.currdeHumi after each handler message, so edits made here also change
	 * the status read by the click handlers.
	 */
	DeHumidification setdeHumi;
	
	/**
	 * Beep preference read in onCreate; when false no MediaPlayer is created.
	 */
	private boolean playBeep;
	private MediaPlayer mediaPlayer;

	private byte beforeff,beforepowerStatus;
	private ViewGroup liziView;
	private ParticleView particleView;
	
	/**
	 * Message codes for mHandler; 21, 22 and 23 drive the warning texts and the function update
	 * rather than a full status redraw.
	 */
	public final int handler_showMessage = 0;
	public final int handler_fail = 1;
	public final int handler_tankShow = 2;
	public final int handler_tankShowfilterShow = 21;
	public final int handler_filterShow = 22;
	public final int handler_b5 = 23;
	public final int handler_Get_State_onResume = 3;
	public final int handler_SendCommand = 4;
	public final int handler_power = 5;
	/**
	 * Command body reused for every send; createcommand copies the current status into it before
	 * serializing.
	 */
	DataBodyDeHumiRequest cmdData = (DataBodyDeHumiRequest) FactoryDataBody.cmdRequest(1);

	/**
	 * Device capabilities; its MotorType chooses which fan-speed cycle the wind button follows.
	 */
	private DeHumiFunctions funcs = new DeHumiFunctions();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dehumidifier);
		initTopLeft(true, R.drawable.icon_back);
		initTopRight(true, 0, R.drawable.icon_more);
		initTitle(R.string.Dehumidifier);
		setView();

		View rl = findViewById(R.id.primier_action_bar);
		Color bg_color = new Color();
		// Alpha 0 makes the action bar fully transparent so the coloured background layout shows
		// through.
		rl.setBackgroundColor(bg_color.argb(0, 0, 0, 0));
		initseekbar();
		
		Gson gson = new Gson();
		// Replaces the default DeHumiFunctions with the one saved for this appliance under its id
		// plus "dh", when one has been saved.
		DeHumiFunctions savedFuncs = gson.fromJson(MSharePerference.getInstance(getApplicationContext())
				.get(Content.currDevice.getApplianceId()+"dh"), DeHumiFunctions.class);
		if (savedFuncs != null) {
			funcs = savedFuncs;
		}
		
		Intent intent = getIntent();
		AutoDehumi = intent.getBooleanExtra("AutoDehumi", false);
		
		// Beep settings are kept per login: the file name is the stored login name (default "0")
		// plus "_tempvoice" and the flag is under key "0", default true.
		String email_login_name = SharedPreferencesTool.getStringBySharedPreferences(DehumidifierActivity.this, "userLogin", "0");
		SharedPreferences preferences = getSharedPreferences(email_login_name + "_tempvoice", MODE_PRIVATE);
		playBeep = preferences.getBoolean("0", true);
		
		Log.d("tag", "playBeep_boolean="+ String.valueOf(playBeep));
		
		initBeepSound();
		
		// The listener posts each decoded reply to mHandler, because SDK callbacks may not arrive
		// on the main thread and the views may only be touched there.
		MSmartSDK.getInstance().getTransportManager().registerDataResponseListener(new MSmartTransportDataListener() {
			@Override
			public void onSuccess(Map<String, Object> message) {
				hideLoad();
				if (message.containsKey("data")) {
					byte[] messageData = (byte[]) (byte[]) message.get("data");
					// Only frames whose byte at index 10 matches this value are decoded as
					// dehumidifier status; all others are ignored apart from hiding the loader.
					if (messageData[10] == (byte) 200 || messageData[10] == (byte) 200 - 256) {
						Log.i("", "");
						if (messageData[10] == (byte) 200 || messageData[10] == (byte) 200 - 256) {
							FactoryDataBody dataOEMQuery = (FactoryDataBody) FactoryDataBody.cmdResponse(1);
							Object targetObj = dataOEMQuery.toObject(messageData);
							DeHumidification status = (DeHumidification) targetObj;
							Log.i("", "");
							// Every decoded reply takes the handler_Get_State_onResume path,
							// whichever command produced it, so the full redraw runs after
							// commands too.
							mHandler.obtainMessage(handler_Get_State_onResume, status).sendToTarget();
						}
					}
				}
				Log.i("", "");
			}
			@Override
			public void onFailure(Map<String, Object> message) {
				Log.i("","");
				hideLoad();
				if (message.containsKey("errorCode")) {
					// The error code is turned into display text and toasted, then passed to
					// sessionInvalid, which may send the user to SignInActivity.
					int errorCode = (Integer) message.get("errorCode");
					String errorMsg = (String) message.get("errorMsg");
					mHandler.obtainMessage(handler_showMessage, StringUtils.errorCodeToString(errorCode)).sendToTarget();
					api.sessionInvalid(errorCode, DehumidifierActivity.this, SignInActivity.class);
				}
			}
		});
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Without a current user and device nothing is queried, so setdeHumi stays null and the
		// click handlers answer with a failure toast.
		if(null == Content.currUser || null == Content.currDevice)
		{
			Toast.makeText(this, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
			return;
		}
		if (Content.currDevice != null) {
			initTitle(Content.currDevice.getName());
		}
		// A fresh query request replaces any previous command in order before sending, so resuming
		// always asks the device for its full state.
		FactoryDataBody query = (FactoryDataBody) FactoryDataBody.queryRequest(1);
		order = query.toBytes();
		showLoad();
		sendcommend(handler_Get_State_onResume);
	}
	/**
	 * Sends whatever order holds to the current appliance; callers that change the state must call
	 * createcommand first or the previous bytes are resent.
	 */
	private void sendcommend(int handlerindex)
	{
		if(null == Content.currUser || null == Content.currDevice)
		{
			Toast.makeText(this, R.string.Deviceisnotconnected, Toast.LENGTH_LONG).show();
			return;
		}
		showLoad();
		String byteString = DataUtils.getByteArrayToHexString(order);
		Log.i("more", "新查询：" + byteString);
		MSmartSDK.getInstance().getTransportManager().sendDataMessage(Content.currDevice.getApplianceId().toString(),(short)0, order, false);
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Hides the loader for every message, including the ones posted every three seconds by
			// the warning thread.
			hideLoad();
			switch (msg.what) {
			case handler_showMessage:
				String bmsg = (String) msg.obj;
				Toast.makeText(getApplicationContext(), bmsg.toString(), Toast.LENGTH_LONG).show();
				break;
			// The status-carrying codes all store the object in both Content.currdeHumi and
			// setdeHumi; only handler_SendCommand uses the lighter redraw.
			case handler_fail:
				Content.currdeHumi = (DeHumidification) msg.obj;
				setdeHumi = (DeHumidification) msg.obj;
				getStateOnResumeToShow();
				break;
			case handler_Get_State_onResume:
				Content.currdeHumi = (DeHumidification) msg.obj;
				setdeHumi = (DeHumidification) msg.obj;
				getStateOnResumeToShow();
				break;
			case handler_SendCommand:
				Content.currdeHumi = (DeHumidification) msg.obj;
				setdeHumi = (DeHumidification) msg.obj;
				getStateBySendcommandToShow();
				break;
			case handler_power:
				Content.currdeHumi = (DeHumidification) msg.obj;
				setdeHumi = (DeHumidification) msg.obj;
				getStateOnResumeToShow();
				break;
			// Runs again on every status frame. If both warnings are still set while powered on,
			// an alternating thread is started unless one is already running. Otherwise any pending tank message is dropped.
			case handler_tankShowfilterShow:// alternate the tank and filter messages while both are shown
				if(Content.currdeHumi.powerMode == 1){
					if(Content.currdeHumi.tankShow && Content.currdeHumi.filterShow){
						startTankShowFilterShowThread();
					}else{					
						mHandler.removeMessages(handler_tankShow);
					}
				}else{
					mHandler.removeMessages(handler_tankShow);
				}
			
				break;
			case handler_filterShow:
				if(Content.currdeHumi.powerMode == 1){
					strTankShow = getResources().getString(R.string.The_filter_is_dirty);
					tv_water.setText(strTankShow);
				}
				break;
			case handler_tankShow:
				if(Content.currdeHumi.powerMode == 1){
					strTankShow = getResources().getString(R.string.water_full);
					tv_water.setText(strTankShow);
				}
				break;
			// Replaces the capability set, which changes the fan-speed cycle used by later wind
			// clicks.
			case handler_b5:
				if(msg.obj!=null){
					funcs = (DeHumiFunctions) msg.obj;					
				}	
			break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared with the warning thread; volatile so a false written on the main thread ends its
	 * loop.
	 */
	private volatile boolean canRunning;
	private String strTankShow = "";
	public void createcommand()
	{
		// With no status received yet, order is left unchanged.
		if (setdeHumi != null)
		{
			cmdData.setDataBodyStatus(setdeHumi);
			order = cmdData.toBytes();
		}
	}
	/**
	 * Returns the position of c among the uppercase hex digits, so '7' gives 7, 'C' gives 12 and
	 * any other character gives (byte) -1.
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Joins two ASCII hex digits into one byte: each is decoded with Byte.decode, the first
	 * shifted four bits left and the two combined with XOR; '3' and 'A' give 48 ^ 10 = 58, that is
	 * 0x3A.
	 */
	public static byte uniteBytes(byte src0, byte src1) 
	{
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	private void setView() {
		// Default warning text; tankShowfilterShow and the handler overwrite it with the tank or
		// filter string.
		strTankShow = getResources().getString(R.string.water_full);
		// dehumidifier
		layout_dehumidifier_bg = findViewById(R.id.layout_dehumidifier_bg);
		layout_dehumidifier_bg.setOnTouchListener(this); // a swipe shows or hides the second panel
		tv_seekbar_result = (TextView) findViewById(R.id.tv_seekbar_result);
		tv_running = (TextView) findViewById(R.id.tv_running);
		tv_water = (TextView) findViewById(R.id.tv_water);
		tv_Indoor_value = (TextView) findViewById(R.id.tv_Indoor_value);
		tv_Wind_speed_value = (TextView) findViewById(R.id.tv_Wind_speed_value);
		
		layout_dehumidifier_bottom2 = findViewById(R.id.layout_dehumidifier_bottom2);
		layout_dehumidifier_bottom = findViewById(R.id.layout_dehumidifier_bottom);
		
		iv_power = (ImageView) findViewById(R.id.iv_power);
		iv_wind= (ImageView) findViewById(R.id.iv_wind);
		iv_continued= (ImageView) findViewById(R.id.iv_continued);
		iv_comfort= (ImageView) findViewById(R.id.iv_comfort);
		iv_display= (ImageView) findViewById(R.id.iv_display);
		
		iv_power.setOnClickListener(this);
		iv_wind.setOnClickListener(this);
		iv_continued.setOnClickListener(this);
		iv_comfort.setOnClickListener(this);
		
		// The particle animation lives in this container and is shown only while the device is on.
		liziView = (ViewGroup) findViewById(R.id.liziView);
		particleView = new ParticleView(this);
		liziView.addView(particleView);
	}
	
	/**
	 * Target humidity last computed from the dial.
	 */
	int setvalue;
	/**
	 * Last indoor humidity reported; the dial progress is added to it to get the target, and
	 * indoorState compares against it to detect changes.
	 */
	int indoorvalue = 50;
	
	private void initseekbar() {
		indoorvalue = 50;

		circularSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
		circularSeekBar.setInDoorValue(indoorvalue);
		circularSeekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {			
			@Override
			public void onProgressChange(CircularSeekBar view, int newProgress,boolean action_up) {
				// Dial moves are ignored until a status has arrived and while the device is off.
				if (Content.currdeHumi == null)
				{
					return;
				}
				if (Content.currdeHumi.powerMode!=1) 
				{
					return;
				}
				
				setvalue = indoorvalue + newProgress;
				// Rounds the target to the nearest multiple of five: 50 plus progress 13 gives 63,
				// remainder 3, so 65; 50 plus 22 gives 72, remainder 2, so 70.
				int yu = setvalue % 10; //得到个位数
				if( yu == 0 || yu == 5){
					//没事执行
				} else if(yu < 3){	 setvalue = setvalue - yu;
				} else if(yu >= 3 && yu < 7){setvalue = setvalue - yu + 5;
				} else if(yu >= 7){setvalue = setvalue - yu + 10;
				}
				
				// Values past 100 wrap: 50 plus 58 gives 108, rounded to 110, wrapped to 10 and
				// then clamped to 35, so the target always ends in the 35 to 85 range.
				if (setvalue > 100) {
					setvalue = setvalue - 100;
				}
				if (setvalue < 35) {
					setvalue = 35;
				} else if (setvalue > 85) {
					setvalue = 85;
				}
				tv_seekbar_result.setText(setvalue+"%");
				// The label follows the finger, but a command is sent only when the dial is
				// released, and the mode is forced back to normal.
				if(action_up){
					if (setdeHumi == null) {
						return;
					}
					setdeHumi.humidity_set = setvalue;
					setdeHumi.setMode = 1; // 正常模式
					createcommand();
					sendcommend(handler_SendCommand);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_top_left:
			Intent cas_intent = new Intent(this, HomeActivity.class);
			cas_intent.putExtra("index_page", "0");
			startActivity(cas_intent);
			finish();
			break;
		case R.id.layout_top_right_icon:// 更多界面
			Intent dehumidifier_more = new Intent(this, MoreDHActivity.class);
			startActivity(dehumidifier_more);
			break;
		// 除湿机
			
		case R.id.iv_power:  //power
			if (Content.currdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if (setdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			// The current power state is read before setdeHumi is edited, because both names refer
			// to the same status object.
			if (Content.currdeHumi.powerMode == 1) // 关机
				{
				setdeHumi.powerMode = 0;// 关机
			} else {
				setdeHumi.powerMode = 1;// 开机
			}
			createcommand();
			sendcommend(handler_power);
			break;
		case R.id.iv_comfort:

			// Comfort mode toggles with normal mode (3 and 1); while the device is off nothing is
			// sent.
			if (!AutoDehumi) {
				Toast.makeText(this, R.string.no_autoDehumi_function, Toast.LENGTH_LONG).show();
				return;
			}
			if (Content.currdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if (setdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if(Content.currdeHumi.powerMode == 0){
			}else{
				if (Content.currdeHumi.setMode == 3)
				{
					setdeHumi.setMode = 1;// 正常模式
				}
				else{
					setdeHumi.setMode = 3;// 舒适模式
				}
				createcommand();
				sendcommend(handler_SendCommand);
			}
			break;
		case R.id.iv_continued: //continued
			if (Content.currdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if (setdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if (Content.currdeHumi.powerMode == 0) {

			}else{
				// Continuous mode toggles with normal mode (2 and 1); any other current mode
				// switches to continuous.
				if (Content.currdeHumi.setMode == 2)
				{
					setdeHumi.setMode = 1;// 正常模式
				}else
					setdeHumi.setMode = 2;
				createcommand();
				sendcommend(handler_SendCommand);
			}
			break;
		case R.id.iv_wind: // 风速
			if (Content.currdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if (setdeHumi == null) {
				toast(R.string.Fail);
				return;
			}
			if (Content.currdeHumi.powerMode == 0)
			{
				return;
			}
			Log.e("rawData", "funcs.MotorType = " + funcs.MotorType);
			
			// Each MotorType steps through its own fixed list of speed values, falling back to 80
			// for a value not in the list: type 3 alternates 80 and 40, type 5 goes 80, 102, 40,
			// 60, 80.
			switch (funcs.MotorType) {
			case 3:
				if (Content.currdeHumi.windSpeed == 80)
				{
					setdeHumi.windSpeed = 40;
				} else {
					setdeHumi.windSpeed = 80;
				}
				break;
			case 4:
				if (Content.currdeHumi.windSpeed == 80)
				{
					setdeHumi.windSpeed = 102;
				} else if (Content.currdeHumi.windSpeed == 102) {
					setdeHumi.windSpeed = 40;
				} else {
					setdeHumi.windSpeed = 80;
				}
				break;
			case 5:
				if (Content.currdeHumi.windSpeed == 80)
				{
					setdeHumi.windSpeed = 102;
				} else if (Content.currdeHumi.windSpeed == 102) {
					setdeHumi.windSpeed = 40;
				}else if(Content.currdeHumi.windSpeed == 40) {
					setdeHumi.windSpeed = 60;
				} else{
					setdeHumi.windSpeed = 80;
				}
				break;
			case 6:
				if (Content.currdeHumi.windSpeed == 80)
				{
					setdeHumi.windSpeed = 102;
				} else if (Content.currdeHumi.windSpeed == 102) {
					setdeHumi.windSpeed = 20;
				}else if(Content.currdeHumi.windSpeed == 20) {
					setdeHumi.windSpeed = 40;
				}else if(Content.currdeHumi.windSpeed == 40) {
					setdeHumi.windSpeed = 60;
				} else{
					setdeHumi.windSpeed = 80;
				}
				break;
			// Types 0 to 2 get a toast and nothing is sent; an unlisted type sends the status
			// unchanged.
			case 0:
			case 1:
			case 2:
				Toast.makeText(getApplicationContext(), R.string.WindSpeedisnotsupportedatthisdevice, Toast.LENGTH_LONG).show();
				return;
			case 7:
				if (Content.currdeHumi.windSpeed == 80)
				{
					setdeHumi.windSpeed = 60;
				} else if (Content.currdeHumi.windSpeed == 60) {
					setdeHumi.windSpeed = 40;
				}else {
					setdeHumi.windSpeed = 80;
				}
				break;
			default:
				break;
			}
			
			createcommand();
			sendcommend(handler_SendCommand);
			break;
		}
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("index_page", "0");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the warning thread's loop so it stops posting to mHandler after the activity is
		// gone.
		canRunning = false;
		indoorvalue = 50;
	}
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
			Log.d("tag", "mediaPlayer----playing");
		}
	}

	private void initBeepSound() {
		// On an IOException the player is dropped to null, so later beeps are silently skipped.
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float newy = event.getY();
			// An upward swipe of more than 30 pixels shows the second panel and a downward one
			// hides it; smaller moves change nothing.
			if ((newy - oldy) < -30) {
				layout_dehumidifier_bottom2.setVisibility(View.VISIBLE);
				layout_dehumidifier_bottom.invalidate();
			} else if ((newy - oldy) > 30) {
				layout_dehumidifier_bottom2.setVisibility(View.GONE);
				layout_dehumidifier_bottom.invalidate();
			}
			break;

		default:
			break;
		}
		// Returning true consumes the gesture so ACTION_UP is delivered after ACTION_DOWN.
		return true;
	}
	
	/**
	 * True until the first status is drawn, so the first power-off snaps the dial to 0 without
	 * animation and later ones animate.
	 */
	private boolean isFirst = true;
	/**
	 * Set by indoorState when the indoor humidity changes; getStateBySendcommandToShow redraws the
	 * dial only then.
	 */
	private boolean inDoorTempChange = false;

	private void powerClose(){
		// Stops the warning thread and clears the warning text, since a device that is off shows
		// no warnings.
		canRunning = false;
		particleView.setVisibility(View.INVISIBLE);
		circularSeekBar.setPowerOnOrOff(false);
		circularSeekBar.setpowerOffColor();
		if (isFirst) {
			isFirst = false;
			circularSeekBar.seekToByNoAnim(0);
		}else{
			circularSeekBar.seekTo0();
		}
		
		layout_dehumidifier_bg.setBackgroundColor(Color.parseColor("#ffb2b2b2"));
		tv_running.setText(R.string.Shut_down);
		tv_Wind_speed_value.setText(R.string.Shut_down);
		tv_water.setText("");
		
		tv_seekbar_result.setText(Content.currdeHumi.humidity_set+"%");
		
		iv_continued.setImageResource(R.drawable.dehumidifier_button_continued);
		iv_comfort.setImageResource(R.drawable.dehumidifier_button_comfort);
		iv_display.setImageResource(R.drawable.dehumidifier_button_display);
	}
	
	private void powerOpen(int temp){
		particleView.setVisibility(View.VISIBLE);
		// Maps the set humidity and indoor humidity to a dial angle at 18 degrees per 5 percent:
		// set 50 gives 180 + 5 * 18 = 270, indoor 60 gives 90 + 216 = 306; 270 is below 306 so the
		// angle becomes 360 - 36 = 324 with false.
		int angle = (180 + (((temp-35) / 5 +2) * (17+1)));
		circularSeekBar.setPowerOnOrOff(true);
		circularSeekBar.setpowerOpenColor();
		int value = Math.round(90 + (17+1f) * Content.currdeHumi.humidity / 5);
		// When the set angle is not below the indoor value the difference is used with true, so
		// set 50 and indoor 40 give 270 - 234 = 36; an angle of exactly 180 is moved to 181 in
		// both branches.
		if (angle >=value ) {
			angle -= value;
			if (angle == 180) {
				angle = 181;
			}
			circularSeekBar.seekToByNoAnim(angle ,true);
		}else{
			angle = (360-(value - angle));
			if (angle == 180) {
				angle = 181;
			}
			circularSeekBar.seekToByNoAnim(angle ,false);
		}
	}
	
	/**
	 * Full redraw used after queries and every decoded reply: it always repositions the dial when
	 * on and enables the wind button only while on.
	 */
	private void getStateOnResumeToShow(){
		if(Content.currdeHumi == null){
			return ;
		}
		// 室内湿度
		indoorState();
		inDoorTempChange = false;
		// 模式
		modeState();
		
		if (Content.currdeHumi.powerMode == 1) { //开机
			isFirst = false;
			powerOpen(Content.currdeHumi.humidity_set);
			// 运行
			if (setdeHumi.setMode == 2) {
				tv_running.setText(R.string.Continuous_Mode);
			}else if (setdeHumi.setMode == 3) {
				tv_running.setText(R.string.Smart_Mode);
			}else {
				tv_running.setText(R.string.Running);
			}
			layout_dehumidifier_bg.setBackgroundColor(Color.parseColor("#ff2fd864"));
			// 风速
			windState();
			// 水满
			tankShowfilterShow();
			iv_wind.setEnabled(true);
		} else {// 关机
			powerClose();
			iv_wind.setEnabled(false);
		}
	}
	
	private void tankShowfilterShow(){
		// When both warnings are set, the texts alternate. With only one or neither set, canRunning goes
		// false, which ends any running alternation thread.
		if (Content.currdeHumi.tankShow && Content.currdeHumi.filterShow) {
			mHandler.sendEmptyMessage(handler_tankShowfilterShow);
		} else {
			if (Content.currdeHumi.filterShow) {//滤网满
				canRunning = false;
				mHandler.sendEmptyMessage(handler_filterShow);
			} else if (Content.currdeHumi.tankShow) {//水满
				canRunning = false;
				mHandler.sendEmptyMessage(handler_tankShow);
			} else {
				canRunning = false;
				tv_water.setText("");
			}
		}
	}
	
	private void startTankShowFilterShowThread(){
		if (canRunning) {
			return;
		}
		canRunning = true;
		new Thread(){
			@Override
			public void run() {
				// Even ticks show the filter text and odd ticks the tank text, changing every
				// three seconds until canRunning goes false.
				int num = 0;
				while(canRunning){
					if(num % 2 == 0){
						mHandler.sendEmptyMessage(handler_filterShow);
					}else{
						mHandler.sendEmptyMessage(handler_tankShow);
					}
					num++;
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Lighter redraw after a command: the dial is moved only when the indoor humidity changed, so
	 * a set point the user just dragged is not reset, and the wind button's enabled state is left
	 * unchanged.
	 */
	private void getStateBySendcommandToShow(){
		if(Content.currdeHumi == null){
			return ;
		}
		// 室内湿度
		indoorState();
		// 模式
		modeState();
		
		if (Content.currdeHumi.powerMode == 1) { //开机
			if(inDoorTempChange){
				inDoorTempChange = false;
				powerOpen(Content.currdeHumi.humidity_set);
			}
			// 运行
			if (setdeHumi.setMode == 2) {
				tv_running.setText(R.string.Continuous_Mode);
			}else if (setdeHumi.setMode == 3) {
				tv_running.setText(R.string.Smart_Mode);
			}else {
				tv_running.setText(R.string.Running);
			}
			layout_dehumidifier_bg.setBackgroundColor(Color.parseColor("#ff2fd864"));
			// 风速
			windState();
			// 水满
			tankShowfilterShow();
		} else {// 关机
			powerClose();
		}
	}
	
	private void windState(){
		// Only speed 80 reads as High; every other speed value, including 102 and 60, is shown as
		// Low.
		if (Content.currdeHumi.windSpeed == 80) {
			tv_Wind_speed_value.setText(R.string.High);
		} else {
			tv_Wind_speed_value.setText(R.string.Low);
		}
	}
	
	private void indoorState(){
		if(indoorvalue != Content.currdeHumi.humidity){
			inDoorTempChange = true;
			indoorvalue = Content.currdeHumi.humidity;
		}
		circularSeekBar.setInDoorValue(indoorvalue);
		tv_Indoor_value.setText(indoorvalue+"%");
	}
	
	/**
	 * Highlights the continuous button for mode 2 and the comfort button for mode 3; any other
	 * mode shows both plain.
	 */
	private void modeState(){
		if (Content.currdeHumi.setMode == 2) {
			iv_continued.setImageResource(R.drawable.dehumidifier_button_continued2);
			iv_comfort.setImageResource(R.drawable.dehumidifier_button_comfort);
		}else if (Content.currdeHumi.setMode == 3) {
			iv_continued.setImageResource(R.drawable.dehumidifier_button_continued);
			iv_comfort.setImageResource(R.drawable.dehumidifier_button_comfort2);
		}else{
			iv_continued.setImageResource(R.drawable.dehumidifier_button_continued);
			iv_comfort.setImageResource(R.drawable.dehumidifier_button_comfort);
		}
	}
}
