/*
 * A reply payload carrying one returnData string, null when the reply omits it.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class AppToBaseDataTransmitResult implements Serializable {
    private String returnData;

    public String getReturnData() {
        return returnData;
    }
}
