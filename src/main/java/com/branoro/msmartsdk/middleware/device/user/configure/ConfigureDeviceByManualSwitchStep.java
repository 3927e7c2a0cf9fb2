/*
 * Names the stages of the manual-switch configuration flow, in declaration order, each with a
 * label that toString returns. Unlike the soft-AP stages it starts at GET_BASE_INFORMATION and has
 * no Wi-Fi or hotspot connection stages.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

/**
 * 配置步骤
 */
public enum ConfigureDeviceByManualSwitchStep
{
    GET_BASE_INFORMATION("\u83b7\u53d6\u5bb6\u7535\u57fa\u672c\u4fe1\u606f"),
    WRITE_DEVICE_ID("\u5199\u5165\u8bbe\u5907ID"),
    GET_AO_INFORMATION("\u83b7\u53d6A0\u4fe1\u606f"),
    WRITE_WIFI_CONFIGURE("\u5199Wifi\u914d\u7f6e"),
    SWIFT_AP_TO_STA("AP\u5207\u6362\u5230STA"),
    FIND_DEVICE_IN_ROUTER("\u5728\u8def\u7531\u5668\u5185\u5bfb\u627e\u5bb6\u7535"),
    CHANNEL_IS_CREATE("\u5efa\u7acb\u8bbe\u5907\u94fe\u8def"),
    REMOVE_DEVICE_CHANNEL("\u5220\u9664\u8bbe\u5907\u94fe\u8def"),
    ACTIVATE_DEVICE("\u6fc0\u6d3b\u8bbe\u5907"),
    INSERT_SQLITE("\u6dfb\u52a0\u8bbe\u5907\u5230\u6570\u636e\u5e93");
    
    private String label;
    
    private ConfigureDeviceByManualSwitchStep(String l)
    {
        label = l;
    }
    
    /**
     * Logging a step prints this label rather than the constant name; use name() for the
     * identifier.
     */
    @Override
    public String toString()
    {
        return label;
    }
}
