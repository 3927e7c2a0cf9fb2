/*
 * Holds the values of one FAMILY_USER row; FamilyUserDao writes and reads it through the getters,
 * the setters and the five-argument constructor. That constructor takes its values in column
 * order, and FamilyUserDao.readEntity depends on that order. The Long fields may be null and are
 * then stored as NULL. role_id and is_default_family are primitives, so an object that was never
 * filled holds 0 and false, and those values are what gets written.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Link between a family and a user; role id 1001 is a parent.
 * Entity mapped to table "FAMILY_USER", in the layout greenDAO 2.1.0's generator writes.
 */
public class FamilyUser {

    /**
     * Stays null until the row is inserted; FamilyUserDao.updateKeyAfterInsert then sets it from
     * the row id.
     */
    private Long id;
    private Long family_id;
    private Long user_id;
    private int role_id;
    private boolean is_default_family;

    public FamilyUser() {
    }

    public FamilyUser(Long id) {
        this.id = id;
    }

    public FamilyUser(Long id, Long family_id, Long user_id, int role_id, boolean is_default_family) {
        this.id = id;
        this.family_id = family_id;
        this.user_id = user_id;
        this.role_id = role_id;
        this.is_default_family = is_default_family;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFamily_id() {
        return family_id;
    }

    public void setFamily_id(Long family_id) {
        this.family_id = family_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public boolean getIs_default_family() {
        return is_default_family;
    }

    public void setIs_default_family(boolean is_default_family) {
        this.is_default_family = is_default_family;
    }

}
