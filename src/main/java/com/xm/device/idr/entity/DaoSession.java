package com.xm.device.idr.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Per-session container that gives each of the three DAOs its own copy of the shared
 * configuration, using the identity scope type chosen by DaoMaster. The constructor clones each
 * config from the map, sets up its scope, builds the DAO on it, and registers the DAO under its
 * entity class so the session's generic methods can find it.
 */
public class DaoSession extends AbstractDaoSession {

    public final DaoConfig callRecordDaoConfig;
    public final DaoConfig callRecordNewDaoConfig;
    public final DaoConfig showAlarmNotificationInfoDaoConfig;

    public final CallRecordDao callRecordDao;
    public final CallRecordNewDao callRecordNewDao;
    public final ShowAlarmNotificationInfoDao showAlarmNotificationInfoDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache separate from other sessions built from the
        // same map. The map must hold an entry for the DAO class.
        callRecordDaoConfig = daoConfigMap.get(CallRecordDao.class).clone();
        callRecordDaoConfig.initIdentityScope(type);

        callRecordNewDaoConfig = daoConfigMap.get(CallRecordNewDao.class).clone();
        callRecordNewDaoConfig.initIdentityScope(type);

        showAlarmNotificationInfoDaoConfig = daoConfigMap.get(ShowAlarmNotificationInfoDao.class).clone();
        showAlarmNotificationInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built after the configs because each DAO takes its own config and this
        // session.
        callRecordDao = new CallRecordDao(callRecordDaoConfig, this);
        callRecordNewDao = new CallRecordNewDao(callRecordNewDaoConfig, this);
        showAlarmNotificationInfoDao = new ShowAlarmNotificationInfoDao(showAlarmNotificationInfoDaoConfig, this);

        registerDao(CallRecord.class, callRecordDao);
        registerDao(CallRecordNew.class, callRecordNewDao);
        registerDao(ShowAlarmNotificationInfo.class, showAlarmNotificationInfoDao);
    }

    public void clear() {
        // Empties the cached entities of every DAO, so later loads read fresh rows from the
        // database.
        callRecordDaoConfig.clearIdentityScope();
        callRecordNewDaoConfig.clearIdentityScope();
        showAlarmNotificationInfoDaoConfig.clearIdentityScope();
    }

    public CallRecordDao getCallRecordDao() {
        return callRecordDao;
    }

    public CallRecordNewDao getCallRecordNewDao() {
        return callRecordNewDao;
    }

    public ShowAlarmNotificationInfoDao getShowAlarmNotificationInfoDao() {
        return showAlarmNotificationInfoDao;
    }

}
