/*
 * Builds its own Manager entity from an id and two names, and compares instances by id alone.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Manager;

/**
 * A device manager group, wrapping the stored {@link Manager}; two are equal when their ids are.
 */
public class DataManager {

    private Manager manager;

    public DataManager(Long managerId, String chsName, String engName) {
        this.manager = new Manager(managerId, chsName, engName);
    }

    public Manager getManagerEntity() {
        return manager;
    }

    public Long getManagerId() {
        return manager.getManager_id();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataManager)) {
            return false;
        }
        Long id = getManagerId();
        Long other = ((DataManager) o).getManagerId();
        // Null ids match each other and names never count, so (7, "a", "b") equals (7, "x", "y").
        return null == id ? null == other : id.equals(other);
    }

    @Override
    public int hashCode() {
        Long id = getManagerId();
        // Agrees with equals: a null id hashes to 0 and any other id to its Long hash.
        return null == id ? 0 : id.hashCode();
    }
}
