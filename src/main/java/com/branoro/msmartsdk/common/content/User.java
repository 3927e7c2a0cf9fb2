/*
 * Holds one USER row, keyed by user_id, and ManagerDao's sibling UserDao reads and writes it
 * through the nine-argument constructor and the setters. Every profile field, age included, is a
 * String, so each is stored as TEXT without any format check. Any field may be null. The class
 * implements Serializable, so a User can be passed through Java serialization as well as stored in
 * the table.
 */
package com.branoro.msmartsdk.common.content;

/**
 * A user, keyed by the server's user id.
 * Entity mapped to table "USER", in the layout greenDAO 2.1.0's generator writes.
 */
public class User implements java.io.Serializable {

    /**
     * Key field. Its column is USER_ID INTEGER PRIMARY KEY, so this value is the SQLite row id.
     * After an insert, UserDao.updateKeyAfterInsert writes the row id back here.
     */
    private Long user_id;
    private String user_nickname;
    private String user_sex;
    /**
     * Age is kept as text, so a value such as "25" is stored and returned as a string and is never
     * checked or converted.
     */
    private String user_age;
    private String user_phone;
    private String user_address;
    private String user_signature;
    private String user_email;
    private String user_mobile;

    public User() {
    }

    public User(Long user_id) {
        this.user_id = user_id;
    }

    /**
     * The arguments follow the column order of the USER table, and UserDao.readEntity passes
     * cursor values in exactly this sequence.
     */
    public User(Long user_id, String user_nickname, String user_sex, String user_age, String user_phone, String user_address, String user_signature, String user_email, String user_mobile) {
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.user_sex = user_sex;
        this.user_age = user_age;
        this.user_phone = user_phone;
        this.user_address = user_address;
        this.user_signature = user_signature;
        this.user_email = user_email;
        this.user_mobile = user_mobile;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_age() {
        return user_age;
    }

    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getUser_signature() {
        return user_signature;
    }

    public void setUser_signature(String user_signature) {
        this.user_signature = user_signature;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

}
