/*
 * Models the members of a home and turns each one into a User. Getters replace a null email,
 * mobile or nickname with an empty string and parse the role id with 0 as the fallback; isParent
 * tests that role.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.content.User;

import java.io.Serializable;
import java.util.List;

public class HomeMemberGetResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container {
        private String userId;
        private String roleId;
        private String nickname;
        private String email;
        private String mobile;

        public Long getUserId() {
            return Long.valueOf(userId);
        }

        public String getEmail() {
            return email == null ? "" : email;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getNickname() {
            return nickname == null ? "" : nickname;
        }

        /**
         * A null or non-numeric roleId is caught and gives 0, because Integer.valueOf(null) throws
         * NumberFormatException.
         */
        public int getRoleId() {
            int role = 0;
            try {
                role = Integer.valueOf(roleId);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            return role;
        }

        /**
         * Only a role of exactly 1001 counts. An unparsable role becomes 0 and so returns false.
         */
        public boolean isParent() {
            return getRoleId() == 1001;
        }

        /**
         * The five middle User arguments are filled with empty strings. Email and mobile come
         * through the getters that turn null into "".
         */
        public User getUser() {
            User user = new User(getUserId(), getNickname(), "", "", "", "", "", getEmail(), getMobile());
            return user;
        }
    }
}
