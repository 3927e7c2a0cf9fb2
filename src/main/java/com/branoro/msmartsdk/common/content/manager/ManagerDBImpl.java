/*
 * Stores one manager-group row through insertOrReplace, so a row with the same key is replaced
 * rather than duplicated. A null manager writes nothing and returns false.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Manager;

/**
 * Access to the manager-group table, keyed by the manager id.
 */
public class ManagerDBImpl extends BaseDBImpl {

    public boolean insertManager(Manager manager) {
        if (null == manager) {
            return false;
        }
        getManagerDao().insertOrReplace(manager);
        return true;
    }
}
