/*
 * Names the stages of adding an already configured device to a user, each holding a label that
 * toString returns in place of the constant name.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

public enum AddUserConfiguredDeviceStep
{
    FIND_DEVICE_IN_ROUTER(""),
    WRITE_DEVICE_ID("\u5199\u5165\u8bbe\u5907ID"),
    GET_DEVICE_BIND_STATUS("\u67e5\u8be2\u8bbe\u5907\u7ed1\u5b9a\u72b6\u6001"),
    GET_AO_INFORMATION("\u83b7\u53d6A0\u4fe1\u606f"),
    BIND_DEVICE("\u7ed1\u5b9a\u8bbe\u5907"),
    GET_DEVICE_INFO("\u67e5\u8be2\u8bbe\u5907\u4fe1\u606f"),
    CHANNEL_IS_CREATE("\u5efa\u7acb\u8bbe\u5907\u94fe\u8def"),
    REMOVE_DEVICE_CHANNEL("\u5220\u9664\u8bbe\u5907\u94fe\u8def"),
    INSERT_SQLITE("\u6dfb\u52a0\u8bbe\u5907\u5230\u6570\u636e\u5e93");
    
    private String label;
    
    private AddUserConfiguredDeviceStep(String l)
    {
        label = l;
    }
    
    /**
     * Returns the label, not the constant name, so logging a step prints its label; name() still
     * gives the identifier.
     */
    @Override
    public String toString()
    {
        return label;
    }
}
