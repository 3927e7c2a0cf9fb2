/*
 * Models a region list response. Each entry holds its own id, the id of its parent region, a
 * classify code, an area number and a name, all returned as stored strings.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class GetRegionsResult implements Serializable {

    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    /**
     * Entries refer to their parent only by sparentRegId; this class does no linking or lookup
     * between entries.
     */
    public class Container {
        private String sparentRegId;
        private String sregionId;
        private String sclassifyCode;
        private String areaNum;
        private String sregName;

        public String getAreaNum() {
            return areaNum;
        }

        public String getSclassifyCode() {
            return sclassifyCode;
        }

        public String getSparentRegId() {
            return sparentRegId;
        }

        public String getSregionId() {
            return sregionId;
        }

        public String getSregName() {
            return sregName;
        }
    }

}
