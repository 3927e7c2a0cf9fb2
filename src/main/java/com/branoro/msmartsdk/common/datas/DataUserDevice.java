/*
 * Keeps a stored UserDevice entity for the bind user and serial number, and holds the server
 * list's id, name, nickname, type and subtype in its own fields, which never reach that entity.
 * Setters for the entity part write straight into the wrapped object, so their changes show
 * through getUserDeviceEntity.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.UserDevice;

/**
 * A user-device link, wrapping the stored {@link UserDevice}, with the device details of the
 * server's list beside it.
 */
public class DataUserDevice {

    private UserDevice userDevice;
    private String deviceId;
    private String deviceName;
    private String deviceNickName;
    /**
     * A signed byte: type values from 0x80 to 0xFF read back negative unless masked with 0xFF.
     */
    private byte deviceType;
    private short deviceSubType;

    public DataUserDevice() {
        // Starts from an empty UserDevice so the entity setters below have an object to write
        // into.
        this(new UserDevice());
    }

    public DataUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public DataUserDevice(Long userId, String sn, Long bindUserId) {
        this(new UserDevice(null, userId, sn, bindUserId));
    }

    public UserDevice getUserDeviceEntity() {
        return userDevice;
    }

    public Long getBindUserId() {
        return userDevice.getBind_user_id();
    }

    public void setBindUserId(Long bindUserId) {
        userDevice.setBind_user_id(bindUserId);
    }

    public void setDeviceSn(String sn) {
        userDevice.setDevice_sn(sn);
    }

    /** The decimal id of the server. */
    public String getDecDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceSubType(short deviceSubType) {
        this.deviceSubType = deviceSubType;
    }
}
