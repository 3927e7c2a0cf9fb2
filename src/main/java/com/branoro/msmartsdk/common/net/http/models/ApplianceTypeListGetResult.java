/*
 * Models the product type list response. getDataTypeList turns each entry into a DataType,
 * converting the hex type string with Util.hexStringToByte.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品类型列表获取
 */
public class ApplianceTypeListGetResult implements Serializable {
    private List<Container> list;

    public List<DataType> getDataTypeList() {
        List<DataType> dataTypeList = new ArrayList<>();
        for (Container container : list) {
            dataTypeList.add(container.getDataType());
        }
        return dataTypeList;
    }

    public class Container {
        private String id;
        private String type;
        private String name;
        private String des;

        /**
         * The response carries a single name, so that name fills both the Chinese and the English
         * slot of DataType.
         */
        public DataType getDataType() {
            String nameEn = name;
            String nameZh = name;
            return new DataType(getDeviceType(), nameZh, nameEn);
        }

        public byte getDeviceType() {
            return Util.hexStringToByte(type);
        }
    }
}
