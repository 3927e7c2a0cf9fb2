/*
 * Models a list of rows, each pairing one device type with a manager code and with names in both
 * languages, and splits them into three views. getDataTypeList and getDataManagerDeviceList
 * produce one entry per row, in order, while getDataManagerList drops repeated managers. Type
 * strings go through Util.hexStringToByte and manager codes through Util.hexStringToLong.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataManager;
import com.branoro.msmartsdk.common.datas.DataManagerDevice;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceManagerGroupGetResult implements Serializable {

    private List<Container> list;

    public List<DataType> getDataTypeList() {
        List<DataType> dataTypes = new ArrayList<>();
        for (Container container : list) {
            dataTypes.add(container.getDataType());
        }
        return dataTypes;
    }

    /**
     * contains relies on DataManager.equals, so rows that compare equal collapse into the first
     * one seen. Each row is checked against every kept entry, so the cost grows with the square of
     * the row count.
     */
    public List<DataManager> getDataManagerList() {
        List<DataManager> dataManagers = new ArrayList<>();
        for (Container container : list) {
            DataManager dataManager = container.getDataManager();
            if (!dataManagers.contains(dataManager)) {
                dataManagers.add(dataManager);
            }
        }
        return dataManagers;
    }

    /**
     * Yields one manager-to-type link per row, repeats included, so a manager listed with three
     * types gives three entries.
     */
    public List<DataManagerDevice> getDataManagerDeviceList() {
        List<DataManagerDevice> dataManagerDevices = new ArrayList<>();
        for (Container container : list) {
            dataManagerDevices.add(container.getDataManagerDevice());
        }
        return dataManagerDevices;
    }

    /**
     * Each row stands for one pairing of type and manager, so the same manager code can appear on
     * many rows.
     */
    public class Container {
        private String type;
        private String typeNameZh;
        private String typeNameEn;
        private String mngCode;
        private String mngNameZh;
        private String mngNameEn;

        public DataType getDataType() {
            return new DataType(getDeviceType(), typeNameZh, typeNameEn);
        }

        public byte getDeviceType() {
            return Util.hexStringToByte(type);
        }

        public Long getManagerCode() {
            return Util.hexStringToLong(mngCode);
        }

        public String getManagerNameEn() {
            return mngNameEn;
        }

        public String getManagerNameZh() {
            return mngNameZh;
        }

        public DataManager getDataManager() {
            return new DataManager(getManagerCode(), getManagerNameZh(), getManagerNameEn());
        }

        public DataManagerDevice getDataManagerDevice() {
            return new DataManagerDevice(getManagerCode(), getDeviceType());
        }
    }
}
