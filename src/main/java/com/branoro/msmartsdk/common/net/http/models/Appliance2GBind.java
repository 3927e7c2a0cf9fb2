/*
 * Holds the result of binding a 2G WiFi device and turns it into a DataDevice. getDevice reads
 * every value through the getters, so the serial number goes through Util.decodeAES128 and the
 * model number is parsed as in getModelNumber. The device is always marked activated, with an
 * empty description.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

/*
 *
 * 2G WiFi 设备绑定结果
 *
 * */

public class Appliance2GBind {
    private String applianceId;
    private String applianceType;
    private String modelNumber;
    private String applianceSn;
    private String applianceName;
    private String onlineStatus;

    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    /**
     * An empty model number is treated as "0", and text that is not a decimal integer, such as
     * "A1", is caught and also gives 0 before Util.intToShort; "12" gives 12.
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

    public String getApplianceSn() {
        return Util.decodeAES128(this.applianceSn);
    }

    public String getApplianceName() {
        return applianceName;
    }

    public boolean isOnline() {
        return onlineStatus.equals("1");
    }

    /**
     * getApplianceSn runs twice, once to derive the SSID and once for the SN, so the decode
     * happens on each call.
     */
    public DataDevice getDevice() {
        byte type = Util.hexStringToByte(getApplianceType());
        String ssid = Util.getSSIDFromSN(getApplianceSn(), type);

        short subType = getModelNumber();

        DataDevice device = new DataDevice();
        device.setDeviceId(getApplianceId());
        device.setSN(getApplianceSn());
        device.setType(type);
        device.setSubType(subType);
        device.setWanOnlineStatus(isOnline());
        device.setName(getApplianceName());
        device.setActivateStatus(true);
        device.setDescription("");
        device.setSSID(ssid);

        return device;
    }
}
