/*
 * Holds no state. initialize() and release() each write only an info log, so they can be called in
 * any order and any number of times.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;

/**
 * The plugin manager entry. It is initialised on every login and released with the family push,
 * but no plugin manager implementation exists and its interface declares no call, so there is no
 * delegate to load: both only log, and login goes on.
 */
public class MSmartPluginManagerProxy implements MSmartPluginManager {

    public void initialize() {
        LogUtils.i(MSmartPluginManagerProxy.class.getSimpleName(), "no plugin manager implementation to load");
    }

    public void release() {
        LogUtils.i(MSmartPluginManagerProxy.class.getSimpleName(), "release");
    }
}
