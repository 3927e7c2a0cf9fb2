/*
 * Persists capability caches in one private SharedPreferences file. Plain strings are stored as
 * they are. Objects are Java-serialized, Base64-encoded and stored as a string tagged with a
 * prefix, so get and getObject read the same entry and getObject can tell an object from plain
 * text. Every write commits synchronously, and one shared instance serves the whole app.
 */
package com.example.mideaoem.api.shareperference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.branoro.api.interfaces.SharePerferenceInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences store of the capability caches. Objects are kept as serialized text under the
 * same key, so get and getObject read one entry.
 */
public class MSharePerference implements SharePerferenceInterface {
	private static final String NAME = "mideaoem_cache";
	/**
	 * Marks serialized entries; getObject treats any value without it as holding no object.
	 */
	private static final String OBJECT_PREFIX = "obj:";
	private static MSharePerference instance;
	private final SharedPreferences preferences;

	private MSharePerference(Context context) {
		// The application context is taken so that the long-lived singleton keeps no reference to
		// the context passed in.
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance; later calls ignore
	 * their context argument.
	 */
	public static synchronized MSharePerference getInstance(Context context) {
		if (instance == null)
			instance = new MSharePerference(context);
		return instance;
	}

	@Override
	public String get(String key) {
		// A missing key gives ""; an object entry comes back as its prefixed Base64 text.
		return preferences.getString(key, "");
	}

	@Override
	public void update(String key, String value) {
		// commit() writes before returning, so a read right after sees the new value.
		preferences.edit().putString(key, value).commit();
	}

	@Override
	public Object getObject(String key) {
		String text = preferences.getString(key, null);
		// Absent keys and plain, unprefixed strings both give null.
		if (text == null || !text.startsWith(OBJECT_PREFIX))
			return null;
		try {
			byte[] bytes = Base64.decode(text.substring(OBJECT_PREFIX.length()), Base64.NO_WRAP);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void updateObject(String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			update(key, OBJECT_PREFIX + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			// An object that can't be serialized throws here, and the key keeps its old value
			// because update is never reached.
			throw new IllegalArgumentException("not serializable: " + key, e);
		}
	}

	@Override
	public void delete(String key) {
		preferences.edit().remove(key).commit();
	}
}
