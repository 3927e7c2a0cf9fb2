/*
 * Wraps the single token string of a token response; it is null until filled.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetTokenResult implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }
}
