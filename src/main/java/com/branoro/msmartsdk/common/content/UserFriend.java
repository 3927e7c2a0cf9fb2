/*
 * Plain holder for one user-to-friend row: a user id, a friend id and the friend's note name. It
 * has no key field, and no field is required.
 */
package com.branoro.msmartsdk.common.content;

/**
 * A friend of a user (a user a device is shared with).
 * Entity mapped to table "USER_FRIEND", in the layout greenDAO 2.1.0's generator writes.
 */
public class UserFriend {

    /**
     * All three fields are boxed so that a missing value stays null. UserFriendDao binds nothing
     * for null, so the column becomes SQL NULL, and it reads NULL back as null.
     */
    private Long user_id;
    private Long friend_id;
    private String friend_note_name;

    public UserFriend() {
    }

    /**
     * The argument order is the column order that UserFriendDao.readEntity passes in: user,
     * friend, note name.
     */
    public UserFriend(Long user_id, Long friend_id, String friend_note_name) {
        this.user_id = user_id;
        this.friend_id = friend_id;
        this.friend_note_name = friend_note_name;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(Long friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_note_name() {
        return friend_note_name;
    }

    public void setFriend_note_name(String friend_note_name) {
        this.friend_note_name = friend_note_name;
    }

}
