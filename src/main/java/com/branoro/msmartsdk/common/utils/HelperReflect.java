/*
 * Creates an object from a fully qualified class name through its no-argument constructor and
 * turns every failure into a logged null.
 */
package com.branoro.msmartsdk.common.utils;

/**
 * Creates objects by class name (the proxies load the user or family implementation this way).
 */
public final class HelperReflect {

	private HelperReflect() {
	}

	/** A new instance from the class's no-argument constructor, or null when that fails. */
	public static Object getObject(String className) {
		try {
			// Needs a no-argument constructor this class can access. A missing class, a private
			// constructor or a constructor that throws all give null, so callers must check for
			// null.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LogUtils.e("HelperReflect", "create " + className + " failed : " + e);
			return null;
		}
	}
}
