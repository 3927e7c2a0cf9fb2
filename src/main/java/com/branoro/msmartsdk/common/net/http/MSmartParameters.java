/*
 * Collects the string fields of one request under a command name and, when read through getParams
 * or getParamsForAppToBase, adds a "sign" entry hashed from the command, the fields and the SDK
 * app key. Signing rewrites the same map in place, so fields must be put before the params are
 * read; reading again after more puts recomputes the sign.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class MSmartParameters {
    private String command;
    private Map<String, String> params = new HashMap<String, String>();

    public MSmartParameters(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Returns the same live map; if getParams ran earlier it still holds that earlier "sign"
     * entry.
     */
    public Map<String, String> getParamsWithoutSign() {
        return params;
    }

    public Map<String, String> getParams() {
        generateSign(null);
        return params;
    }

    /**
     * Session fields parsed from sessionData feed the hash but are not added to the returned map,
     * so the receiver must hold the same session data to check the sign.
     */
    public Map<String, String> getParamsForAppToBase(String sessionData) {
        generateSign(sessionData);
        return params;
    }

    /**
     * Keeps the caller's map itself, so later puts and signing write into that map.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public void remove(String key) {
        if (params.containsKey(key)) {
            params.remove(key);
            params.remove(params.get(key));
        }
    }

    public Set<String> keySet() {
        return params.keySet();
    }

    public boolean containsKey(String key) {
        return params.containsKey(key);
    }

    public boolean containsValue(String value) {
        return params.containsValue(value);
    }

    public int size() {
        return params.size();
    }

    // Signs command + sorted key=value pairs + app key with SHA-256 and stores it as "sign"
    private void generateSign(String sessionData) {
        // Command, pairs and app key are joined with no separator between them: command "c", pairs
        // {b=2, a=1} and app key "K" give "ca=1&b=2K".
        StringBuilder sb = new StringBuilder(command);

        boolean isFirst = true;
        Object[] keys = null;
        Map<String, Object> map = new HashMap<String, Object>();
        // If parsing throws, map keeps the empty map created above and the sign covers params
        // alone.
        if (!TextUtils.isEmpty(sessionData)) {
            try {
                map = Util.jsonToMap(sessionData);
            } catch (JSONException e) {
                LogUtils.e("MSmartParameters", "generateSign failed : " + e.getMessage());
            }
        }
        // Dropping the old sign first keeps a previous signature out of the new hash.
        params.remove("sign");
        // Copied after the session fields, so a key present in both is signed with the request
        // value.
        map.putAll(params);
        keys = map.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            String value = String.valueOf(map.get(key));
            if (!TextUtils.isEmpty(value)) {
                sb.append(key + "=" + value);
            }
        }
        String appKey = MSmartSDK.getInstance().getAppKey();
        sb.append(appKey);
        String beforeEncode = sb.toString();
        LogUtils.i("begin generateSign");
        String afterEncode = Util.encodeSHA256(beforeEncode);
        LogUtils.i("end generateSign :: " + afterEncode);

        params.put("sign", afterEncode);
    }
}
