/*
 * Models the users a device is shared with and converts each one into a DataUser. Unlike the other
 * list models here, Container has a public no-argument constructor and setters, so entries can
 * also be filled in code. getDataUser wraps a User built from the id, the nickname and the email
 * and mobile getters.
 */
package com.branoro.msmartsdk.common.net.http.models;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.datas.DataUser;

import java.io.Serializable;
import java.util.List;

public class ShareUserListGetResult implements Serializable {
    private List<Container> list;
    public List<Container> getList() {
        return list;
    }
    public class Container {
        private String id;
        private String nickname;
        private String mobile;
        private String email;
        private String applianceId;

        public Container() {
        }
        public Long getId() {
            return Long.valueOf(id);
        }
        public String getNickname() {
            return nickname;
        }
        public String getMobile() {
            // A null or empty mobile becomes a single space, not an empty string, so this getter
            // never returns null or "".
            return TextUtils.isEmpty(mobile)? " " : mobile;
        }
        public String getEmail() {
            return TextUtils.isEmpty(email)? " " : email;
        }
        public String getApplianceId() {
            return applianceId;
        }
        public void setId(String id) {
            this.id = id;
        }
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        /**
         * getId throws NumberFormatException for a null or non-numeric id. The five middle User
         * arguments are passed as null, and email and mobile arrive as " " when they are missing.
         */
        public DataUser getDataUser(){
            User user = new User(this.getId(),this.getNickname(),null,null,null,null,null,this.getEmail(),this.getMobile());
            DataUser dataUser = new DataUser(user);
            return dataUser;
        }
    }
}
