/*
 * Writes account rows taken from DataAccount wrappers.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.datas.DataAccount;

/**
 * Access to the account table, one row per user.
 */
public class AccountDBImpl extends BaseDBImpl {

    /**
     * Stores the account, replacing the user's earlier one; false for null.
     */
    public boolean insertDataAccount(DataAccount dataAccount) {
        if (null == dataAccount) {
            return false;
        }
        // insertOrReplace replaces the row that has the same key as the Account entity, so which
        // row is replaced depends on that entity's key.
        getAccountDao().insertOrReplace(dataAccount.getAccountEntity());
        return true;
    }
}
