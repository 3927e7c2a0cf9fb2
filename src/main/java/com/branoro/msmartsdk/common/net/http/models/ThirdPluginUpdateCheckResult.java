/*
 * Holds the answer to a plugin update check as a list of Container entries, one per plugin. Every
 * value, including versionCode, packageSize, imposed and configPurge, is a raw string, so
 * comparing versions or reading flags is left to the caller. getList returns the field itself,
 * which may be null.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class ThirdPluginUpdateCheckResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing result, and
     * serializing a Container also serializes that outer object.
     */
    public class Container implements Serializable {
        private String identifier;
        private String versionCode;
        private String desc;
        private String packageSize;
        private String url;
        private String imposed;
        private String configPurge;
        private String widgetName;

        public String getIdentifier() {
            return identifier;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getDesc() {
            return desc;
        }

        public String getPackageSize() {
            return packageSize;
        }

        public String getUrl() {
            return url;
        }

        public String getImposed() {
            return imposed;
        }

        public String getConfigPurge() {
            return configPurge;
        }

        public String getWidgetName() {
            return widgetName;
        }
    }
}
