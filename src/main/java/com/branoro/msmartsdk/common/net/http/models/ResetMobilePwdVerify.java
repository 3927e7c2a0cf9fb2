/*
 * Wraps a single resetId string; it is null until the field is filled.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class ResetMobilePwdVerify implements Serializable {
    private String resetId;

    public String getResetId() {
        return resetId;
    }
}
