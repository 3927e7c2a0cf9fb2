/*
 * Models the result of looking up electronic manuals by device type. Each entry gives the type,
 * its name, a description and two URLs, all returned unconverted as strings.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class CheckElectronicBookByTypeResult implements Serializable {

    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container {
        private String des;
        private String applianceType;
        private String applianceTypeName;
        private String contentUrl;
        private String ossUrl;

        public String getContentUrl() {
            return contentUrl;
        }

        public String getDes(){
            return des;
        }

        /**
         * Returns the type as the raw string, unlike the other models here, which convert it to a
         * byte.
         */
        public String getDeviceType() {
            return applianceType;
        }

        public String getName() {
            return applianceTypeName;
        }

        public String getOssUrl(){
            return ossUrl;
        }
    }

}
