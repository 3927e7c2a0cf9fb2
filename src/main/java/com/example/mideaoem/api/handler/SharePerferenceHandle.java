/*
 * String and object store passed to the capability calls; after delete, both getters report the
 * key absent.
 */
package com.example.mideaoem.api.handler;

/**
 * Key-value store. get returns "" when the key is absent, getObject null; both read the same entry.
 */
public interface SharePerferenceHandle {
	String get(String key);

	void update(String key, String value);

	Object getObject(String key);

	void updateObject(String key, Object object);

	void delete(String key);
}
