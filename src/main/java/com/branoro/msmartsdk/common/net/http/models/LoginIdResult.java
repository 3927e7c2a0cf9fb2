/*
 * Wraps the single loginId string of a response; it is null until filled.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class LoginIdResult implements Serializable {
    private String loginId;

    public String getLoginId() {
        return loginId;
    }
}
