/*
 * Holds one MANAGER_DEVICE row, pairing a manager_id with a one-byte device type, and is read and
 * written by ManagerDeviceDao. The key id stays null until insertion sets it. The three-argument
 * constructor takes its values in column order, and ManagerDeviceDao.readEntity depends on that
 * order.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Link between a manager group and a device type.
 * Entity mapped to table "MANAGER_DEVICE", in the layout greenDAO 2.1.0's generator writes.
 */
public class ManagerDevice {

    private Long id;
    private Long manager_id;
    /**
     * Signed byte, range -128 to 127. ManagerDeviceDao stores it as an INTEGER and narrows it back
     * to a byte on read.
     */
    private byte device_type;

    public ManagerDevice() {
    }

    public ManagerDevice(Long id) {
        this.id = id;
    }

    public ManagerDevice(Long id, Long manager_id, byte device_type) {
        this.id = id;
        this.manager_id = manager_id;
        this.device_type = device_type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getManager_id() {
        return manager_id;
    }

    public void setManager_id(Long manager_id) {
        this.manager_id = manager_id;
    }

    public byte getDevice_type() {
        return device_type;
    }

    public void setDevice_type(byte device_type) {
        this.device_type = device_type;
    }

}
