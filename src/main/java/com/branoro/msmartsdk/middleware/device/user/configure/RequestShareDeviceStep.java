/*
 * Lists the three steps of requesting a shared device in declaration order; toString returns each
 * step's display label.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

/**
 * 请求分享设备步骤
 * 
 */
public enum RequestShareDeviceStep {
	FIND_DEVICE_IN_ROUTER("寻找家电"),
	GET_DEVICE_BIND_INFO("获取设备绑定信息"),
	REQUEST_SHARE_DEVICE("请求家电分享");

	private String label;

	private RequestShareDeviceStep(String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return label;
	}
}
