/*
 * Holds one family found by a number search, together with its creator's nickname, email and
 * mobile, and maps it to a DataFamily. It carries no role or default flag, so getDataFamily sets
 * no parent or default values and fills the creator fields instead. Every other field is a plain
 * string copied across unchanged.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataFamily;

import java.io.Serializable;

/**
 * One family found by its number; same fields as HomeNameSearch.Container.
 */
public class HomeNumberSearch implements Serializable {
    private String id;
    private String number;
    private String name;
    private String des;
    private String address;
    private String coordinate;
    private String createTime;
    private String creatorNickname;
    private String creatorEmail;
    private String creatorMobile;

    /**
     * Parses on every call: a null or non-numeric id makes Long.valueOf throw
     * NumberFormatException, and getDataFamily inherits that through its use of this getter.
     */
    public Long getId() {
        return Long.valueOf(id);
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getAddress() {
        return address;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public String getCreatorEmail() {
        return creatorEmail;
    }

    public String getCreatorMobile() {
        return creatorMobile;
    }

    public DataFamily getDataFamily() {
        DataFamily family = new DataFamily();
        family.setFamilyId(getId());
        family.setFamilyNumber(number);
        family.setFamilyName(name);
        family.setDescription(des);
        family.setAddress(address);
        family.setCoordinate(coordinate);
        family.setCreateTime(createTime);
        family.setCreateUserNickName(creatorNickname);
        family.setCreateUserEmail(creatorEmail);
        family.setCreateUserMobile(creatorMobile);
        return family;
    }
}
