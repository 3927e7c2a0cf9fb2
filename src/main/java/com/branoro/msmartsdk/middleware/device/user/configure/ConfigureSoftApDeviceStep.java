/*
 * Lists the fourteen stages of soft-AP device configuration, from ENABLE_WIFI to INSERT_SQLITE,
 * each with a label that toString returns. It holds all the manual-switch stages in the same
 * order, plus three stages before GET_BASE_INFORMATION and CONNECT_ROUTER_AP between
 * SWIFT_AP_TO_STA and FIND_DEVICE_IN_ROUTER.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

public enum ConfigureSoftApDeviceStep
{
    ENABLE_WIFI("\u6253\u5f00WIFI"),
    FIND_ROUTER_AP("\u5bfb\u627e\u8def\u7531\u5668\u70ed\u70b9"),
    CONNECT_MIDEA_AP("\u8fde\u63a5\u7f8e\u7684\u70ed\u70b9"),
    GET_BASE_INFORMATION("\u83b7\u53d6\u5bb6\u7535\u57fa\u672c\u4fe1\u606f"),
    WRITE_DEVICE_ID("\u5199\u5165\u8bbe\u5907ID"),
    GET_AO_INFORMATION("\u83b7\u53d6A0\u4fe1\u606f"),
    WRITE_WIFI_CONFIGURE("\u5199Wifi\u914d\u7f6e"),
    SWIFT_AP_TO_STA("AP\u5207\u6362\u5230STA"),
    CONNECT_ROUTER_AP("\u8fde\u63a5\u8def\u7531\u5668\u70ed\u70b9"),
    FIND_DEVICE_IN_ROUTER("\u5728\u8def\u7531\u5668\u5185\u5bfb\u627e\u5bb6\u7535"),
    CHANNEL_IS_CREATE("\u5efa\u7acb\u8bbe\u5907\u94fe\u8def"),
    REMOVE_DEVICE_CHANNEL("\u5220\u9664\u8bbe\u5907\u94fe\u8def"),
    ACTIVATE_DEVICE("\u6fc0\u6d3b\u8bbe\u5907"),
    INSERT_SQLITE("\u6dfb\u52a0\u8bbe\u5907\u5230\u6570\u636e\u5e93");
    
    private String label;
    
    private ConfigureSoftApDeviceStep(String l)
    {
        label = l;
    }
    
    /**
     * Returns the label, so string concatenation and logging show the label rather than the
     * constant name.
     */
    public String toString()
    {
        return label;
    }
}
