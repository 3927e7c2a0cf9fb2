/*
 * Lists the steps of configuring a new device in declared order, each with a Chinese display
 * label.
 */
package com.branoro.msmartsdk.middleware.device;

/**
 * 添加新设备的步骤
 */
public enum  ConfigureNewDeviceStep {

    ENABLE_WIFI("打开WIFI"),

    CONNECT_MIDEA_AP("连接Acme热点"),

    GET_BASE_INFORMATION("获取家电基本信息"),

    WRITE_WIFI_CONFIGURE("配置设备"),

    CONNECT_ROUTER_AP("连接路由器热点"),

    FIND_DEVICE_IN_ROUTER("在路由器内寻找家电"),

    CHANNEL_IS_CREATE("建立设备链路"),

    REMOVE_DEVICE_CHANNEL("删除设备链路"),

    INSERT_SQLITE("添加设备到数据库");


    private String displayName;

    ConfigureNewDeviceStep(String displayName) {
        this.displayName = displayName;
    }
    /**
     * Returns the label, so logs and concatenation show it; use name() for the identifier.
     */
    public final String toString(){
        return this.displayName;
    }
}
