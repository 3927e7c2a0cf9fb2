/*
 * A reply payload with one id string, null when the reply lacks it.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class ApplianceActiveResult implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
