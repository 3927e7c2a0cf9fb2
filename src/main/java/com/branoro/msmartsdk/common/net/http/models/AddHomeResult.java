/*
 * A reply payload holding a homeId and a number string; when parsed with Gson, each stays null if
 * its key is missing.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class AddHomeResult implements Serializable {
    private Long homeId;
    private String number;

    public Long getHomeId() {
        return homeId;
    }

    public String getNumber() {
        return number;
    }
}
