/*
 * Holds one USER_DEVICE row, linking a user_id to a device serial string and a bind_user_id;
 * UserDeviceDao reads and writes it. All four fields are nullable objects, so an empty UserDevice
 * can be inserted as a row of NULLs apart from the id that SQLite assigns. The four-argument
 * constructor takes its values in column order, and UserDeviceDao.readEntity depends on that
 * order.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Link between a user and a device; bind_user_id is the user who bound the device.
 * Entity mapped to table "USER_DEVICE", in the layout greenDAO 2.1.0's generator writes.
 */
public class UserDevice {

    /**
     * Stays null until insertion; UserDeviceDao.updateKeyAfterInsert then sets it from the row id.
     */
    private Long id;
    private Long user_id;
    private String device_sn;
    /**
     * Separate from user_id and stored in its own nullable column; an unset value is written as
     * NULL.
     */
    private Long bind_user_id;

    public UserDevice() {
    }

    public UserDevice(Long id) {
        this.id = id;
    }

    public UserDevice(Long id, Long user_id, String device_sn, Long bind_user_id) {
        this.id = id;
        this.user_id = user_id;
        this.device_sn = device_sn;
        this.bind_user_id = bind_user_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public Long getBind_user_id() {
        return bind_user_id;
    }

    public void setBind_user_id(Long bind_user_id) {
        this.bind_user_id = bind_user_id;
    }

}
