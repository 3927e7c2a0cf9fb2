/*
 * Holds the fields of a service record looked up by push id. There are no setters or constructor
 * arguments, so every field stays null unless something writes the private fields directly.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetServiceInfoByPushId implements Serializable {
    private String id;
    private String serviceType;
    private String applianceType;
    private String faultType;
    private String faultContent;
    private String applianceId;

    public String getId() {
        return id;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public String getFaultType() {
        return faultType;
    }

    public String getFaultContent() {
        return faultContent;
    }

    public String getApplianceId() {
        return applianceId;
    }
}
