/*
 * Checks that preferences come back with the type of the supplied default, and that storing null
 * removes a value. It uses the application context that Robolectric provides.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

	/** The user id is stored as Long and read back with a (Long) cast; a null value clears a key. */
	@Test
	public void valuesComeBackTypedLikeTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing is stored yet, so the Long default itself comes back.
		assertEquals(-1L, SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));
		SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, (Object) Long.valueOf(1234567890123L));
		// The id is larger than an int can hold, so it survives only if it is stored and read as a
		// long.
		assertEquals(1234567890123L, ((Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L)).longValue());

		SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, "s1");
		assertEquals("s1", SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, ""));
		// After null is stored, the default "" comes back again, so the key was removed rather
		// than set to a null value.
		SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, null);
		assertEquals("", SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, ""));
	}
}
