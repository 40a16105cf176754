/*
 * Gives one session its own DAO instances: the constructor copies each registered DaoConfig from
 * DaoMaster's map, sets up an identity scope of the requested type on the copy, builds the DAO
 * from it and registers it under its entity class. Because the copies belong to one session,
 * entity caches are not shared between sessions. The getters only return the instances built here.
 */
package com.mitebex.playerpro.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO for each entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final ChannelDao channelDao;
    private final PackageDao packageDao;
    private final PackageFilmDao packageFilmDao;
    private final PackageSeriesDao packageSeriesDao;
    private final VodChannelDao vodChannelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        channelDao = new ChannelDao(config(daoConfigMap, ChannelDao.class, type), this);
        packageDao = new PackageDao(config(daoConfigMap, PackageDao.class, type), this);
        packageFilmDao = new PackageFilmDao(config(daoConfigMap, PackageFilmDao.class, type), this);
        packageSeriesDao = new PackageSeriesDao(config(daoConfigMap, PackageSeriesDao.class, type), this);
        vodChannelDao = new VodChannelDao(config(daoConfigMap, VodChannelDao.class, type), this);
        // Maps each entity class to its DAO so the session's generic calls, such as
        // insert(entity), reach the right one.
        registerDao(Channel.class, channelDao);
        registerDao(Package.class, packageDao);
        registerDao(PackageFilm.class, packageFilmDao);
        registerDao(PackageSeries.class, packageSeriesDao);
        registerDao(VodChannel.class, vodChannelDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning keeps the master's config free of this session's cache; a daoClass that was
        // never registered makes get return null and clone throw NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public PackageDao getPackageDao() {
        return packageDao;
    }

    public PackageFilmDao getPackageFilmDao() {
        return packageFilmDao;
    }

    public PackageSeriesDao getPackageSeriesDao() {
        return packageSeriesDao;
    }

    public VodChannelDao getVodChannelDao() {
        return vodChannelDao;
    }
}
