/*
 * Models a response that lists every home together with its devices. Each HomeContainer holds the
 * home's id, its number and a list of Container entries. getDeviceList converts each entry to a
 * DataDevice and stamps it with the home's id, so callers get devices already tied to their
 * family. Container decodes the serial number, converts the hex type, derives the SSID from both
 * and parses the model number.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次性获取所有家庭下的设备列表
 */
public class ApplianceHomeListGetResult {
    private List<HomeContainer> homeList;

    public List<HomeContainer> getList() {
        return homeList;
    }

    public class HomeContainer {
        private String homegroupId;
        private String homegroupNumber;
        public List<Container> applianceList;

        public Long getHomeId() {
            return Long.valueOf(homegroupId);
        }

        public String getHomeNumber() {
            return homegroupNumber;
        }

        /**
         * getHomeId is parsed again on each pass of the loop, and a non-numeric homegroupId throws
         * NumberFormatException from Long.valueOf.
         */
        public List<DataDevice> getDeviceList() {
            List<DataDevice> deviceList = new ArrayList<>();
            for (Container container : applianceList) {
                DataDevice device = container.getDevice();
                device.setFamilyId(getHomeId());
                deviceList.add(device);
            }
            return deviceList;
        }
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
         * The model number falls back to 0 when it is empty or not an integer. Online and active
         * are true only for the exact string "1", so "0", "true" or " 1" give false.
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

        /**
         * Builds a fresh DataDevice on every call, so printing an entry repeats the decoding and
         * parsing.
         */
        public String toString() {
            return getDevice().toString();
        }
    }
}
