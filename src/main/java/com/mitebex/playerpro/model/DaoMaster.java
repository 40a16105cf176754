/*
 * Sets up the schema for the five entity tables: the static methods run each DAO's CREATE or DROP
 * in one fixed order, and the constructor registers each DAO class so the library keeps a
 * DaoConfig for it in daoConfigMap. newSession passes that map on to a DaoSession, and
 * DevOpenHelper builds the tables when the database file is first created.
 */
package com.mitebex.playerpro.model;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the schema: creates and drops the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Given both to the superclass and to DevOpenHelper; a value above the one stored in an
     * existing database sends the helper to its upgrade path instead of onCreate.
     */
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(Database db, boolean ifNotExists) {
        ChannelDao.createTable(db, ifNotExists);
        PackageDao.createTable(db, ifNotExists);
        PackageFilmDao.createTable(db, ifNotExists);
        PackageSeriesDao.createTable(db, ifNotExists);
        VodChannelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ChannelDao.dropTable(db, ifExists);
        PackageDao.dropTable(db, ifExists);
        PackageFilmDao.dropTable(db, ifExists);
        PackageSeriesDao.dropTable(db, ifExists);
        VodChannelDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO class left out here gets no entry in daoConfigMap, and DaoSession would then fail
        // when it clones that config.
        registerDaoClass(ChannelDao.class);
        registerDaoClass(PackageDao.class);
        registerDaoClass(PackageFilmDao.class);
        registerDaoClass(PackageSeriesDao.class);
        registerDaoClass(VodChannelDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; DatabaseManager.OpenHelper handles upgrades. */
    public static class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough because onCreate runs only on a database with no tables yet; an
            // existing table here would make the CREATE throw.
            createAllTables(db, false);
        }
    }
}
