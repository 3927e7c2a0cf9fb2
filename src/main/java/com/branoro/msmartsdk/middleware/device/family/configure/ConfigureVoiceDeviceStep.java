/*
 * Lists the steps of a voice-broadcast configuration flow, from enabling Wi-Fi and sending the
 * sound packet through the UDP reply, ID writing and channel creation to the database insert.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

public enum ConfigureVoiceDeviceStep {
    ENABLE_WIFI("打开WIFI"),
    VOICE_BROADCAST("声波数据包"),
    GET_UDP_RESPONSE("得到UDP的响应"),
    WRITE_DEVICE_ID("写入设备ID"),
    GET_AO_INFORMATION("获取A0信息"),
    CHANNEL_IS_CREATE("建立设备链路"),
    INSERT_SQLITE("添加设备到数据库"),
    REMOVE_DEVICE_CHANNEL("删除设备链路");

    private String label;

    ConfigureVoiceDeviceStep(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
