/*
 * Reads and writes user rows and returns them as DataUser wrappers. Lookups by user id use the
 * User_id column, while an account string is matched against the email or mobile column. Every
 * write except deleteUser first looks for an existing row by user id, so insertUser acts as an
 * upsert and the update methods need the user to exist. FamilyDBImpl calls deleteUser while
 * deleting a family.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.content.UserDao;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;

import java.util.ArrayList;
import java.util.List;

public class UserDBImpl extends BaseDBImpl implements IUserDB {


    /**
     * The email format is tested first, then the mobile format. An account that matches neither
     * runs no query and returns null, and the first of several matching rows is used.
     */
    @Override
    public DataUser queryUserByAccount(String account) {
        List<User> users = new ArrayList<>();
        if (RegularManager.checkMailRegular(account)) {
            users = getUserDao().queryBuilder().where(UserDao.Properties.User_email.eq(account)).list();
        } else if (RegularManager.checkMobileNumber(account)) {
            users = getUserDao().queryBuilder().where(UserDao.Properties.User_mobile.eq(account)).list();
        }

        DataUser dataUser = null;
        if (users.size() > 0) {
            dataUser = new DataUser(users.get(0));
        }

        return dataUser;
    }

    @Override
    public DataUser queryUserByUserId(Long userId) {
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.User_id.eq(userId)).list();
        DataUser dataUser = null;
        if (users.size() > 0) {
            dataUser = new DataUser(users.get(0));
        }

        return dataUser;
    }

    /**
     * Inserts when no row has this user id and updates otherwise, so true is returned for every
     * non-null user.
     */
    @Override
    public boolean insertUser(User user) {
        if (null == user) {
            return false;
        } else {
            DataUser rhDataUser = queryUserByUserId(user.getUser_id());
            if (null == rhDataUser) {
                getUserDao().insertOrReplace(user);
            } else {
                getUserDao().update(user);
            }
        }

        return true;
    }

    /**
     * Removes by primary key without checking that a row exists, so it returns true even when
     * nothing was deleted.
     */
    @Override
    public boolean deleteUser(Long userId) {
        getUserDao().deleteByKey(userId);
        return true;
    }

    /**
     * A null or empty nickname returns false before any lookup, and a missing user logs an error
     * and returns false.
     */
    @Override
    public boolean updateNickName(Long userId, String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            DataUser rhDataUser = queryUserByUserId(userId);
            if (null == rhDataUser) {
                LogUtils.e("UserDBImpl", "update user nickName failed : cannot find user by userId=" + userId);
                return false;
            } else {
                rhDataUser.setNickName(nickName);
                getUserDao().update(rhDataUser.getUserEntity());
                return true;
            }
        }

        return false;
    }

    /**
     * Only an existing user is written, and the passed object is stored as given.
     */
    @Override
    public boolean updateUser(User user) {
        if (null != user) {
            DataUser rhDataUser = queryUserByUserId(user.getUser_id());
            if (null != rhDataUser) {
                getUserDao().update(user);
                return true;
            }
        }
        return false;
    }


}
