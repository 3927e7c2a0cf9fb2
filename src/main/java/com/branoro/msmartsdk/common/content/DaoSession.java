/*
 * Builds one DAO for each entity from the master's configuration map and registers it under its
 * entity class, so the session can route generic calls by entity type. The constructor works in
 * three steps, in this order. First it clones each configuration and gives it an identity scope of
 * the requested type. Then it creates each DAO on its configuration with this session, and finally
 * it registers each DAO. Every DAO must appear in all three steps and in clear, so adding an
 * entity means adding a line to each.
 */
package com.branoro.msmartsdk.common.content;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAO of every entity of the schema.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies give this session caches of its own, apart from other sessions made from the
     * same master.
     */
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig deviceTypeNameDaoConfig;
    private final DaoConfig familyDaoConfig;
    private final DaoConfig familyDeviceDaoConfig;
    private final DaoConfig familyUserDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userDeviceDaoConfig;
    private final DaoConfig userFriendDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig managerDaoConfig;
    private final DaoConfig managerDeviceDaoConfig;

    private final DeviceDao deviceDao;
    private final DeviceTypeNameDao deviceTypeNameDao;
    private final FamilyDao familyDao;
    private final FamilyDeviceDao familyDeviceDao;
    private final FamilyUserDao familyUserDao;
    private final UserDao userDao;
    private final UserDeviceDao userDeviceDao;
    private final UserFriendDao userFriendDao;
    private final AccountDao accountDao;
    private final ManagerDao managerDao;
    private final ManagerDeviceDao managerDeviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // initIdentityScope sets up the cache on the copy only, so the master's map stays
        // unchanged for the next session.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceTypeNameDaoConfig = daoConfigMap.get(DeviceTypeNameDao.class).clone();
        deviceTypeNameDaoConfig.initIdentityScope(type);

        familyDaoConfig = daoConfigMap.get(FamilyDao.class).clone();
        familyDaoConfig.initIdentityScope(type);

        familyDeviceDaoConfig = daoConfigMap.get(FamilyDeviceDao.class).clone();
        familyDeviceDaoConfig.initIdentityScope(type);

        familyUserDaoConfig = daoConfigMap.get(FamilyUserDao.class).clone();
        familyUserDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userDeviceDaoConfig = daoConfigMap.get(UserDeviceDao.class).clone();
        userDeviceDaoConfig.initIdentityScope(type);

        userFriendDaoConfig = daoConfigMap.get(UserFriendDao.class).clone();
        userFriendDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        managerDaoConfig = daoConfigMap.get(ManagerDao.class).clone();
        managerDaoConfig.initIdentityScope(type);

        managerDeviceDaoConfig = daoConfigMap.get(ManagerDeviceDao.class).clone();
        managerDeviceDaoConfig.initIdentityScope(type);


        // DAOs are created only after every configuration is ready, and each one is handed this
        // session.
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        deviceTypeNameDao = new DeviceTypeNameDao(deviceTypeNameDaoConfig, this);
        familyDao = new FamilyDao(familyDaoConfig, this);
        familyDeviceDao = new FamilyDeviceDao(familyDeviceDaoConfig, this);
        familyUserDao = new FamilyUserDao(familyUserDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userDeviceDao = new UserDeviceDao(userDeviceDaoConfig, this);
        userFriendDao = new UserFriendDao(userFriendDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        managerDao = new ManagerDao(managerDaoConfig, this);
        managerDeviceDao = new ManagerDeviceDao(managerDeviceDaoConfig, this);


        // registerDao maps the entity class to its DAO. AbstractDaoSession's generic methods, such
        // as insert with an entity, look up the DAO here by the entity's class.
        registerDao(Device.class, deviceDao);
        registerDao(DeviceTypeName.class, deviceTypeNameDao);
        registerDao(Family.class, familyDao);
        registerDao(FamilyDevice.class, familyDeviceDao);
        registerDao(FamilyUser.class, familyUserDao);
        registerDao(User.class, userDao);
        registerDao(UserDevice.class, userDeviceDao);
        registerDao(UserFriend.class, userFriendDao);
        registerDao(Account.class, accountDao);
        registerDao(Manager.class, managerDao);
        registerDao(ManagerDevice.class, managerDeviceDao);
    }

    /**
     * Empties each entity cache, so later loads read rows from the database again. No row in the
     * database is changed.
     */
    public void clear() {
        deviceDaoConfig.getIdentityScope().clear();
        deviceTypeNameDaoConfig.getIdentityScope().clear();
        familyDaoConfig.getIdentityScope().clear();
        familyDeviceDaoConfig.getIdentityScope().clear();
        familyUserDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        userDeviceDaoConfig.getIdentityScope().clear();
        userFriendDaoConfig.getIdentityScope().clear();
        accountDaoConfig.getIdentityScope().clear();
        managerDaoConfig.getIdentityScope().clear();
        managerDeviceDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceTypeNameDao getDeviceTypeNameDao() {
        return deviceTypeNameDao;
    }

    public FamilyDao getFamilyDao() {
        return familyDao;
    }

    public FamilyDeviceDao getFamilyDeviceDao() {
        return familyDeviceDao;
    }

    public FamilyUserDao getFamilyUserDao() {
        return familyUserDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserDeviceDao getUserDeviceDao() {
        return userDeviceDao;
    }

    public UserFriendDao getUserFriendDao() {
        return userFriendDao;
    }

    /**
     * This DAO's identity scope belongs to this session alone, so clear here leaves other
     * sessions' cached Accounts alone.
     */
    public AccountDao getAccountDao() {
        return accountDao;
    }

    public ManagerDao getManagerDao() {
        return managerDao;
    }

    public ManagerDeviceDao getManagerDeviceDao() {
        return managerDeviceDao;
    }

}
