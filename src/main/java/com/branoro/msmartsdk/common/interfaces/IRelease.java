/*
 * Implementers put their teardown in release, which takes no arguments and reports nothing back.
 */
package com.branoro.msmartsdk.common.interfaces;

/** A part that frees its resources (listeners, threads, sockets) when the SDK lets it go. */
public interface IRelease {
	void release();
}
