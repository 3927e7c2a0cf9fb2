/*
 * Holds one DEVICE row as a plain bean. DeviceDao copies each field to the column at the same
 * position when saving, and rebuilds the object from a cursor when loading, either through the
 * all-fields constructor or through the setters. The boxed id stays null until the row is
 * inserted; the DAO then writes the new row id back with setId. Being Serializable, an instance
 * can go through Java serialization with its fields as they stand.
 */
package com.branoro.msmartsdk.common.content;

/**
 * A device; device_id holds the decimal id of the server.
 * Entity mapped to table "DEVICE", in the layout greenDAO 2.1.0's generator writes.
 */
public class Device implements java.io.Serializable {

    /**
     * Boxed so that null can mean "not stored yet". In that case DeviceDao leaves the key column
     * unbound, and SQLite chooses the row id.
     */
    private Long id;
    private String device_id;
    private String device_sn;
    private String device_name;
    private String device_ssid;
    /**
     * Kept as a signed byte and stored as INTEGER NOT NULL, so negative values are stored negative
     * rather than as 0..255.
     */
    private byte device_type;
    /**
     * A short, unlike device_type and device_protocol_version, so it holds -32768..32767 with no
     * narrowing on read.
     */
    private short device_sub_type;
    private byte device_protocol_version;
    private String device_description;
    /**
     * Cannot be null, and is saved only as 1 or 0 in its own NOT NULL column. is_wan_online is
     * handled the same way.
     */
    private boolean is_lan_online;
    private boolean is_wan_online;

    /**
     * Leaves references null, numbers zero and flags false. The three-argument readEntity in
     * DeviceDao can fill such an instance in place.
     */
    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order 0 to 10 that DeviceDao reads. That lets
     * readEntity pass cursor values straight through, so reordering parameters here means
     * reordering them there, or values land in the wrong fields.
     */
    public Device(Long id, String device_id, String device_sn, String device_name, String device_ssid, byte device_type, short device_sub_type, byte device_protocol_version, String device_description, boolean is_lan_online, boolean is_wan_online) {
        this.id = id;
        this.device_id = device_id;
        this.device_sn = device_sn;
        this.device_name = device_name;
        this.device_ssid = device_ssid;
        this.device_type = device_type;
        this.device_sub_type = device_sub_type;
        this.device_protocol_version = device_protocol_version;
        this.device_description = device_description;
        this.is_lan_online = is_lan_online;
        this.is_wan_online = is_wan_online;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_ssid() {
        return device_ssid;
    }

    public void setDevice_ssid(String device_ssid) {
        this.device_ssid = device_ssid;
    }

    public byte getDevice_type() {
        return device_type;
    }

    public void setDevice_type(byte device_type) {
        this.device_type = device_type;
    }

    public short getDevice_sub_type() {
        return device_sub_type;
    }

    public void setDevice_sub_type(short device_sub_type) {
        this.device_sub_type = device_sub_type;
    }

    public byte getDevice_protocol_version() {
        return device_protocol_version;
    }

    public void setDevice_protocol_version(byte device_protocol_version) {
        this.device_protocol_version = device_protocol_version;
    }

    public String getDevice_description() {
        return device_description;
    }

    public void setDevice_description(String device_description) {
        this.device_description = device_description;
    }

    public boolean getIs_lan_online() {
        return is_lan_online;
    }

    public void setIs_lan_online(boolean is_lan_online) {
        this.is_lan_online = is_lan_online;
    }

    public boolean getIs_wan_online() {
        return is_wan_online;
    }

    public void setIs_wan_online(boolean is_wan_online) {
        this.is_wan_online = is_wan_online;
    }

}
