/*
 * Joins a stored Device entity with in-memory LAN and binding state, delegating every stored
 * column to the entity so no second copy exists here. The id enters through setDeviceId, which
 * accepts either form and stores the decimal one. getHexDeviceId rebuilds the 12-character form by
 * converting back and right-padding with zeros, and isTemporaryDeviceId inspects that rebuilt
 * form. Online, activation and binding flags are plain fields or entity columns set by the caller.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;

/**
 * A device: the stored columns live in the wrapped {@link Device}, the LAN and binding state
 * beside it. The id is kept once, in the decimal form of the server; the 12-character hex form of
 * LAN frames (6 bytes, little-endian) is derived from it.
 */
public class DataDevice implements Serializable {

    /** Length of the hex id of LAN frames. */
    private static final int HEX_ID_LENGTH = 12;

    /**
     * The wrapped entity is never replaced after construction, and setters write into it, so a
     * caller holding the same Device sees every change.
     */
    private Device device;

    /**
     * This is LAN and binding state with no column in Device; ip, port, mac and the identification
     * fields share their names with the fields of a discovery reply.
     */
    private String ip;
    private int port;
    private byte[] mac;
    private int identificationTimeOut;
    private int identificationType;
    private int configureType;
    private String randomCode;
    /**
     * bindUserId and familyId are boxed Longs, so null stays distinct from any id.
     */
    private Long bindUserId;
    private String bindUserNickName;
    private Long familyId;
    private String pushMessage;
    private boolean activated;

    public DataDevice() {
        // Starts from a fresh entity, so every stored column holds whatever a new Device holds
        // until it is set.
        this(new Device());
    }

    public DataDevice(Device device) {
        this.device = device;
    }

    /**
     * A copy with its own entity, so changes to the copy stay off the original.
     */
    public DataDevice(DataDevice other) {
        Device d = other.device;
        // The entity is rebuilt through its full constructor, passing every column the getters
        // expose; a column added to Device must be added here too, or the copy won't carry it.
        this.device = new Device(d.getId(), d.getDevice_id(), d.getDevice_sn(), d.getDevice_name(), d.getDevice_ssid(),
                d.getDevice_type(), d.getDevice_sub_type(), d.getDevice_protocol_version(), d.getDevice_description(),
                d.getIs_lan_online(), d.getIs_wan_online());
        this.ip = other.ip;
        this.port = other.port;
        // Only the reference is copied, so the copy and the original share one MAC array: writing
        // into its bytes changes both, while setMAC on one leaves the other alone.
        this.mac = other.mac;
        this.identificationTimeOut = other.identificationTimeOut;
        this.identificationType = other.identificationType;
        this.configureType = other.configureType;
        this.randomCode = other.randomCode;
        this.bindUserId = other.bindUserId;
        this.bindUserNickName = other.bindUserNickName;
        this.familyId = other.familyId;
        this.pushMessage = other.pushMessage;
        this.activated = other.activated;
    }

    public Device getDeviceEntity() {
        return device;
    }

    /**
     * Takes either form: a 12-character id is the hex id of a LAN frame, anything else the decimal
     * id of the server.
     */
    public void setDeviceId(String deviceId) {
        // Only the length decides the form. A 12-character string goes through
        // Util.hexToDecString; any other length, including empty, is stored as given, and null is
        // stored as null.
        if (null != deviceId && deviceId.length() == HEX_ID_LENGTH) {
            deviceId = Util.hexToDecString(deviceId);
        }
        device.setDevice_id(deviceId);
    }

    public String getDecDeviceId() {
        return device.getDevice_id();
    }

    public String getHexDeviceId() {
        String dec = device.getDevice_id();
        if (null == dec) {
            return null;
        }
        String hex = Util.decToHexString(dec);
        // A null conversion result becomes an empty builder, which the padding turns into twelve
        // zeros.
        StringBuilder sb = new StringBuilder(null == hex ? "" : hex);
        // The high bytes come last, so the missing zero bytes go at the end.
        while (sb.length() < HEX_ID_LENGTH) {
            sb.append('0');
        }
        // Results of 12 characters or more are returned as is, so a 10-character result gains two
        // trailing '0's but a longer one is not cut.
        return sb.toString();
    }

