/*
 * Holds the signed-in user's ids and tokens as plain fields. Only sessionId and accessToken can be
 * read back; the user id and nickname have setters but no getters.
 */
package com.example.mideaoem.model;

/**
 * The signed-in user of this session.
 */
public class User {
	private String userId;
	private String sessionId;
	private String nickname;
	private String accessToken;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
