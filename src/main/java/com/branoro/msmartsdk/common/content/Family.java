/*
 * Holds one FAMILY row as a plain Serializable bean. Unlike Device, its key field is family_id
 * itself, so FamilyDao reads and writes the key through getFamily_id and setFamily_id, and that
 * value is the SQLite row id. Every field is a reference type, so any of them may be null, and the
 * table declares no NOT NULL column.
 */
package com.branoro.msmartsdk.common.content;

/**
 * A family (home group), keyed by the server's family id.
 * Entity mapped to table "FAMILY", in the layout greenDAO 2.1.0's generator writes.
 */
public class Family implements java.io.Serializable {

    /**
     * Serves as the table key. If left null before insert, FamilyDao binds NULL, SQLite picks the
     * value, and it is then set here. A value given before insert is stored as the key unchanged.
     */
    private Long family_id;
    private String family_number;
    private String family_name;
    private String family_description;
    private String family_address;
    private String family_coordinate;
    /**
     * Kept as text and never parsed here, so its format is whatever the caller stores.
     */
    private String family_create_time;
    /**
     * Boxed, so an unknown creator is stored as NULL rather than 0. It is the only numeric field
     * besides the key.
     */
    private Long creator_user_id;
    private String creator_email;
    private String creator_mobile;
    private String creator_nickname;

    /**
     * Leaves every field null, including the key.
     */
    public Family() {
    }

    public Family(Long family_id) {
        this.family_id = family_id;
    }

    /**
     * The parameter order equals FamilyDao's column order 0 to 10, and readEntity passes cursor
     * values through in that order. Swapping two adjacent String parameters here would silently
     * swap the columns, since the types still match.
     */
    public Family(Long family_id, String family_number, String family_name, String family_description, String family_address, String family_coordinate, String family_create_time, Long creator_user_id, String creator_email, String creator_mobile, String creator_nickname) {
        this.family_id = family_id;
        this.family_number = family_number;
        this.family_name = family_name;
        this.family_description = family_description;
        this.family_address = family_address;
        this.family_coordinate = family_coordinate;
        this.family_create_time = family_create_time;
        this.creator_user_id = creator_user_id;
        this.creator_email = creator_email;
        this.creator_mobile = creator_mobile;
        this.creator_nickname = creator_nickname;
    }

    public Long getFamily_id() {
        return family_id;
    }

    public void setFamily_id(Long family_id) {
        this.family_id = family_id;
    }

    public String getFamily_number() {
        return family_number;
    }

    public void setFamily_number(String family_number) {
        this.family_number = family_number;
    }

    public String getFamily_name() {
        return family_name;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public String getFamily_description() {
        return family_description;
    }

    public void setFamily_description(String family_description) {
        this.family_description = family_description;
    }

    public String getFamily_address() {
        return family_address;
    }

    public void setFamily_address(String family_address) {
        this.family_address = family_address;
    }

    public String getFamily_coordinate() {
        return family_coordinate;
    }

    public void setFamily_coordinate(String family_coordinate) {
        this.family_coordinate = family_coordinate;
    }

    public String getFamily_create_time() {
        return family_create_time;
    }

    public void setFamily_create_time(String family_create_time) {
        this.family_create_time = family_create_time;
    }

    public Long getCreator_user_id() {
        return creator_user_id;
    }

    public void setCreator_user_id(Long creator_user_id) {
        this.creator_user_id = creator_user_id;
    }

    public String getCreator_email() {
        return creator_email;
    }

    public void setCreator_email(String creator_email) {
        this.creator_email = creator_email;
    }

    public String getCreator_mobile() {
        return creator_mobile;
    }

    public void setCreator_mobile(String creator_mobile) {
        this.creator_mobile = creator_mobile;
    }

    public String getCreator_nickname() {
        return creator_nickname;
    }

    public void setCreator_nickname(String creator_nickname) {
        this.creator_nickname = creator_nickname;
    }

}
