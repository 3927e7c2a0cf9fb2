/*
 * Enumerates the seven stages of identifying a device on the router, each with a Chinese label
 * from toString; it is AddConfiguredDeviceStep with MSC_IDENTIFICATION added after
 * WRITE_DEVICE_ID.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 识别设备的步骤 (steps of identifying a device on the router, in the order they run)
 */
public enum IdentifyStep {

    FIND_DEVICE_IN_ROUTER("在路由器内寻找家电"),

    WRITE_DEVICE_ID("写入设备ID"),

    MSC_IDENTIFICATION("识别设备"),

    GET_AO_INFORMATION("获取A0信息"),

    CHANNEL_IS_CREATE("建立设备链路"),

    REMOVE_DEVICE_CHANNEL("删除设备链路"),

    INSERT_SQLITE("添加设备到数据库");


    private String displayName;

    IdentifyStep(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The label; name() still gives the constant name.
     */
    public final String toString() {
        return this.displayName;
    }
}
