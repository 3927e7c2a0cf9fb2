package com.branoro;

import android.app.Application;

import com.branoro.msmartsdk.openapi.MSmartSDK;

public class MyApplication  extends Application {
	
	
	public static final String APPKEY = "YOUR_APP_KEY";
	
	public static final String SRC = "17";
	public static final String APPID = "YOUR_APP_ID";
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		initSlk();
	}
	
	
	/**
	 * Called once from onCreate, so SDK calls made later in the process find it initialised.
	 */
	public void initSlk(){
		MSmartSDK.getInstance().initSDKWithAppID(
				getApplicationContext(), APPID, APPKEY, SRC);
	}
	
	

}
