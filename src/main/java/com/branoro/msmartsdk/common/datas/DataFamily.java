/*
 * Exposes a stored Family entity through getters and setters that read and write its columns
 * directly, plus two per-user flags held only in this wrapper. Because the flags are not in the
 * entity, two wrappers around the same Family can disagree on them, depending on whose membership
 * each was read for. The creator's id has only a getter here.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Family;

import java.io.Serializable;

/**
 * A family, wrapping the stored {@link Family}; the default and parent flags belong to the user
 * it was read for.
 */
public class DataFamily implements Serializable {

    /** The family id stored while no family is chosen. */
    public static final long INVALID_FAMILY_ID = -1L;

    /**
     * The no-argument constructor makes a fresh Family, while the other keeps the caller's
     * instance, so setters here change that instance.
     */
    private Family family;
    /**
     * Both flags start false; rebuilding a wrapper from its Family alone leaves them false until
     * set again.
     */
    private boolean isDefaultFamily;
    private boolean isParent;

    public DataFamily() {
        this(new Family());
    }

    public DataFamily(Family family) {
        this.family = family;
    }

    public Family getFamilyEntity() {
        return family;
    }

    public Long getFamilyId() {
        return family.getFamily_id();
    }

    public void setFamilyId(Long familyId) {
        family.setFamily_id(familyId);
    }

    public String getFamilyNumber() {
        return family.getFamily_number();
    }

    public void setFamilyNumber(String familyNumber) {
        family.setFamily_number(familyNumber);
    }

    public String getFamilyName() {
        return family.getFamily_name();
    }

    public void setFamilyName(String familyName) {
        family.setFamily_name(familyName);
    }

    public String getDescription() {
        return family.getFamily_description();
    }

    public void setDescription(String description) {
        family.setFamily_description(description);
    }

    public String getAddress() {
        return family.getFamily_address();
    }

    public void setAddress(String address) {
        family.setFamily_address(address);
    }

    public String getCoordinate() {
        // The coordinate is an opaque string passed straight to the entity.
        return family.getFamily_coordinate();
    }

    public void setCoordinate(String coordinate) {
        family.setFamily_coordinate(coordinate);
    }

    public String getCreateTime() {
        // The create time is kept as text exactly as given; nothing here parses or checks it.
        return family.getFamily_create_time();
    }

    public void setCreateTime(String createTime) {
        family.setFamily_create_time(createTime);
    }

    public Long getCreatorUserId() {
        return family.getCreator_user_id();
    }

    public String getCreateUserEmail() {
        return family.getCreator_email();
    }

    public void setCreateUserEmail(String email) {
        family.setCreator_email(email);
    }

    public String getCreateUserMobile() {
        return family.getCreator_mobile();
    }

    public void setCreateUserMobile(String mobile) {
        family.setCreator_mobile(mobile);
    }

    public String getCreateUserNickName() {
        return family.getCreator_nickname();
    }

    public void setCreateUserNickName(String nickName) {
        family.setCreator_nickname(nickName);
    }

    public boolean isDefaultFamily() {
        return isDefaultFamily;
    }

    public void setIsDefaultFamily(boolean isDefaultFamily) {
        this.isDefaultFamily = isDefaultFamily;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }
}
