/*
 * Adds a reader thread on top of Channel's host and port bookkeeping.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * A blocking channel. init starts a reader thread that calls receive while the channel is usable.
 * It waits for the connection that the subclass's init is still making (up to CONNECT_WAIT), and
 * ends when the channel closes or a newer init replaces it.
 */
public abstract class ChannelBio extends Channel {
	private static final int READ_TIMEOUT = 15000;
	private static final long CONNECT_WAIT = 20000;
	private volatile Thread reader;

	/** Reads once and hands every whole frame to the receiver. */
	public abstract int receive(int timeout);

	@Override
	public int init(String host, int port) {
		super.init(host, port);
		final long deadline = System.currentTimeMillis() + CONNECT_WAIT;
		Thread thread = new Thread("ChannelBio " + host + ":" + port) {
			@Override
			public void run() {
				boolean connected = false;
				// Each init replaces reader, so a thread from an earlier init exits once its
				// pending receive or sleep returns.
				while (reader == this) {
					if (isOk()) {
						connected = true;
						receive(READ_TIMEOUT);
					} else if (connected || System.currentTimeMillis() > deadline) {
						break;
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		};
		thread.setDaemon(true);
		reader = thread;
		thread.start();
		return 0;
	}
}
