/*
 * Wraps a stored family-user link, reading ids and the default flag straight from the entity.
 * Parenthood is derived, not stored: isParent is true only for role id ROLE_PARENT, so every other
 * role, known or not, counts as a plain member.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.FamilyUser;

/**
 * A family-user link, wrapping the stored {@link FamilyUser}.
 */
public class DataFamilyUser {

    /** Role id of a family's parent. */
    private static final int ROLE_PARENT = 1001;

    private FamilyUser familyUser;

    public DataFamilyUser(FamilyUser familyUser) {
        this.familyUser = familyUser;
    }

    public FamilyUser getFamilyUserEntity() {
        return familyUser;
    }

    public Long getFamilyId() {
        return familyUser.getFamily_id();
    }

    public Long getUserId() {
        return familyUser.getUser_id();
    }

    public boolean getIsDefaultFamily() {
        return familyUser.getIs_default_family();
    }

    public void setIsDefaultFamily(boolean isDefaultFamily) {
        familyUser.setIs_default_family(isDefaultFamily);
    }

    public boolean isParent() {
        return familyUser.getRole_id() == ROLE_PARENT;
    }
}
