/*
 * Models a flat device list response and converts it into DataDevice objects. getList walks the
 * raw Container entries in order and calls each one's getDevice. That method decodes the serial,
 * converts the hex type, derives the SSID from both and parses the model number.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class ApplianceListGetResult implements Serializable {
    private List<Container> list;

    /**
     * Returns a new list on each call, in the stored order, so changes to it don't reach the
     * stored entries.
     */
    public List<DataDevice> getList() {
        List<DataDevice> list = new ArrayList<>();
        for (Container container : this.list) {
            list.add(container.getDevice());
        }
        return list;
    }

    public class Container {
        private String id;
        private String sn;
        private String name;
        private String des;
        private String type;
        private String onlineStatus;
        private String activeStatus;
        private String modelNumber;

        /**
         * The model number is 0 for empty or non-integer text. Online and active are true only for
         * exactly "1". No family id is set here, unlike HomeContainer.getDeviceList.
         */
        public DataDevice getDevice() {
            String sn = Util.decodeAES128(this.sn);
            byte type = Util.hexStringToByte(this.type);
            String ssid = Util.getSSIDFromSN(sn, type);
            short modelNumber;
            try {
                int mn = Integer.valueOf((this.modelNumber.equals("") ? "0" : this.modelNumber));
                modelNumber = Util.intToShort(mn);
            } catch (NumberFormatException nfe) {
                modelNumber = 0;
                nfe.printStackTrace();
            }
            boolean online = onlineStatus.equals("1");
            boolean active = activeStatus.equals("1");

            DataDevice device = new DataDevice();
            device.setDeviceId(id);
            device.setSN(sn);
            device.setWanOnlineStatus(online);
            device.setType(type);
            device.setSubType(modelNumber);
            device.setName(name);
            device.setDescription(des);
            device.setActivateStatus(active);
            device.setSSID(ssid);
            return device;
        }

        public String toString() {
            return getDevice().toString();
        }
    }
}