    /**
     * The id built from the access point (Util.getDeviceId) ends in the byte 0xff, as does the
     * all-zero placeholder's decimal 0; ids given by the server do not.
     */
    public boolean isTemporaryDeviceId() {
        String hex = getHexDeviceId();
        // Returns true when there is no id at all, since the null from getHexDeviceId
        // short-circuits the other checks.
        return null == hex || hex.endsWith("ff") || "000000000000".equals(hex);
    }

    public String getSN() {
        return device.getDevice_sn();
    }

    public void setSN(String sn) {
        device.setDevice_sn(sn);
    }

    public String getName() {
        return device.getDevice_name();
    }

    public void setName(String name) {
        device.setDevice_name(name);
    }

    public String getSSID() {
        return device.getDevice_ssid();
    }

    public void setSSID(String ssid) {
        device.setDevice_ssid(ssid);
    }

    public byte getType() {
        return device.getDevice_type();
    }

    public void setType(byte type) {
        device.setDevice_type(type);
    }

    public short getSubType() {
        return device.getDevice_sub_type();
    }

    public void setSubType(short subType) {
        device.setDevice_sub_type(subType);
    }

    public byte getProtocolVersion() {
        return device.getDevice_protocol_version();
    }

    public void setProtocolVersion(byte protocolVersion) {
        device.setDevice_protocol_version(protocolVersion);
    }

    public String getDescription() {
        return device.getDevice_description();
    }

    public void setDescription(String description) {
        device.setDevice_description(description);
    }

    public boolean isLanOnline() {
        return device.getIs_lan_online();
    }

    public void setLanOnlineStatus(boolean online) {
        device.setIs_lan_online(online);
    }

    public boolean isWanOnline() {
        return device.getIs_wan_online();
    }

    public void setWanOnlineStatus(boolean online) {
        device.setIs_wan_online(online);
    }

    public boolean isOnline() {
        // Either link is enough, so a device reachable only through the server still counts as
        // online.
        return isLanOnline() || isWanOnline();
    }

    /**
     * The status handed to MSmartStatusNotifyListener.onStatusChanged: whether the device is online.
     */
    public Object getMSmartDeviceStatus() {
        // The boolean is boxed, so listeners receive a Boolean typed as Object.
        return isOnline();
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivateStatus(boolean activated) {
        this.activated = activated;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public byte[] getMAC() {
        return mac;
    }

    public void setMAC(byte[] mac) {
        this.mac = mac;
    }

    public int getIdentificationTimeOut() {
        return identificationTimeOut;
    }

    public void setIdentificationTimeOut(int identificationTimeOut) {
        this.identificationTimeOut = identificationTimeOut;
    }

    public int getIdentificationType() {
        return identificationType;
    }

    public void setIdentificationType(int identificationType) {
        this.identificationType = identificationType;
    }

    public int getConfigureType() {
        return configureType;
    }

    public void setConfigureType(int configureType) {
        this.configureType = configureType;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public Long getBindUserId() {
        return bindUserId;
    }

    public void setBindUserId(Long bindUserId) {
        this.bindUserId = bindUserId;
    }

    public String getBindUserNickName() {
        return bindUserNickName;
    }

    public void setBindUserNickName(String bindUserNickName) {
        this.bindUserNickName = bindUserNickName;
    }

    public Long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields; mac, randomCode, familyId and pushMessage are left
        // out.
        return "DataDevice{sn=" + getSN() + ", deviceId=" + getDecDeviceId() + ", name=" + getName() + ", ssid=" + getSSID()
                + ", type=" + getType() + ", subType=" + getSubType() + ", ip=" + ip + ", port=" + port
                + ", lanOnline=" + isLanOnline() + ", wanOnline=" + isWanOnline() + ", activated=" + activated
                + ", bindUserId=" + bindUserId + "}";
    }
}
