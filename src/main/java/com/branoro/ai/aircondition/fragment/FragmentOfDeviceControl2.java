/*
 * Inflates the second device-control page and keeps references to its four icons. The update
 * method then redraws only the eco icon from a device status, so update must run after
 * onCreateView has set the fields.
 */
package com.branoro.ai.aircondition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.aircondition.R;
import com.example.mideaoem.data.DeviceStatus;

public class FragmentOfDeviceControl2 extends Fragment {
	
	private ImageView home_updown,home_leftright,home_eco,home_fahrenheit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.fragment_devicecontrol_2, container, false);
		home_updown = (ImageView) layout.findViewById(R.id.home_updown);
		home_leftright = (ImageView) layout.findViewById(R.id.home_leftright);
		home_eco = (ImageView) layout.findViewById(R.id.home_eco);
		home_fahrenheit = (ImageView) layout.findViewById(R.id.home_fahrenheit);
		return layout;
	}

	public void update(DeviceStatus deviceStatus) {
		
		// Only an eco value of exactly 1 shows the active eco image. Any other value, such as 0 or
		// 2, shows the other image.
		if(1==deviceStatus.eco){
			home_eco.setImageResource(R.drawable.funci_eco);
		}else{
			home_eco.setImageResource(R.drawable.eco_down);
		}
		
	}

}
