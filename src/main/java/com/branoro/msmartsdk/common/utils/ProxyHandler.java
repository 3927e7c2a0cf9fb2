/*
 * Wraps one object in a java.lang.reflect.Proxy that implements every interface of the object's
 * class chain and passes each call to the object through reflection.
 */
package com.branoro.msmartsdk.common.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Dynamic proxy over one object: implements the interfaces of the object's class and its superclasses
 * and forwards every call to it; what the object throws reaches the caller unchanged.
 */
public class ProxyHandler implements InvocationHandler {
	/**
	 * Set by bind, so one handler serves one target; binding again would send earlier proxies'
	 * calls to the new target.
	 */
	private Object target;

	/** The proxy, or null for a null target. */
	public Object bind(Object target) {
		if (target == null) {
			return null;
		}
		this.target = target;
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		// getInterfaces lists only the interfaces a class declares itself, so the loop climbs the
		// superclasses. The set drops repeats, which newProxyInstance would reject.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			interfaces.addAll(Arrays.asList(c.getInterfaces()));
		}
		// Uses the target's class loader, which must be able to see all the collected interfaces.
		// A class with no interfaces gives a proxy that still forwards equals, hashCode and
		// toString.
		return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			// equals, hashCode and toString on the proxy also reach the target here.
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the target's own exception.
			throw e.getCause();
		}
	}
}
