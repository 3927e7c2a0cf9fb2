/*
 * Models a two-level product catalogue in which each category name holds a list of products. Each
 * product has a name and an id, and all values are kept as strings.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class GetProductTypeResult implements Serializable {

    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container {
        private String typeName;
        private List<SubContainer> prodList;

        public List<SubContainer> getProdList() {
            return prodList;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * This is a non-static inner class of Container, so each SubContainer instance is tied to
         * an enclosing Container instance.
         */
        public class SubContainer {
            private String prodName;
            private String prodId;

            public String getProdId() {
                return prodId;
            }

            public String getProdName() {
                return prodName;
            }
        }

    }

}
