/*
 * Holds the profile fields of the signed-in user as text. Every field starts as an empty string,
 * so a reader can test isEmpty without a null check, as long as no setter is handed null. Only the
 * picture URL and the nickname have getters; the other fields are set but not read here.
 */
package com.example.mideaoem.model;

/**
 * Profile of the signed-in user; fields start empty, not null.
 */
public class UserInfo {
	private String profilePicUrl = "";
	private String id = "";
	private String email = "";
	private String nickName = "";
	private String mobile = "";
	private String sex = "";
	private String age = "";
	private String address = "";
	private String registerTime = "";
	private String phone = "";

	public String getProfilePicUrl() {
		return profilePicUrl;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
