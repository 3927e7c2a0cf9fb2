/*
 * Enumerates the five stages of moving a device from its hotspot onto the router, each with a
 * Chinese label from toString; it ends at SWIFT_AP_TO_STA and has no channel or database stage.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 配置设备到路由器的步骤 (steps of configuring a device onto the router through its hotspot, in the order they run)
 */
public enum ConfigureDeviceStep {

    GET_BASE_INFORMATION("获取家电基本信息"),

    WRITE_DEVICE_ID("写入设备ID"),

    GET_AO_INFORMATION("获取A0信息"),

    WRITE_WIFI_CONFIGURE("写Wifi配置"),

    SWIFT_AP_TO_STA("AP切换到STA");


    private String displayName;

    ConfigureDeviceStep(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The label; name() still gives the constant name.
     */
    public final String toString() {
        return this.displayName;
    }
}
