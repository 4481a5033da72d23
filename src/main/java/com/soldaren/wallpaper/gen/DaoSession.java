/*
 * A greenDAO session that serves the single LocalVideo entity. The constructor takes the
 * LocalVideoDao config from the map, gives it an identity scope of the requested type, and
 * registers the DAO. clear empties that scope of cached entities.
 */
package com.soldaren.wallpaper.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig daoConfig;
    
    private final LocalVideoDao localVideoDao;
    
    public DaoSession(Database database, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(database);
        // The config is cloned so that this session's identity scope is not shared with other
        // sessions built from the same map.
        this.daoConfig = daoConfigMap.get(LocalVideoDao.class).clone();
        this.daoConfig.initIdentityScope(identityScopeType);
        this.localVideoDao = new LocalVideoDao(this.daoConfig, this);
        registerDao(LocalVideo.class, this.localVideoDao);
    }
    
    public void clear() {
        this.daoConfig.clearIdentityScope();
    }
    
    public LocalVideoDao getLocalVideoDao() {
        return this.localVideoDao;
    }
}
