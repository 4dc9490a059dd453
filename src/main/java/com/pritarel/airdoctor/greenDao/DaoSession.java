package com.pritarel.airdoctor.greenDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pritarel.airdoctor.bean.DeviceInfo;
import com.pritarel.airdoctor.bean.PmDataRecord;

/**
 * Registers the two DAOs, so the session's generic methods (queryBuilder, insertOrReplace,
 * deleteAll ...) serve PmDataRecord and DeviceInfo. In the form greenDAO 3.3.0 generates.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pmInfoTableDaoConfig;
    private final DaoConfig userInfoTableDaoConfig;

    private final PmInfoTableDao pmInfoTableDao;
    private final UserInfoTableDao userInfoTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        pmInfoTableDaoConfig = daoConfigMap.get(PmInfoTableDao.class).clone();
        pmInfoTableDaoConfig.initIdentityScope(type);

        userInfoTableDaoConfig = daoConfigMap.get(UserInfoTableDao.class).clone();
        userInfoTableDaoConfig.initIdentityScope(type);

        pmInfoTableDao = new PmInfoTableDao(pmInfoTableDaoConfig, this);
        userInfoTableDao = new UserInfoTableDao(userInfoTableDaoConfig, this);

        registerDao(PmDataRecord.class, pmInfoTableDao);
        registerDao(DeviceInfo.class, userInfoTableDao);
    }

}
