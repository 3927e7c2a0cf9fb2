/*
 * Models the homes found by a name search. Each entry holds the home's id, number, name,
 * description, address, coordinate and creation time, plus the creator's nickname, email and
 * mobile, all as strings.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class HomeNameSearch implements Serializable {

    /**
     * The list is read from the homegroup field, and getList returns it under a generic name.
     */
    private List<Container> homegroup;

    public List<Container> getList() {
        return homegroup;
    }

    public class Container {
        private String id;
        private String number;
        private String name;
        private String des;
        private String address;
        private String coordinate;
        private String createTime;
        private String creatorNickname;
        private String creatorEmail;
        private String creatorMobile;


        /**
         * Only the id is converted here. Long.valueOf throws NumberFormatException if the id is
         * null or not numeric.
         */
        public Long getId() {
            return Long.valueOf(id);
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getDes() {
            return des;
        }

        public String getAddress() {
            return address;
        }

        public String getCoordinate() {
            return coordinate;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreatorEmail() {
            return creatorEmail;
        }

        public String getCreatorMobile() {
            return creatorMobile;
        }

        public String getCreatorNickname() {
            return creatorNickname;
        }

    }
}
