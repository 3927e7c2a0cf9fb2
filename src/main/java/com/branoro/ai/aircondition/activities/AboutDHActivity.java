/*
 * Lets the user rename or unbind the device held in Content.currDevice. Both actions call the SDK
 * device manager after showLoad. Their callbacks post to mHandler, which hides the loader and
 * reports the result on the thread that created the activity. The delete confirmation dialog's
 * buttons reuse this activity's onClick, so the confirm and cancel cases close the dialog field
 * that was set when the dialog opened.
 */
package com.branoro.ai.aircondition.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideatest.network.Content;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

public class AboutDHActivity extends BaseActivity {

	private EditText about_dh_name;
	private TextView about_dh_SN;
	private AlertDialog dialog;
	
	/**
	 * Message codes: 0 shows msg.obj as a toast, 1 stores the new name on the current device, and
	 * 99 reports the unbind and returns to HomeActivity. hideLoad runs first for every code.
	 */
	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoad();
			int index=msg.what;
			if(index==0){
				Toast.makeText(getBaseContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			}else if(index==1){
				Content.currDevice.setName((String)msg.obj);
				Toast.makeText(getBaseContext(), "Update Success", Toast.LENGTH_SHORT).show();
			}else if(index == 2){
				String hour = getResources().getString(R.string.hours);
				String  timer = (String) msg.obj;
			}else if(msg.what == 99){
				// 99: device deleted
				Toast.makeText(AboutDHActivity.this, R.string.DeleteSuccessfully, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(AboutDHActivity.this,HomeActivity.class);
				intent.putExtra("index_page", "0");
				
				// CLEAR_TOP removes the screens above an existing HomeActivity in the task, so
				// Back cannot return to this screen for the removed device.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				AboutDHActivity.this.finish();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_dh);
		
		initTitle(R.string.about);
		initTopLeft(true, R.drawable.icon_back);
		initTopRight(true, 1, R.string.save);
		about_dh_name = (EditText) findViewById(R.id.about_dh_name);
		about_dh_SN = (TextView) findViewById(R.id.about_dh_SN);
		
		about_dh_name.setText(Content.currDevice.getName());
		about_dh_SN.setText(Content.currDevice.getApplianceSN());
		
		View rl = findViewById(R.id.include_actionbar);
		rl.setBackgroundColor(getResources().getColor(R.color.more_bar));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_top_left:
			finish();
			break;
		case R.id.layout_top_right_text:
			// Checks run in order: the name must be non-empty, then at most 16 characters, then a
			// current device and user must exist. A failing name shows a toast, and missing state
			// returns silently.
			final String newDevName = about_dh_name.getText().toString();
			if(TextUtils.isEmpty(newDevName)){
				Toast.makeText(this, R.string.Pleaseinputfullname, Toast.LENGTH_LONG).show();
				return;
			}
			if(newDevName.length()>16){
				Toast.makeText(this,R.string.Devicenamecantexceed16characters, Toast.LENGTH_LONG).show();
				return;
			}
			if(Content.currDevice == null || Content.currUser ==null){
				return;
			}
			updateDevName(newDevName);
			break;
			
		case R.id.deletedh:
			// The dialog's two buttons send their clicks back to this method, where the
			// Sure_to_delete and Cancel cases below handle them.
			View view = View.inflate(this, R.layout.dialog_delete, null);
			dialog = new AlertDialog.Builder(this).setView(view).create();
			dialog.show();
			TextView tv_Sure_to_delete = (TextView)view.findViewById(R.id.Sure_to_delete);
			
			tv_Sure_to_delete.setOnClickListener(this);
			TextView tv_Cancel = (TextView)view.findViewById(R.id.Cancel);
			tv_Cancel.setOnClickListener(this);
			break;
		case R.id.Sure_to_delete:
			if(Content.currUser!=null && Content.currDevice!=null){
				showLoad();
				MSmartSDK.getInstance().getDeviceManager().unbindUserDevice(Content.currDevice.getApplianceId(), new MSmartListener() {
					
					@Override
					public void onError(int errorCode, String errorMsg) {
						String errorstr = getResources().getString(R.string.itisnothaveDevicestodelete);
						mHandler.obtainMessage(0, errorstr).sendToTarget();
						// These three codes lead to HomeActivity here, while the same codes during
						// a rename open SignInActivity.
						if(errorCode == 3106||errorCode == 3204||errorCode == 3205){
							Intent intent_signin = new Intent(AboutDHActivity.this,HomeActivity.class);
							startActivity(intent_signin);
							finish();
							return;
						}
					}
					
					@Override
					public void onComplete() {
						mHandler.sendEmptyMessage(99);
					}
				});
				// The dialog closes right after the request is sent, and the outcome arrives later
				// through mHandler.
				dialog.cancel();
			}else{
				dialog.cancel();
			}
			break;
		case R.id.Cancel:
			dialog.cancel();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the new name with an empty third argument. On success, the handler copies
	 * applianceName onto Content.currDevice so that other screens reading it see the change.
	 */
	private void updateDevName(final String applianceName) {
		showLoad();
		MSmartSDK.getInstance().getDeviceManager().modifyDeviceInfo(Content.currDevice.getApplianceId(), applianceName,"", new MSmartListener() {
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				mHandler.obtainMessage(0, StringUtils.errorCodeToString(errorCode)).sendToTarget();
				if(errorCode == 3106||errorCode == 3204||errorCode == 3205){
					Intent intent_signin = new Intent(AboutDHActivity.this, SignInActivity.class);
					startActivity(intent_signin);
					finish();
					return;
				}
			}
			
			@Override
			public void onComplete() {
				mHandler.obtainMessage(1, applianceName).sendToTarget();
			}
		});
	}

}
