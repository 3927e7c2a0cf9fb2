/*
 * Shows the signed-in user's configured appliances, keeps that list refreshed, and opens the
 * matching control screen when an online device is tapped. Most work is routed through UIHandler:
 * a timer and pull-to-refresh post code 4, which fetches the list from MSmartSDK and posts code 1
 * to rebuild the adapter. Code 2 downloads the profile photo on a worker thread, and code 3 shows
 * it and caches it. Tapping a device queries its state asynchronously. An air conditioner either
 * opens DeviceControlActivity (code 5) or, when no state comes back, shows a mode-picker dialog
 * (code 7). State is shared with other screens through static fields on Content.
 */
package com.branoro.ai.aircondition.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.api.response.dehumidification.DeHumiB5ResponseHandler;
import com.example.mideaoem.api.response.humidification.HumiB5ResponseHandler;
import com.example.mideaoem.api.shareperference.MSharePerference;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.interfaces.CommandC0Response;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.model.HumiFunctions;
import com.example.mideaoem.utils.ImageUtils;
import com.example.mideatest.network.Content;
import com.branoro.ai.aircondition.tools.SharedPreferencesTool;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.ai.airconditon.adapter.HomeDeviceAdatper;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

public class  HomeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Rebuilt around the newest list each time code 1 arrives, so any earlier adapter instance is
	 * dropped.
	 */
	private HomeDeviceAdatper hda;
	private XListView device_listview;
	private Button fuction_bt_ok;

	/**
	 * Only one of these four is meant to be true at a time: every mode branch in onClick sets one
	 * and clears the other three. updateFunctionDialog and the OK button read them.
	 */
	boolean isfuntion_iv_cool,isfuntion_iv_heat,isfuntion_iv_cool_heat,isfuntion_iv_cool_fan; 
	Dialog functionDialog;
	private ImageView funtion_iv_cool,funtion_iv_heat,funtion_iv_cool_heat,funtion_iv_cool_fan;  

	private ImageView mImageViewHost;
	/**
	 * The same list object is handed to the adapter and is also cleared and refilled by the SDK
	 * callback in code 4, so both see the same contents.
	 */
	List<ApplianceInfo> deviceInfo = new ArrayList<ApplianceInfo>();


	ApplianceInfo applianceInfo;
	/**
	 * Read once when the activity is constructed. The photo files test2.jpg (raw download) and
	 * test.jpg (cached copy) both live in a fixed folder under this root.
	 */
	String path_sd = Environment.getExternalStorageDirectory().toString();

	private TextView tv_username;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.home);
		initTopRight(true,0,R.drawable.icon_set);

		// On GET_DEVICE_LIST it reruns initContent, restarting the refresh timer and the photo
		// load.
		loadingHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch(msg.what){
				case GET_DEVICE_LIST:
					initContent();
					break;
				}
			}
		};
		// Central dispatcher on the main thread. Background threads, the timer and SDK callbacks
		// post integer codes here so that view work happens on the UI thread.
		UIHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				Log.i("testLog", "msg.what:"+msg.what);
				switch(msg.what){
					case 1:
						// Replaces the field with the list from code 4's callback and binds a new
						// adapter, so the visible rows always match the last completed fetch.
						deviceInfo = (List<ApplianceInfo>) msg.obj;
						Log.d("tag","deviceInfo="+deviceInfo.toString());
						hda = new HomeDeviceAdatper(HomeActivity.this,
								deviceInfo);
						device_listview.setAdapter(hda);
						break;
					case 2:
						//show nick name and photo
						if(!Content.userinfo.getNickName().equals(""))
							tv_username.setText(Content.userinfo.getNickName());
						
						
						// An empty picture URL skips the download, and the host image keeps
						// whatever setviews loaded from the cached path.
						if(!Content.userinfo.getProfilePicUrl().equals("")) {
							new Thread(){
								public void run() {
									try {
										
										// The old download is removed first, so the decode below
										// cannot pick up a stale image if this download fails
										// before writing.
										File ff = new File(path_sd+"/midea/test2.jpg");  
										if (ff.isFile() && ff.exists()) {
											ff.delete();
										}  
										
										downloadphoto(Content.userinfo.getProfilePicUrl(), path_sd+"/midea/", "test2.jpg");
										
										
										// The bitmap is decoded on this worker thread and only
										// handed to code 3. The view itself is touched on the main
										// thread.
										Bitmap bitmm = BitmapFactory.decodeFile(path_sd+"/midea/test2.jpg"); 
										
										Log.d("tag","bitmm="+bitmm.toString());
										UIHandler.obtainMessage(3, bitmm).sendToTarget();
									}catch(Exception ee) {
										ee.printStackTrace();
									}
																	
								};
							
							}.start();
							
						}
						break;
					case 3:
						//show and save the downloaded photo
						Bitmap bi22 = (Bitmap) msg.obj;
						// Shows the photo, then writes it again as test.jpg and records that path
						// under "<login>_photo". setviews reads that key on the next launch, so
						// the picture appears before any network call.
						mImageViewHost.setImageBitmap(bi22);
						
						try {
							 
							File ff = new File(path_sd+"/midea/test.jpg");  
							if (ff.isFile() && ff.exists()) {
								ff.delete();
							}  
							
							ImageUtils.saveImage(path_sd+"/midea/test.jpg", ImageUtils.bitmap2Bytes(bi22));
							
							// The login falls back to "0" when absent, so the key would then be
							// "0_photo".
							String username =SharedPreferencesTool.getStringBySharedPreferences(HomeActivity.this, "userLogin", "0");
							SharedPreferencesTool.saveStringBySharedPreferences(HomeActivity.this, username+"_photo", path_sd+"/midea/test.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}				
						break;
					case 4:	
						// Asks the SDK for the configured devices. Each result map is copied field
						// by field into an ApplianceInfo, and the finished list goes back to the
						// handler as code 1.
						MSmartSDK.getInstance().getDeviceManager()
						.getConfiguredDeviceList(new MSmartListListener() {
							@Override
							public void onComplete(List<Map<String, Object>> list) {
								Log.i("","");
								// Clearing first keeps each refresh from appending duplicates of
								// rows already shown.
								deviceInfo.clear();
								for(Map<String, Object> item : list){
									ApplianceInfo applianceInfo = new ApplianceInfo();
									applianceInfo.setName((String)item.get("deviceName"));	
									applianceInfo.setApplianceId((String)item.get("deviceID"));
									applianceInfo.setApplianceSN((String)item.get("SN"));
									applianceInfo.setApplianceType((String)item.get("deviceType"));
									applianceInfo.setOnlineStatus((Boolean)item.get("isOnline"));
									deviceInfo.add(applianceInfo);
								}
								UIHandler.obtainMessage(1,deviceInfo).sendToTarget();
							}

							@Override
							public void onError(final int errorCode,final String errorMsg) {
								Log.i("","");
								// Posts code 0, which matches no case here, so its only visible
								// effect is the loading dialog being hidden at the end of
								// dispatch. sessionInvalid is then given the code together with
								// the sign-in screen class.
								UIHandler.obtainMessage(0,StringUtils.errorCodeToString(errorCode)).sendToTarget();
								api.sessionInvalid(errorCode,HomeActivity.this,SignInActivity.class);
							}
						});
						break;
					
					case 5:
						//after ac api.QueryB5ForAc() 
						
						Content.acCmdB5 = (CmdB5) msg.obj;
						Intent control_intent = new Intent(HomeActivity.this,DeviceControlActivity.class);
						startActivity(control_intent);
						finish();
						
						break;
					
					case 7:
						//show function dialog!
						if(!isFinishing()){
							if(functionDialog != null){
								functionDialog.show();
							}
						}
						break;
					case -1:

						BaseMessage base = (BaseMessage) msg.obj;
						Toast.makeText(HomeActivity.this,base.toString(), Toast.LENGTH_LONG).show();
						
						// Any of these three codes sends the user back to sign-in after the toast.
						// Other codes only show the toast.
						if(base.getCode()==3106 || base.getCode()==3204 || base.getCode()==3205){
							Intent intent_signin=new Intent(HomeActivity.this,SignInActivity.class);
							startActivity(intent_signin);
							finish();
						}
						
						break;
					case -2:

						Toast.makeText(HomeActivity.this.getApplicationContext(), R.string.The_request_is_over_time_Please_Login, Toast.LENGTH_LONG).show();

						Intent intent_signin=new Intent(HomeActivity.this,SignInActivity.class);
						
						// CLEAR_TOP removes activities above an existing sign-in instance instead
						// of stacking a new copy on top.
						intent_signin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_signin);
						finish();

						break;
				}
				// Runs after every message, including unlisted codes such as 0, so each posted
				// result ends any loading spinner.
				hideMyLoad();
			}
		};
		setviews();

		
		String str_loading = getResources().getString(R.string.Loading);
		
		
		myDialog=createLoadingDialog(this, str_loading);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the refresh timer that onPause cancelled. It also resets the static appointment
		// fields, so values left by another screen do not carry back in.
		initContent();
		Content.on_appoint = null;
		Content.off_appoint = null;
		Content.on_week = "";
		Content.off_week = "";
	}

	@Override
	public void onPause() {
		super.onPause();
		// The refresh timer is restarted by initContent() on the next resume.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	//loading dialog
	private Dialog myDialog;

	private Timer timer;
	
	private void initContent(){
		Log.e("testLog", "initContent");
		// Nothing loads while Content.currUser is null: no timer starts and no photo request is
		// made.
		if(Content.currUser != null){	
			showMyLoad();
			
			Log.e("testLog", "getHomeList");
			
			//refresh the device list every 10 seconds
			if(timer != null)
				timer.cancel();
			timer = new Timer();
			   // With delay 0 and period 10000 ms, code 4 is posted at once and then at about 10
			   // s, 20 s, and so on, until onPause or the next initContent cancels it.
			   timer.schedule(new TimerTask() {
			                @Override
			                public void run() {
			                	UIHandler.obtainMessage(4,null).sendToTarget();
			                }
			            }, 0, 10000);
			
			showMyLoad();
			//get nickname photo
			UIHandler.obtainMessage(2,null).sendToTarget();
		}
		
		
	}

	
	/**
	 * 0x65 is 101, well away from UIHandler's small codes. It is handled only by loadingHandler.
	 */
	private final int GET_DEVICE_LIST=0x65;
	private Handler UIHandler,
		loadingHandler;

	private void setviews(){
		View v = LayoutInflater.from(this).inflate(R.layout.myfunctiondialog, null);
		// Built once and reused. Code 7 only shows it, so a previous mode choice stays highlighted
		// when it reopens.
		functionDialog = new Dialog(this, R.style.my_loading_dialog);
		// Touches outside the dialog do nothing, but Back can still close it because it is
		// cancelable.
		functionDialog.setCanceledOnTouchOutside(false);
		functionDialog.setCancelable(true);
		functionDialog.setContentView(v);

		funtion_iv_cool = (ImageView) v.findViewById(R.id.funtion_iv_cool);
		funtion_iv_heat = (ImageView) v.findViewById(R.id.funtion_iv_heat);
		funtion_iv_cool_heat = (ImageView) v.findViewById(R.id.funtion_iv_cool_heat);
		funtion_iv_cool_fan = (ImageView) v.findViewById(R.id.funtion_iv_cool_fan);

		RelativeLayout fuction_only_cool = (RelativeLayout) v.findViewById(R.id.fuction_only_cool);
		RelativeLayout fuction_only_heat = (RelativeLayout) v.findViewById(R.id.fuction_only_heat);
		RelativeLayout fuction_cool_heat = (RelativeLayout) v.findViewById(R.id.fuction_cool_heat);
		RelativeLayout fuction_cool_fan = (RelativeLayout) v.findViewById(R.id.fuction_cool_fan);
		fuction_cool_fan.setOnClickListener(this);
		fuction_only_cool.setOnClickListener(this);
		fuction_only_heat.setOnClickListener(this);
		fuction_cool_heat.setOnClickListener(this);

		fuction_bt_ok = (Button) v.findViewById(R.id.fuction_bt_ok);
		fuction_bt_ok.setOnClickListener(this);

		device_listview = (XListView)findViewById(R.id.device_listview);
		// Pull-to-refresh is on and load-more is off, since the whole list comes back in a single
		// request.
		device_listview.setPullRefreshEnable(true);
		device_listview.setPullLoadEnable(false);
		
		hda = new HomeDeviceAdatper(HomeActivity.this,deviceInfo);
		device_listview.setAdapter(hda);
		// onRefresh posts code 4 and then calls onLoad straight away, so the pull header closes
		// before the new list arrives. The loading dialog does not cover this path.
		device_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				UIHandler.obtainMessage(4,null).sendToTarget();
				onLoad();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
		device_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Types "0xA1" and "0xFD" go to the dehumidifier and humidifier queries, and any
				// other type is treated as an air conditioner. Offline devices only get a toast,
				// and a null type does nothing.
				Content.currDevice = (ApplianceInfo) parent.getItemAtPosition(position);
				if(Content.currDevice.getApplianceType()!=null){
					if(Content.currDevice.getApplianceType().equals("0xA1")){
						if(Content.currDevice.isOnlineStatus()){
							queryB5ForDehumi();
						}else {
							Toast.makeText(HomeActivity.this, R.string.Deviceisoffline, Toast.LENGTH_LONG).show();
						}
					}else if(Content.currDevice.getApplianceType().equals("0xFD")){
						if(Content.currDevice.isOnlineStatus()){
							queryB5ForHumi();
						}else {
							Toast.makeText(HomeActivity.this, R.string.Deviceisoffline, Toast.LENGTH_LONG).show();
						}
					}else{
						if(Content.currDevice.isOnlineStatus())
						queryDeviceInfo();
						else
							Toast.makeText(HomeActivity.this, R.string.Deviceisoffline, Toast.LENGTH_LONG).show();
					}
				}
			}});
		
		mImageViewHost = (ImageView) findViewById(R.id.Host);
		mImageViewHost.setOnClickListener(this);
		
		String username =SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0");
		String photo_path =SharedPreferencesTool.getStringBySharedPreferences(this, username+"_photo", "0");
	    // "0" is the default when no photo has been cached for this login, so both it and an empty
	    // string skip setting the image.
	    if(!photo_path.equals("") && !photo_path.equals("0")) {	    	
	    	Log.d("tag","---------------a----------");
	    	 Uri uri = Uri.parse(photo_path);
	    	 
	         mImageViewHost.setImageURI(uri);
	         Log.d("tag","---------------b----------");

	    }

		RelativeLayout layout_adddevice = (RelativeLayout) findViewById(R.id.layout_adddevice);
		layout_adddevice.setOnClickListener(this);
		
		
		
		tv_username = (TextView) findViewById(com.branoro.R.id.username);
		
		   // A stored display name wins. Otherwise the login is used, cut at the first "@", so a
		   // login of the form name@domain shows as "name", and a login with no "@" shows whole.
		   String mynamename = SharedPreferencesTool.get(HomeActivity.this, "username");
		
		   if(mynamename.equals("")) {
			   String login=SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0");
				String lgg = login;
				int index = lgg.indexOf("@");
				if(index >= 0)
					lgg = lgg.substring(0, index);
				mynamename = lgg;
		   }

		  tv_username.setText(mynamename);

	}

	
	@Override
	public void onClick(View v) {
		// One listener serves the title bar, the avatar, the add-device row and every control
		// inside the mode dialog, told apart by view id.
		switch(v.getId()){
		
		// Both title-bar buttons finish this screen, so returning to home rebuilds it through
		// onCreate.
		case R.id.layout_top_left:
			
			Intent intent=new Intent(HomeActivity.this, SignInActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.layout_top_right_icon:
			
			Intent setting=new Intent(HomeActivity.this, SettingActivity.class);
			startActivity(setting);
			finish();
			break;
		
		case R.id.Host:
			Intent aboutMe = new Intent(this,AboutMeActivity.class);
			startActivity(aboutMe);
			break;
		case R.id.fuction_only_cool:
			isfuntion_iv_cool = true;
			isfuntion_iv_heat = false;
			isfuntion_iv_cool_heat = false;
			isfuntion_iv_cool_fan = false;  
			updateFunctionDialog();
			break;
		case R.id.layout_adddevice:
			// The add-device screen is chosen by the app's display name: two specific names open
			// ConnectingDeviceActivity, and every other name opens the QR scanner.
			String appName = this.getResources().getString(com.branoro.R.string.app_name);
			if(appName.equals("Carrier Air Conditioner") || appName.equals("Surrey Smart")){
				Intent ScanQR = new Intent(this, ConnectingDeviceActivity.class);
				startActivity(ScanQR);
			}else{
				Intent ScanQR = new Intent(this, CaptureActivity.class);
				startActivity(ScanQR);
			}

			break;
		case R.id.fuction_cool_heat:
			isfuntion_iv_cool_heat = true;
			isfuntion_iv_cool = false;
			isfuntion_iv_heat = false;
			isfuntion_iv_cool_fan = false;   
			updateFunctionDialog();
			break;
		case R.id.fuction_cool_fan:
			isfuntion_iv_cool_heat = false;
			isfuntion_iv_cool = false;
			isfuntion_iv_heat = false;
			isfuntion_iv_cool_fan = true;  
			updateFunctionDialog();
			break;	
		case R.id.fuction_only_heat:
			isfuntion_iv_heat = true;
			isfuntion_iv_cool = false;
			isfuntion_iv_cool_heat = false;
			isfuntion_iv_cool_fan = false;   
			updateFunctionDialog();
			break;
		case R.id.fuction_bt_ok:

			// Maps the chosen mode to the integer passed to api.setFunctions. For example, cool
			// gives 0, cool-and-heat gives 1, heat gives 2 and cool-with-fan gives 3. With nothing
			// chosen, the user gets a toast and the dialog stays open.
			if (isfuntion_iv_cool || isfuntion_iv_heat || isfuntion_iv_cool_heat || isfuntion_iv_cool_fan) {
				int funkk=0;
				if(isfuntion_iv_cool)
					funkk = 0;
				else if(isfuntion_iv_heat)
					funkk = 2;
				else if(isfuntion_iv_cool_heat)
					funkk = 1;
				else if(isfuntion_iv_cool_fan)
					funkk = 3;

				// The resulting CmdB5 is stored globally and saved under "<applianceId>ac", the
				// same key queryDeviceInfo passes when asking for this device's state.
				Content.acCmdB5 = api.setFunctions(Content.currDevice, funkk,MSharePerference.getInstance(HomeActivity.this));
				MSharePerference.getInstance(getApplicationContext()).updateObject(Content.currDevice.getApplianceId() + "ac", Content.acCmdB5);
				functionDialog.dismiss();
				Intent control_intent = new Intent(HomeActivity.this,DeviceControlActivity.class);
				startActivity(control_intent);
				finish();
			} else {
				Toast.makeText(this, "Please choose the device type!", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * Makes the icon of the selected mode visible and hides the other three. With no flag set, the
	 * icons are left as they are.
	 */
	public void updateFunctionDialog(){
		if(isfuntion_iv_cool){
			funtion_iv_cool.setVisibility(View.VISIBLE);
			funtion_iv_heat.setVisibility(View.GONE);
			funtion_iv_cool_heat.setVisibility(View.GONE);
			funtion_iv_cool_fan.setVisibility(View.GONE);
		}else if(isfuntion_iv_heat){
			funtion_iv_cool.setVisibility(View.GONE);
			funtion_iv_heat.setVisibility(View.VISIBLE);
			funtion_iv_cool_heat.setVisibility(View.GONE);
			funtion_iv_cool_fan.setVisibility(View.GONE);
		}else if(isfuntion_iv_cool_heat){
			funtion_iv_cool.setVisibility(View.GONE);
			funtion_iv_heat.setVisibility(View.GONE);
			funtion_iv_cool_heat.setVisibility(View.VISIBLE);
			funtion_iv_cool_fan.setVisibility(View.GONE);
		}else if(isfuntion_iv_cool_fan){
			funtion_iv_cool.setVisibility(View.GONE);
			funtion_iv_heat.setVisibility(View.GONE);
			funtion_iv_cool_heat.setVisibility(View.GONE);
			funtion_iv_cool_fan.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Blocking network and file work. It must run off the main thread, as it does from code 2's
	 * worker thread. Any failure is thrown to the caller.
	 */
	public void downloadphoto(String urlString, String path, String filename) throws Exception {
		
					Log.d("tag","download...");
				    // 构造URL  
				    URL url = new URL(urlString);  
				    // 打开连接  
				    URLConnection con = url.openConnection();      
				    
				    //设置请求的等待时间  
				    con.setConnectTimeout(5000);  
				    // 输入流  
				    InputStream is = con.getInputStream();  
			        
				    // The target folder is created on first use, so saving into a fresh
				    // external-storage root does not fail for a missing directory.
				    File sf=new File(path);    
			        if(!sf.exists()){    
			        	sf.mkdirs();    
			        }		
			        
			        // The stream is decoded into a Bitmap and re-encoded through ImageUtils
			        // instead of copying the raw bytes.
			        Bitmap bbo = BitmapFactory.decodeStream(is);  
			        is.close();    
			        
			        ImageUtils.saveImage(path+filename, ImageUtils.bitmap2Bytes(bbo));
			        
				    Log.d("tag","ok");
		
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent(HomeActivity.this, SignInActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Collapses the pull header and footer and sets the refresh label to the literal text "now".
	 */
	private void onLoad() {
		device_listview.stopRefresh();
		device_listview.stopLoadMore();
		device_listview.setRefreshTime("now");
	}

	
	private void queryB5ForDehumi(){
		if(Content.currUser != null && Content.currDevice != null){
			showMyLoad();
			// Dehumidifier state is looked up under "<applianceId>dh". This screen is replaced
			// with DehumidifierActivity, which receives the AutoDehumi flag only when the
			// functions object is non-null.
			api.QueryB5ForDehumi(Content.currDevice.getApplianceId()+"dh",MSharePerference.getInstance(getApplicationContext()),new DeHumiB5ResponseHandler() {

				@Override
				public void getDeHumiFuncs(BaseMessage base, DeHumiFunctions funcs, String result) {
					hideMyLoad();
					Intent dehumidifierIntent=new Intent(HomeActivity.this,DehumidifierActivity.class);
					if(funcs!=null){
						dehumidifierIntent.putExtra("AutoDehumi", funcs.AutoDehumi);
					}
					startActivity(dehumidifierIntent);
					finish();
				}

				@Override
				public void mSmartError(final int code, String msg) {
					
					// Posts code 0, which only ends the loading dialog through the handler. The
					// code is then passed to sessionInvalid with the sign-in screen class.
					UIHandler.obtainMessage(0,StringUtils.errorCodeToString(code)).sendToTarget();
					api.sessionInvalid(code,HomeActivity.this,SignInActivity.class);
					
				}
			});
		}
	}
	private void queryB5ForHumi(){
		if(Content.currUser != null && Content.currDevice != null){
			showMyLoad();
			// Humidifier state uses the "<applianceId>hu" key. The returned functions are not read
			// here, and the callback only switches to HumidifierActivity.
			api.QueryB5ForHumi(Content.currDevice.getApplianceId()+"hu",MSharePerference.getInstance(getApplicationContext()),new HumiB5ResponseHandler() {
				@Override
				public void getHumiFuncs(BaseMessage basemsg, HumiFunctions arg1,
						String arg2) {
					hideMyLoad();
					Intent humidifierIntent=new Intent(HomeActivity.this,HumidifierActivity.class);
					startActivity(humidifierIntent);
					finish();
				}
				@Override
				public void mSmartError(final int code, String msg) {
					
					UIHandler.obtainMessage(0,StringUtils.errorCodeToString(code)).sendToTarget();
					api.sessionInvalid(code,HomeActivity.this,SignInActivity.class);
					}
			});
		}
		
	}
	private void queryDeviceInfo(){
		if(Content.currUser != null && Content.currDevice != null){
			showMyLoad();
				// Air-conditioner state uses the "<applianceId>ac" key. The reply decides whether
				// the control screen opens at once or the mode dialog is shown first.
				api.QueryB5ForAc(Content.currDevice.getApplianceId()+"ac",MSharePerference.getInstance(getApplicationContext()),new CommandC0Response() {
					@Override
					public void notifyData(DeviceBean bean) {
						
						if(bean != null){
							// A non-null bean is cast to CmdB5 and opens the control screen
							// through code 5. A null bean means no state came back, so code 7
							// shows the mode picker.
							UIHandler.obtainMessage(5,(CmdB5)bean).sendToTarget();
						}else {
							UIHandler.sendEmptyMessage(7);
						}
					}
					@Override
					public void notifyErrorData(BaseMessage msg, DeviceBean bean) {
						
						
					}

					@Override
					public void mSmartError(final int code, String msg) {
						
						UIHandler.obtainMessage(0,StringUtils.errorCodeToString(code)).sendToTarget();
						api.sessionInvalid(code,HomeActivity.this,SignInActivity.class);
					}
				});
		}
	}
	
	
	/**
	 * Safe to call before onCreate builds the dialog because of the null check. Several calls in a
	 * row just show the same dialog.
	 */
	public void showMyLoad()
	{
		if(myDialog!=null)
		{
			Log.e("testLog", "showLoad  myDialog-------");
			myDialog.show();
		}
	}
	
	public void hideMyLoad()
	{
		// Checks isShowing first, so the handler can call it after every message even when nothing
		// is showing.
		if(myDialog!=null&&myDialog.isShowing())
		{
			Log.e("testLog",  "dismiss  myDialog-------");
			myDialog.dismiss();
		}
	}
	@Override
	public Dialog createLoadingDialog(Context context, String msg) {
		  View v = LayoutInflater.from(context).inflate(R.layout.myloadingdialog, null);
          LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
          TextView tipTextView = (TextView)v.findViewById(R.id.loadingmsg);
 
          tipTextView.setText(msg);
         
          Dialog loadingDialog = new Dialog(context, R.style.my_loading_dialog);
          loadingDialog.setCanceledOnTouchOutside(false);
          // Neither Back nor an outside touch closes the loading dialog, so only hideMyLoad can
          // end it.
          loadingDialog.setCancelable(false);
          loadingDialog.setContentView(v);
          return loadingDialog;
	}
}
