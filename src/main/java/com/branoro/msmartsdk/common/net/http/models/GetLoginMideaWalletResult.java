/*
 * A reply payload holding a baseUrl string and a loginParam string; each stays null when its key
 * is missing from the reply.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetLoginMideaWalletResult implements Serializable {
    private String baseUrl;
    private String loginParam;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLoginParam() {
        return loginParam;
    }
}
