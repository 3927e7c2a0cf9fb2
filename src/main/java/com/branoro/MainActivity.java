/*
 * Loads the main layout and keeps the SDK's transport manager from creation; its click handler
 * builds an AirBean for command byte 0x40 and switches that bean's power flag on.
 */
package com.branoro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.branoro.bean.AirBean;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

public class MainActivity extends Activity {

	
	MSmartTransportManager mSmartTransportManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSmartTransportManager = MSmartSDK.getInstance().getTransportManager();
	}

	
	/**
	 * Public with a single View argument, so a layout can bind it as a click handler.
	 */
	public void test(View v) {
		test02();
	}
	
	
	private void test02(){
		
		AirBean bean = new AirBean((byte)0x40);
		bean.cmd40.switchBean.powerStatus = true;
	}
}
