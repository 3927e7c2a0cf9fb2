/*
 * Models the roles available in a home, each with an id, a name, a tag and a description.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class HomeRoleGetResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container {
        private String id;
        private String name;
        private String tag;
        private String des;

        /**
         * The text getters below return "" for null, but this getter parses the id and throws
         * NumberFormatException on a null or non-numeric id.
         */
        public Long getId() {
            return Long.valueOf(id);
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getTag() {
            return tag == null ? "" : tag;
        }

        public String getDes() {
            return des == null ? "" : des;
        }

    }
}
