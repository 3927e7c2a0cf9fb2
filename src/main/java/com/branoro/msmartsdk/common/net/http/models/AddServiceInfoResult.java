/*
 * A reply payload with a single infoRecord string, null when the reply lacks it.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class AddServiceInfoResult implements Serializable {
    private String infoRecord;

    public String getInfoRecord() {
        return infoRecord;
    }
}
