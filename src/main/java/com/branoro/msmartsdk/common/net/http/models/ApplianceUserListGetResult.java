/*
 * Models the list of devices bound to users, where each entry also carries its user, user type and
 * home. The outer class exposes the raw entries plus two converted views: DataDevice through
 * getDataDeviceList and DataUserDevice through getUserDeviceList. Both conversions decode the
 * serial through Util.decodeAES128, convert the hex type and parse the model number, falling back
 * to 0. The id getters use TextUtils.isEmpty to turn missing values into null or 0 instead of
 * failing.
 */
package com.branoro.msmartsdk.common.net.http.models;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceUserListGetResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    /**
     * Builds a new list on each call, in the stored order.
     */
    public List<DataDevice> getDataDeviceList() {
        List<DataDevice> deviceList = new ArrayList<>();
        for (Container container : this.list) {
            deviceList.add(container.getDevice());
        }
        return deviceList;
    }

    public List<DataUserDevice> getUserDeviceList() {
        List<DataUserDevice> deviceList = new ArrayList<>();
        for (Container container : this.list) {
            deviceList.add(container.getUserDevice());
        }
        return deviceList;
    }

    public class Container {
        private String id;
        private String userId;
        private String userType;
        private String sn;
        private String name;
        private String deviceNickName;
        private String des;
        private String type;
        private String onlineStatus;
        private String activeStatus;
        private String modelNumber;
        private String wifiVersion;
        private String homegroupId;
        private String homegroupNumber;
        /**
         * Only this exact value marks a device active; any other activeStatus, including null,
         * leaves it inactive.
         */
        private final String DEVICE_IS_ACTIVE = "1";
        private String homegroupCreateUserId;

        public String getId() {
            return id;
        }

        /**
         * A null or empty userId gives null. Otherwise Long.valueOf is used, which still throws
         * for non-numeric text.
         */
        public Long getUserId() {
            return TextUtils.isEmpty(userId) ? null : Long.valueOf(userId);
        }

        /**
         * A missing userType maps to 0. A present value is parsed with Integer.parseInt, and a
         * parse failure is not caught.
         */
        public int getUserType() {
            return TextUtils.isEmpty(userType) ? 0 : Integer.parseInt(userType);
        }

        /**
         * Returns the stored value without passing it through Util.decodeAES128, unlike getDevice
         * and getUserDevice.
         */
        public String getSn() {
            return sn;
        }

        public Long getHomegroupId() {
            return TextUtils.isEmpty(homegroupId) ? null : Long.valueOf(homegroupId);
        }

        /**
         * Attaches the home id and the bind user, so both can be null on the result when those
         * fields are empty.
         */
        public DataDevice getDevice() {
            String sn = Util.decodeAES128(this.sn);
            byte type = Util.hexStringToByte(this.type);
            String ssid = Util.getSSIDFromSN(sn, type);
            short modelNumber = 0;
            boolean active = false;
            try {
                int mn = Integer.valueOf((this.modelNumber.equals("") ? "0" : this.modelNumber));
                modelNumber = Util.intToShort(mn);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            boolean online = onlineStatus.equals("1");

            DataDevice device = new DataDevice();
            device.setDeviceId(id);
            device.setSN(sn);
            device.setType(type);
            device.setSubType(modelNumber);
            device.setWanOnlineStatus(online);
            device.setName(name);
            device.setDescription(des);
            device.setSSID(ssid);
            device.setFamilyId(getHomegroupId());
            device.setBindUserId(this.getUserId());
            // TextUtils.isEmpty checks for null or "" first, so either leaves active false; only
            // "1" sets it to true.
            if(!TextUtils.isEmpty(activeStatus)&&DEVICE_IS_ACTIVE.equals(activeStatus)) {
                active = true;
            }
            device.setActivateStatus(active);

            return device;
        }

        /**
         * Produces the lighter user-device view with serial, type, model number, both names and
         * the bind user. It carries no online, active or home data.
         */
        public DataUserDevice getUserDevice() {
            String sn = Util.decodeAES128(this.sn);
            byte type = Util.hexStringToByte(this.type);
            Util.getSSIDFromSN(sn, type);
            short modelNumber;
            try {
                int mn = Integer.valueOf((this.modelNumber.equals("") ? "0" : this.modelNumber));
                modelNumber = Util.intToShort(mn);
            } catch (NumberFormatException nfe) {
                modelNumber = 0;
                nfe.printStackTrace();
            }

            DataUserDevice device = new DataUserDevice();
            device.setDeviceId(id);
            device.setDeviceSn(sn);
            device.setDeviceType(type);
            device.setDeviceSubType(modelNumber);
            device.setDeviceName(name);
            device.setDeviceNickName(deviceNickName);
            device.setBindUserId(this.getUserId());

            return device;
        }

        public String toString() {
            return getDevice().toString();
        }
    }
}
