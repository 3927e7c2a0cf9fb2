/*
 * One callback that takes a path string and returns nothing.
 */
package com.branoro.msmartsdk.openapi.plugin;

/**
 * Asked by a plugin page to open another plugin page.
 */
public interface MSmartJumpOtherPluginListener {

    void JumpOtherPlugin(String path);
}
