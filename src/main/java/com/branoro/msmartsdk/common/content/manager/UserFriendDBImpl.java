/*
 * Records friendships as one row per user-and-friend pair, checking for the pair before inserting.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.UserFriend;
import com.branoro.msmartsdk.common.content.UserFriendDao;

/**
 * Access to the user-friend table.
 */
public class UserFriendDBImpl extends BaseDBImpl {

    /**
     * Adds the pair once; a pair already stored is kept. False for null.
     */
    public boolean insertUserFriend(UserFriend userFriend) {
        if (null == userFriend) {
            return false;
        }
        // Only the two ids are matched. A second insert of the same pair with a different note
        // name leaves the stored note name unchanged and still returns true.
        if (getUserFriendDao().queryBuilder().where(UserFriendDao.Properties.User_id.eq(userFriend.getUser_id()),
                UserFriendDao.Properties.Friend_id.eq(userFriend.getFriend_id())).list().isEmpty()) {
            getUserFriendDao().insert(userFriend);
        }
        return true;
    }
}
