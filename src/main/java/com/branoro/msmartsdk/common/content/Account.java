/*
 * Plain holder for one row of the ACCOUNT table; AccountDao fills it and reads it.
 */
package com.branoro.msmartsdk.common.content;

/**
 * The account a user signed in with.
 * Entity mapped to table "ACCOUNT", in the layout greenDAO 2.1.0's generator writes.
 */
public class Account {

    /**
     * Null until the row is inserted; AccountDao then sets it to the SQLite row id.
     */
    private Long user_id;
    private String account;
    private String password;

    public Account() {
    }

    public Account(Long user_id) {
        this.user_id = user_id;
    }

    /**
     * The argument order matches the column order that AccountDao.readEntity reads.
     */
    public Account(Long user_id, String account, String password) {
        this.user_id = user_id;
        this.account = account;
        this.password = password;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
