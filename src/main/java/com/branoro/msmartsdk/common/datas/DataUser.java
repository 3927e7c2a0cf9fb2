/*
 * Wraps a stored User entity and exposes its id, mail, mobile number and nickname. Every getter
 * and the nickname setter read or change that one entity, which getUserEntity hands out as is.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.User;

import java.io.Serializable;

/**
 * A user, wrapping the stored {@link User}.
 */
public class DataUser implements Serializable {

    /**
     * The user id stored while nobody is signed in (the same value as DataFamily.INVALID_FAMILY_ID,
     * both compared with the stored user id).
     */
    public static final long INVALID_USER_ID = -1L;

    /**
     * Never replaced after construction; a null passed in makes every accessor throw
     * NullPointerException.
     */
    private User user;

    public DataUser(User user) {
        this.user = user;
    }

    /**
     * A signed-in user: the account name is kept as the mail address.
     */
    public DataUser(Long userId, String account, String nickName) {
        // Passes userId, nickName and account into the User constructor and null for its other six
        // arguments.
        this(new User(userId, nickName, null, null, null, null, null, account, null));
    }

    public User getUserEntity() {
        return user;
    }

    public Long getUserId() {
        return user.getUser_id();
    }

    public String getMail() {
        return user.getUser_email();
    }

    public String getMobilePhoneNumber() {
        return user.getUser_mobile();
    }

    public String getNickName() {
        return user.getUser_nickname();
    }

    public void setNickName(String nickName) {
        user.setUser_nickname(nickName);
    }
}
