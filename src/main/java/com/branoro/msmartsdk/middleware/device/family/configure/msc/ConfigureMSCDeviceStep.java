/*
 * Enumerates the seven multicast configuration stages, each with a Chinese label from toString;
 * they are AddMSCDeviceStep without its ENABLE_WIFI and CONNECT_ROUTER_AP stages.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 组播配置设备的步骤 (steps of configuring a device by multicast, in the order they run)
 */
public enum ConfigureMSCDeviceStep {

    MSC_MULTI_BROADCAST("组播数据包"),

    GET_UDP_RESPONSE("得到UDP的响应"),

    WRITE_DEVICE_ID("写入设备ID"),

    GET_AO_INFORMATION("获取A0信息"),

    CHANNEL_IS_CREATE("建立设备链路"),

    REMOVE_DEVICE_CHANNEL("删除设备链路"),

    INSERT_SQLITE("添加设备到数据库");


    private String displayName;

    ConfigureMSCDeviceStep(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The label; name() still gives the constant name.
     */
    public final String toString() {
        return this.displayName;
    }
}
