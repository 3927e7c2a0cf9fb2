/*
 * Declares lookups of a user by account or by id, returned as DataUser. Writes take the User
 * entity or change a single field.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.datas.DataUser;

/**
 * Contract for the user table.
 */
public interface IUserDB {

    DataUser queryUserByAccount(String account);

    DataUser queryUserByUserId(Long userId);

    boolean insertUser(User user);

    boolean deleteUser(Long userId);

    boolean updateNickName(Long userId, String nickName);

    boolean updateUser(User user);
}
