/*
 * Inflates the first device-control page and plays a grow-in animation on its four icons when the
 * view is created. The update method takes a device status but leaves the page unchanged.
 */
package com.branoro.ai.aircondition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.aircondition.R;
import com.example.mideaoem.data.DeviceStatus;

public class FragmentOfDeviceControl1 extends Fragment  {
	
	LinearLayout layout;
	private ImageView start,mode,fan,power;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (LinearLayout) inflater.inflate(
				R.layout.fragment_devicecontrol_1, container, false);

		start = (ImageView) layout.findViewById(R.id.home_start);
		mode = (ImageView) layout.findViewById(R.id.home_mode);
		fan = (ImageView) layout.findViewById(R.id.home_fan);
		power = (ImageView) layout.findViewById(R.id.home_power);
		
		// Scales from zero to full size on both axes about each icon's centre (0.5 of its own
		// width and height), so each icon grows outward from its middle.
		ScaleAnimation sa=new ScaleAnimation(0f,1f, 0f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		sa.setDuration(800);
		// Keeps the full-size final frame once the 800 ms run ends. One animation object is shared
		// by all four icons, so they start together.
		sa.setFillAfter(true);
		sa.setRepeatCount(0);
		start.startAnimation(sa);
		mode.startAnimation(sa);
		fan.startAnimation(sa);
		power.startAnimation(sa);
		return layout;
	}

	public void update(DeviceStatus deviceStatus) {
		
	}

}
