/*
 * Wraps a call to the static MSmartFamilyUserManagerImpl.initSNAndDeviceId with the given map, so
 * the call can be handed to a thread or executor as a Runnable.
 */
package com.branoro.msmartsdk.middleware.user.family;

import java.util.concurrent.ConcurrentHashMap;

final class MSmartFamilyUserManagerImpl$18 implements Runnable {
    final ConcurrentHashMap map;
    final MSmartFamilyUserManagerImpl manager;

    MSmartFamilyUserManagerImpl$18(MSmartFamilyUserManagerImpl manager, ConcurrentHashMap map) {
        this.manager = manager;
        this.map = map;
    }

    public final void run() {
        MSmartFamilyUserManagerImpl.initSNAndDeviceId(this.map);
    }
}
