/*
 * Wraps one Account entity, built once from the user id, account name and password.
 * getAccountEntity returns that same object, so changes made through it reach whatever stores it
 * next.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Account;

/**
 * The account a user signed in with.
 */
public class DataAccount {

    private Account account;

    public DataAccount(long userId, String account, String password) {
        this.account = new Account(userId, account, password);
    }

    public Account getAccountEntity() {
        return account;
    }
}
