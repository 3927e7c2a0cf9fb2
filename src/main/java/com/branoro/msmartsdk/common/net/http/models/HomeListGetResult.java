/*
 * Holds the families a user belongs to and converts them into DataFamily objects for the rest of
 * the SDK. getDataFamilyList walks the raw Container entries in order and calls each one's
 * getDataFamily. That method copies the strings across and turns roleId and isDefault into
 * booleans.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataFamily;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeListGetResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    /**
     * Always returns a new list, empty when list is null, so callers can iterate without a null
     * check; a null element inside list would throw NullPointerException.
     */
    public List<DataFamily> getDataFamilyList() {
        List<DataFamily> families = new ArrayList<>();
        if (list != null) {
            for (Container container : list) {
                families.add(container.getDataFamily());
            }
        }
        return families;
    }

    /**
     * One family of the user; roleId 1001 = parent, isDefault "1" = the default family.
     */
    public class Container implements Serializable {
        private String id;
        private String number;
        private String name;
        private String des;
        private String address;
        private String coordinate;
        private String createTime;
        private String roleId;
        private String isDefault;

        public String getId() {
            return id;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public DataFamily getDataFamily() {
            DataFamily family = new DataFamily();
            // Long.valueOf throws NumberFormatException when id is null or not a decimal number,
            // and that aborts the whole getDataFamilyList call.
            family.setFamilyId(Long.valueOf(id));
            family.setFamilyNumber(number);
            family.setFamilyName(name);
            family.setDescription(des);
            family.setAddress(address);
            family.setCoordinate(coordinate);
            family.setCreateTime(createTime);
            // Constant-first equals keeps a null roleId or isDefault from throwing: null or any
            // other value gives false, e.g. roleId "1002" gives isParent false.
            family.setIsParent("1001".equals(roleId));
            family.setIsDefaultFamily("1".equals(isDefault));
            return family;
        }
    }
}
