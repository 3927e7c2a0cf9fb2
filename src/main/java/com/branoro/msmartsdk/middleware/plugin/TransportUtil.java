/*
 * A static, thread-safe map from device id to MyCardFragment links cards to the calls that reach
 * them. insertMap and removeMap register and drop a card, and updateMapDeviceId moves one to a new
 * id. refreshFragment and handlePro2BasePush look a card up; for an unmapped id they do nothing
 * beyond an optional log line.
 */
package com.branoro.msmartsdk.middleware.plugin;

import com.branoro.msmartsdk.common.utils.LogUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the card fragment shown for each device id, so that device id changes, refreshes and
 * pushes for a device reach its card.
 */
public class TransportUtil {

    private static final String TAG = "TransportUtil";

    private static final Map<String, MyCardFragment> fragments = new ConcurrentHashMap<String, MyCardFragment>();

    public static void insertMap(String deviceId, MyCardFragment fragment, boolean retainMapping) {
        if (deviceId == null || fragment == null) {
            return;
        }
        // One card per device id; a second insert for the same id replaces the first.
        fragments.put(deviceId, fragment);
    }

    /**
     * A card that retains its mapping stays reachable after its view is gone.
     */
    public static void removeMap(String deviceId, boolean retainMapping) {
        if (deviceId == null || retainMapping) {
            return;
        }
        fragments.remove(deviceId);
    }

    public static void refreshFragment(String deviceId) {
        MyCardFragment fragment = deviceId == null ? null : fragments.get(deviceId);
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    public static void updateMapDeviceId(String newDeviceId, String oldDeviceId) {
        if (newDeviceId == null || oldDeviceId == null) {
            return;
        }
        // Moves the entry only when the old id was mapped; a card already under the new id is
        // replaced.
        MyCardFragment fragment = fragments.remove(oldDeviceId);
        if (fragment != null) {
            fragment.updateDeviceId(newDeviceId);
            fragments.put(newDeviceId, fragment);
        }
    }

    /**
     * Hands a "pro to base" push to the card of its device (key "applianceId").
     */
    public static void handlePro2BasePush(Map<String, Object> pushResponse) {
        if (pushResponse == null) {
            return;
        }
        Object deviceId = pushResponse.get("applianceId");
        // toString lets a numeric applianceId, such as the Long 123, match the key "123".
        MyCardFragment fragment = deviceId == null ? null : fragments.get(deviceId.toString());
        if (fragment == null) {
            LogUtils.d(TAG, "no card for push : " + pushResponse);
            return;
        }
        // The whole push map reaches the card as JSON text.
        fragment.callData(MyCardFragment.TO_RECIEVE_APNS, new JSONObject(pushResponse).toString(), 0);
    }
}
