/*
 * Reuses TimerActivity with only its two hooks changed: false selects the off layout, title and
 * switcher value, and Content.off_appoint is the appointment edited and saved.
 */
package com.branoro.ai.aircondition.activities;

import com.example.mideaoem.model.DeviceAppoint;
import com.example.mideatest.network.Content;

/** Sets the off timer, as TimerActivity sets the on timer. */
public class TimerOffActivity extends TimerActivity {
	@Override
	protected boolean isOnTimer() {
		return false;
	}

	@Override
	protected DeviceAppoint currentAppoint() {
		return Content.off_appoint;
	}
}
