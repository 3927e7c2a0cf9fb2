/*
 * Stand-in for the ZBar QR-scanner screen (camera and native decoder, which can't be had): it
 * shows the scan frame and takes the decoded text through handleDecode, where the camera would
 * hand it; in place of the camera, the user types the code's text into the edit field and OK hands
 * it on. A code that names a device hotspot goes on to WifiActivity with
 * Content.currDeviceScanResult set; any other code is refused with a message.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.ai.aircondition.activities.WifiActivity;
import com.branoro.ai.airconditon.adapter.MyWifiScanResult;
import com.branoro.aircondition.R;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.example.mideatest.network.Content;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr);
		ImageView back = (ImageView) findViewById(R.id.layout_top_left);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.layout_top_title)).setText(R.string.qr_code);
		final EditText code = (EditText) findViewById(R.id.edit_send);
		findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDecode(code.getText().toString());
			}
		});
	}

	/** The decoded text of a QR code. */
	public void handleDecode(String result) {
		MSmartDeviceManager deviceManager = MSmartSDK.getInstance().getDeviceManager();
		String ssid = result == null ? null : deviceManager.getSSIDFromQRCode(result.trim());
		if (ssid == null || !deviceManager.isDeviceAP(ssid)) {
			Toast.makeText(this, R.string.qr_code_is_illegal_, Toast.LENGTH_SHORT).show();
			return;
		}
		MyWifiScanResult scanResult = new MyWifiScanResult();
		scanResult.SSID = ssid;
		Content.currDeviceScanResult = scanResult;
		startActivity(new Intent(this, WifiActivity.class));
		finish();
	}
}
