/*
 * Checks ProxyHandler.bind on an object that HelperReflect.getObject creates from a class name.
 * The proxy must implement every interface of the target, including those only its superclass
 * declares, and must pass the target's exceptions through as thrown.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.common.exception.MSmartError;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyHandlerTest {

	static class Base implements Runnable {
		@Override
		public void run() {
			// MSmartError leaves run without a throws clause, so it is unchecked; the proxy must
			// rethrow it as it is, not wrapped.
			throw new MSmartError(4063);
		}
	}

	/**
	 * Public and static so that reflection can create it by name without an outer instance.
	 */
	public static class Target extends Base implements Supplier<String> {
		@Override
		public String get() {
			return "ok";
		}
	}

	/** The manager proxies: loaded by name, every interface (also the superclass's) forwarded, errors unchanged. */
	@Test
	public void proxyForwardsCallsAndTheTargetsOwnErrors() {
		Object proxy = new ProxyHandler().bind(HelperReflect.getObject(Target.class.getName()));
		// This cast works because the proxy implements Target's own interface; the Runnable cast
		// below needs the superclass's interface too.
		assertEquals("ok", ((Supplier<?>) proxy).get());
		try {
			((Runnable) proxy).run();
			fail();
		} catch (MSmartError e) {
			assertEquals(4063, e.getErrorCode());
		}
		// An unknown class name ends with bind returning null.
		assertNull(new ProxyHandler().bind(HelperReflect.getObject("com.branoro.NoSuchManagerImpl")));
	}
}
