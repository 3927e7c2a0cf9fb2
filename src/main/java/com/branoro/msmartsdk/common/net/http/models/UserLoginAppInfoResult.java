/*
 * A login result with the same fields as UserLoginResult plus versionCode. Unlike the third-party
 * results it has no email, and the field is spelled nickname rather than nickName.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class UserLoginAppInfoResult implements Serializable {
    private Long userId;
    private String nickname;
    private String sessionId;
    private String accessToken;
    private String versionCode;

    public Long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
