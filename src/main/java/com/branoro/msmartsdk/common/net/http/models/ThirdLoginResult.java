/*
 * A login result holding userId, nickName, email, sessionId and accessToken through getters only.
 * userId is a boxed Long and may be null, so callers must check it before unboxing.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class ThirdLoginResult implements Serializable {
    private Long userId;
    private String nickName;
    private String email;
    private String sessionId;
    private String accessToken;

    public Long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
