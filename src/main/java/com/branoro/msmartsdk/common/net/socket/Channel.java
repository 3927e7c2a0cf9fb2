/*
 * Base for the socket channels: it stores host and port and leaves send and isOk to subclasses.
 * reinit chains uninit and init, so the subclass overrides of both run.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * A connection to one host and port. init and uninit return 0 on success; received data goes to
 * the receiver.
 */
public abstract class Channel {
	protected String mHost = "";
	protected int mPort;
	protected volatile IReceiver mReceiver;

	public int init(String host, int port) {
		mHost = host;
		mPort = port;
		return 0;
	}

	public int uninit() {
		return 0;
	}

	/** Closes and opens again with the last host and port. */
	public int reinit() {
		uninit();
		return init(mHost, mPort);
	}

	public abstract int send(byte[] data);

	public abstract boolean isOk();

	public boolean match(String host, int port) {
		// Checks mHost for null because init may store a null host; such a channel never matches.
		return mPort == port && mHost != null && mHost.equals(host);
	}

	public void setReceiver(IReceiver receiver) {
		mReceiver = receiver;
	}

	@Override
	public String toString() {
		return " host:" + mHost + " port:" + mPort;
	}
}
