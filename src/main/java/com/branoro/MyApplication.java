package com.branoro;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.example.mideaoem.api.XPGApplianceApi;
import com.example.mideaoem.api.security.SecurityBuilder;

public class MyApplication  extends Application {
	
	
	public static final String APPKEY = "YOUR_APP_KEY";
	
	public static final String SRC = "17";
	public static final String APPID = "YOUR_APP_ID";
	
	/** Every screen made since start; the base activities add themselves. */
	public static List<Activity> activityList = new ArrayList<Activity>();
	/** The app's API layer, read by the base activities. */
	public static XPGApplianceApi api;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initSlk();
		api = XPGApplianceApi.getInstance(SecurityBuilder.getInstance());
	}
	
	
	/**
	 * Called once from onCreate, so SDK calls made later in the process find it initialised.
	 */
	public void initSlk(){
		MSmartSDK.getInstance().initSDKWithAppID(
				getApplicationContext(), APPID, APPKEY, SRC);
	}
	
	/** Finishes every listed screen (SignIn's double Back). */
	public static void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

}
