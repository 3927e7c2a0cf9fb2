/*
 * Reads the user and family ids stored in shared preferences, looks up the matching records
 * through DBManager and turns them into JSON strings with Util. A family build reads devices by
 * family id, and other builds read them by user id. Missing records give "{}" or "[]" rather than
 * null.
 */
package com.branoro.msmartsdk.middleware.plugin;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The local data a plugin page asks for (user, devices, home), as JSON text for the JS bridge.
 */
public final class PluginUtil {

    private PluginUtil() {
    }

    /**
     * The preference is cast to Long, so it must have been stored as a Long;
     * DataUser.INVALID_USER_ID is used when none is stored.
     */
    private static Long getUserId() {
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
                Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
    }

    private static Long getFamilyId() {
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
                Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
    }

    /**
     * The logged-in user, "{}" when none is stored.
     */
    public static String getUserDB() {
        DataUser user = DBManager.getInstance().getUserDB().queryUserByUserId(getUserId());
        return user == null ? "{}" : new JSONObject(Util.convertDataUserToMap(user, false)).toString();
    }

    /**
     * The devices of the user (or of the current family in a family build).
     */
    public static String queryAllDevice() {
        // BuildConfig.isFamilyType is fixed at build time and picks which table is read.
        List<DataDevice> devices = BuildConfig.isFamilyType
                ? DBManager.getInstance().getDeviceDB().queryAllDevicesByFamilyId(getFamilyId())
                : DBManager.getInstance().getUserDeviceDB().queryAllDevicesByUeserId(getUserId());
        JSONArray array = new JSONArray();
        // A null list gives "[]".
        if (devices != null) {
            for (DataDevice device : devices) {
                array.put(new JSONObject(Util.convertDataDeviceToMap(device, true)));
            }
        }
        return array.toString();
    }

    /**
     * Returns exactly what queryAllDevice returns.
     */
    public static String queryAllDeviceNew() {
        return queryAllDevice();
    }

    /**
     * The current family, "{}" when there is none (always in a user build).
     */
    public static String getHomeDB() {
        // Looks up by the stored family id, or by DataFamily.INVALID_FAMILY_ID when none is
        // stored.
        DataFamily family = DBManager.getInstance().getFamilyDB().queryFamilyByFamilyId(getFamilyId());
        return family == null ? "{}" : new JSONObject(Util.convertDataFamilyToMap(family)).toString();
    }
}
