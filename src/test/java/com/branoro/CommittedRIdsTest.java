/*
 * Checks that each resource id in the app's R classes resolves, in the built resources, to the
 * name of its own field. All mismatches are collected before a single assertion, so one failure
 * lists every one of them.
 */
package com.branoro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource in res/ carries the id the committed R classes give it (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class CommittedRIdsTest {

	@Test
	public void resourcesInTheApkCarryTheCommittedIds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		List<String> wrong = new ArrayList<>();
		int checked = 0;
		for (Class<?> type : com.branoro.aircondition.R.class.getDeclaredClasses()) {
			// styleable holds attribute arrays and index positions, not resource ids, so its
			// fields are skipped.
			if (type.getSimpleName().equals("styleable")) continue;
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue; // not (yet) in res/
				}
				checked++;
				String expected = "com.branoro.aircondition:" + type.getSimpleName() + "/" + f.getName();
				if (!expected.equals(name)) wrong.add(expected + " is " + name);
			}
		}
		assertEquals(new ArrayList<String>(), wrong);
		assertEquals("Air Conditioner", context.getString(com.branoro.aircondition.R.string.app_name));
		// Guards against passing vacuously when no id resolved at all.
		assertEquals(true, checked > 0);
	}
}
