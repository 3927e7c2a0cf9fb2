/*
 * Gives every table accessor one getter per DAO and per sibling accessor. Each getter resolves
 * DBManager.getInstance() on every call instead of caching, so an accessor always reaches the
 * session of the current SDK context. This holds even after DBManager has closed the old database
 * and built a new one. A DAO kept in a local variable across such a switch would still point at
 * the closed database.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.AccountDao;
import com.branoro.msmartsdk.common.content.DeviceDao;
import com.branoro.msmartsdk.common.content.DeviceTypeNameDao;
import com.branoro.msmartsdk.common.content.FamilyDao;
import com.branoro.msmartsdk.common.content.FamilyDeviceDao;
import com.branoro.msmartsdk.common.content.FamilyUserDao;
import com.branoro.msmartsdk.common.content.ManagerDao;
import com.branoro.msmartsdk.common.content.ManagerDeviceDao;
import com.branoro.msmartsdk.common.content.UserDao;
import com.branoro.msmartsdk.common.content.UserDeviceDao;
import com.branoro.msmartsdk.common.content.UserFriendDao;

/**
 * Base of the table accessors: the DAOs of the current session and the sibling accessors, all
 * taken from {@link DBManager}.
 */
public abstract class BaseDBImpl {

    /**
     * Any of these calls can open the database, because getInstance builds a new DBManager when
     * the SDK's app context has changed.
     */
    protected AccountDao getAccountDao() {
        return DBManager.getInstance().getDaoSession().getAccountDao();
    }

    protected DeviceDao getDeviceDao() {
        return DBManager.getInstance().getDaoSession().getDeviceDao();
    }

    protected DeviceTypeNameDao getDeviceTypeNameDao() {
        return DBManager.getInstance().getDaoSession().getDeviceTypeNameDao();
    }

    protected FamilyDao getFamilyDao() {
        return DBManager.getInstance().getDaoSession().getFamilyDao();
    }

    protected FamilyDeviceDao getFamilyDeviceDao() {
        return DBManager.getInstance().getDaoSession().getFamilyDeviceDao();
    }

    protected FamilyUserDao getFamilyUserDao() {
        return DBManager.getInstance().getDaoSession().getFamilyUserDao();
    }

    protected ManagerDao getManagerDao() {
        return DBManager.getInstance().getDaoSession().getManagerDao();
    }

    protected ManagerDeviceDao getManagerDeviceDao() {
        return DBManager.getInstance().getDaoSession().getManagerDeviceDao();
    }

    protected UserDao getUserDao() {
        return DBManager.getInstance().getDaoSession().getUserDao();
    }

    protected UserDeviceDao getUserDeviceDao() {
        return DBManager.getInstance().getDaoSession().getUserDeviceDao();
    }

    protected UserFriendDao getUserFriendDao() {
        return DBManager.getInstance().getDaoSession().getUserFriendDao();
    }

    /**
     * The sibling accessors come from the current DBManager. After a context switch they are the
     * new instance's objects, not those of the instance that created this one.
     */
    protected IDeviceDB getDeviceDB() {
        return DBManager.getInstance().getDeviceDB();
    }

    protected IFamilyDB getFamilyDB() {
        return DBManager.getInstance().getFamilyDB();
    }

    protected IFamilyDeviceDB getFamilyDeviceDB() {
        return DBManager.getInstance().getFamilyDeviceDB();
    }

    protected IUserDB getUserDB() {
        return DBManager.getInstance().getUserDB();
    }

    protected IUserDeviceDB getUserDeviceDB() {
        return DBManager.getInstance().getUserDeviceDB();
    }
}
