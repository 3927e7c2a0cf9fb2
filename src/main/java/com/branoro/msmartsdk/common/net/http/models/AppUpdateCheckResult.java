/*
 * A reply payload listing pairs of appType and versionCode strings; the list is null, not empty,
 * when the reply has no list key.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class AppUpdateCheckResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container implements Serializable {
        private String appType;
        private String versionCode;

        public String getAppType() {
            return appType;
        }

        public String getVersionCode() {
            return versionCode;
        }
    }
}
