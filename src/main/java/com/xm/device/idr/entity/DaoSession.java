package com.xm.device.idr.entity;

import java.util.Map;

import m.b.b.c_2;
import m.b.b.j.d_2;
import m.b.b.k.a;

public class DaoSession extends c_2 {

    public final a callRecordDaoConfig;
    public final a callRecordNewDaoConfig;
    public final a showAlarmNotificationInfoDaoConfig;

    public final CallRecordDao callRecordDao;
    public final CallRecordNewDao callRecordNewDao;
    public final ShowAlarmNotificationInfoDao showAlarmNotificationInfoDao;

    public DaoSession(m.b.b.i.a db, d_2 type, Map<Class<? extends m.b.b.a<?, ?>>, a>
            daoConfigMap) {
        super(db);

        // Each config is cloned so setting the type does not touch the shared entries in
        // daoConfigMap. A DAO class missing from the map fails here with NullPointerException.
        callRecordDaoConfig = daoConfigMap.get(CallRecordDao.class).clone();
        callRecordDaoConfig.d(type);

        callRecordNewDaoConfig = daoConfigMap.get(CallRecordNewDao.class).clone();
        callRecordNewDaoConfig.d(type);

        showAlarmNotificationInfoDaoConfig = daoConfigMap.get(ShowAlarmNotificationInfoDao.class).clone();
        showAlarmNotificationInfoDaoConfig.d(type);

        // The DAOs take the cloned configs, so they must be built after the clone and type calls
        // above.
        callRecordDao = new CallRecordDao(callRecordDaoConfig, this);
        callRecordNewDao = new CallRecordNewDao(callRecordNewDaoConfig, this);
        showAlarmNotificationInfoDao = new ShowAlarmNotificationInfoDao(showAlarmNotificationInfoDaoConfig, this);

        registerDao(CallRecord.class, callRecordDao);
        registerDao(CallRecordNew.class, callRecordNewDao);
        registerDao(ShowAlarmNotificationInfo.class, showAlarmNotificationInfoDao);
    }

    public void clear() {
        callRecordDaoConfig.a();
        callRecordNewDaoConfig.a();
        showAlarmNotificationInfoDaoConfig.a();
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
