/*
 * Each send names the address, port and timeout itself, so one manager can reach any device. Reset
 * and release come from IReset and IRelease.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Sends one message to a device over TCP and hands back its reply.
 */
public interface ITcpManager extends IReset, IRelease {
	void send(String ip, int port, int timeout, DataMessageAppliances request, RequestCallback<Bundle> callback);
}
