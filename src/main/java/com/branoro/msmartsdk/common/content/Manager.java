/*
 * Holds one MANAGER row, read and written by ManagerDao; its key lives in manager_id rather than
 * in a field named id. Both name fields are plain strings with no checks. Either may be null and
 * is then stored as NULL. The three-argument constructor takes its values in column order, and
 * ManagerDao.readEntity depends on that order.
 */
package com.branoro.msmartsdk.common.content;

/**
 * A device manager group.
 * Entity mapped to table "MANAGER", in the layout greenDAO 2.1.0's generator writes.
 */
public class Manager {

    /**
     * Key column. After an insert, ManagerDao.updateKeyAfterInsert overwrites it with the row id,
     * which equals this value when it was set beforehand.
     */
    private Long manager_id;
    private String manager_chs_name;
    private String manager_eng_name;

    public Manager() {
    }

    public Manager(Long manager_id) {
        this.manager_id = manager_id;
    }

    public Manager(Long manager_id, String manager_chs_name, String manager_eng_name) {
        this.manager_id = manager_id;
        this.manager_chs_name = manager_chs_name;
        this.manager_eng_name = manager_eng_name;
    }

    public Long getManager_id() {
        return manager_id;
    }

    public void setManager_id(Long manager_id) {
        this.manager_id = manager_id;
    }

    public String getManager_chs_name() {
        return manager_chs_name;
    }

    public void setManager_chs_name(String manager_chs_name) {
        this.manager_chs_name = manager_chs_name;
    }

    public String getManager_eng_name() {
        return manager_eng_name;
    }

    public void setManager_eng_name(String manager_eng_name) {
        this.manager_eng_name = manager_eng_name;
    }

}
