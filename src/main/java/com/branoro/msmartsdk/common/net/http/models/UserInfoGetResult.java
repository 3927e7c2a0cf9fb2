/*
 * Holds a user's profile and can turn it into a User. Only id, nickname, email and mobile reach
 * the User. sex, age, address, phone, profilePicUrl, registerTime and signature can be read only
 * through their getters.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.content.User;

import java.io.Serializable;

public class UserInfoGetResult implements Serializable {
    private Long id;
    private String nickname;
    private String mobile;
    private String email;
    private String sex;
    private String age;
    private String address;
    private String phone;
    private String profilePicUrl;
    private String registerTime;
    private String signature;

    public Long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The user row as HomeMemberGetResult builds it.
     */
    public User getUser() {
        // The five arguments between nickname and email are passed as empty strings rather than
        // null, so profile values such as address or phone are not carried into the User.
        return new User(getId(), getNickname(), "", "", "", "", "", getEmail(), getMobile());
    }
}
