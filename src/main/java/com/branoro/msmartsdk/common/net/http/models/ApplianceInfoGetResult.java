/*
 * Carries the lookup result for a single device together with its bind status, owning user and
 * home. Getters convert the raw string fields on demand: the serial number through
 * Util.decodeAES128, the hex type through Util.hexStringToByte, ids through Long.valueOf, and "1"
 * flags into booleans. getDevice repeats these conversions to build a DataDevice from the serial,
 * type, model number, online flag, name, description and SSID. User and home values stay reachable
 * only through their own getters.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;

public class ApplianceInfoGetResult implements Serializable {
    private String bindStatus;
    /**
     * isNotBind compares bindStatus with this value without regard to case. A null bindStatus
     * gives false there, because equalsIgnoreCase returns false for null.
     */
    private final String NOT_IS_BIND = "0";
    private String userId;
    private String userAccount;
    private String userName;
    private String homegroupId;
    private String homegroupNumber;
    private String homegroupName;

    private String sn;
    private String name;
    private String des;
    private String type;
    private String onlineStatus;
    private String activeStatus;
    private String modelNumber;


    public String getSn() {
        return Util.decodeAES128(this.sn);
    }

    public boolean isOnline() {
        return onlineStatus.equals("1");
    }

    public byte getType() {
        return Util.hexStringToByte(this.type);
    }

    /**
     * An empty string maps to 0, and text that cannot be parsed is caught and also gives 0; "12"
     * gives 12 before Util.intToShort.
     */
    public short getModelNumber() {
        int result = 0;
        try {
            result = Integer.valueOf((modelNumber.equals("") ? "0" : modelNumber));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return Util.intToShort(result);
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public boolean isActivated() {
        return activeStatus.equals("1");
    }

    /**
     * 获取绑定状态
     *
     * @return 绑定状态，0 为未绑定
     */
    public String getBindStatus() {
        return bindStatus;
    }

    /**
     * 查询该设备是否属于没有绑定状态
     *
     * @return true 设备未绑定 false 设备已绑定
     */
    public boolean isNotBind() {
        return NOT_IS_BIND.equalsIgnoreCase(bindStatus);
    }

    /**
     * 获取家庭ID
     *
     * @return Family ID
     */
    public Long getHomeId() {
        // A missing homegroupId maps to -1 instead of null. An empty or non-numeric value still
        // throws NumberFormatException.
        return homegroupId == null ? -1L : Long.valueOf(homegroupId);
    }

    /**
     * 获取家庭number
     */
    public String getHomeNumber() {
        return homegroupNumber;
    }

    /**
     * 获取家庭名
     */
    public String getHomeName() {
        return homegroupName;
    }

    /**
     * 获取用户Id
     *
     * @return 用户ID
     */
    public Long getUserId() {
        // There is no null guard here, unlike getHomeId, so a null or non-numeric userId throws
        // NumberFormatException.
        return Long.valueOf(userId);
    }

    /**
     * 获取用户账户
     */
    public String getUserAccount() {
        return userAccount;
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Applies the same fallback rules as getModelNumber, but keeps the decoded serial in a local
     * variable so it is decoded once for both the SSID and the SN.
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

        DataDevice device = new DataDevice();
        device.setSN(sn);
        device.setType(type);
        device.setSubType(modelNumber);
        device.setWanOnlineStatus(isOnline());
        device.setName(name);
        device.setDescription(des);
        device.setSSID(ssid);
        return device;
    }
}
