/*
 * Builds one DAO per entity type over a shared database, giving each its own copy of the
 * configuration so identity caches belong to this session. Callers get the DAOs through the
 * getters, and clear() empties those caches without touching the database.
 */
package com.app.demos.sqlite;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig commodityDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig storeDaoConfig;
    private final DaoConfig discussDaoConfig;

    private final CommodityDao commodityDao;
    private final UserInfoDao userInfoDao;
    private final StoreDao storeDao;
    private final DiscussDao discussDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the four DAO classes, or get returns null
        // and clone fails. Cloning leaves the shared map entries untouched when the identity scope
        // is set up.
        commodityDaoConfig = daoConfigMap.get(CommodityDao.class).clone();
        commodityDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        storeDaoConfig = daoConfigMap.get(StoreDao.class).clone();
        storeDaoConfig.initIdentityScope(type);

        discussDaoConfig = daoConfigMap.get(DiscussDao.class).clone();
        discussDaoConfig.initIdentityScope(type);

        commodityDao = new CommodityDao(commodityDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        storeDao = new StoreDao(storeDaoConfig, this);
        discussDao = new DiscussDao(discussDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic entity methods
        // find the right table.
        registerDao(Commodity.class, commodityDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Store.class, storeDao);
        registerDao(Discuss.class, discussDao);
    }
    
    public void clear() {
        // After clear(), loads go back to the database rather than returning cached objects.
        commodityDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        storeDaoConfig.getIdentityScope().clear();
        discussDaoConfig.getIdentityScope().clear();
    }

    public CommodityDao getCommodityDao() {
        return commodityDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public StoreDao getStoreDao() {
        return storeDao;
    }

    public DiscussDao getDiscussDao() {
        return discussDao;
    }

}
