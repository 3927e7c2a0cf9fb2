/*
 * A reply payload of eleven string fields describing an app package, filled when parsed and
 * exposed only through read-only getters.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class AppInfoGetResult implements Serializable {
    private String appType;
    /**
     * Kept as a string even where the value looks numeric, as with versionCode and packageSize, so
     * callers must parse it; any key missing from the reply leaves its field null.
     */
    private String versionCode;
    private String versionName;
    private String des;
    private String url;
    private String packageSize;
    private String imposed;
    private String configPurge;
    private String uploadTime;
    private String appEnterprise;
    private String appModel;

    public String getAppType() {
        return appType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDes() {
        return des;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public String getImposed() {
        return imposed;
    }

    public String getConfigPurge() {
        return configPurge;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getAppEnterprise() {
        return appEnterprise;
    }

    public String getAppModel() {
        return appModel;
    }
}
