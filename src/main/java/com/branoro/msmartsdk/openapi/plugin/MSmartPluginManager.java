package com.branoro.msmartsdk.openapi.plugin;

/**
 * Plugin (web card) manager. No call of it is made beyond its proxy's initialize and release,
 * and no implementation exists, so it declares nothing.
 */
public interface MSmartPluginManager {
}
