/*
 * Implementers put their start-up work in initialize, which takes no arguments and returns
 * nothing.
 */
package com.branoro.msmartsdk.common.interfaces;

/** A part the SDK starts after creating it. */
public interface IInitialize {
	void initialize();
}
