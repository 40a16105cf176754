/*
 * Keeps the app's live channels, packages, series, films and VOD channels in a greenDAO database
 * file named "channels.db", which is opened lazily. Every other method reaches that database
 * through getDaoSession and its one shared DaoMaster and DaoSession. The save and sync methods
 * replace a whole table from a fresh list, but first copy favorite and lock flags from the
 * matching stored rows, so user marks survive each refresh. Query helpers filter by pack, parent,
 * type, name or flags, and getFavoriteContainers merges three kinds of favorites into one list.
 * AppContext.context must be set before the first call, since that call opens the database.
 */
package com.mitebex.playerpro.util;

import android.content.Context;
import android.os.Build;

import com.mitebex.playerpro.app.AppContext;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.ChannelContainer;
import com.mitebex.playerpro.model.ChannelDao;
import com.mitebex.playerpro.model.DaoMaster;
import com.mitebex.playerpro.model.DaoSession;
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.model.PackageDao;
import com.mitebex.playerpro.model.PackageFilm;
import com.mitebex.playerpro.model.PackageFilmDao;
import com.mitebex.playerpro.model.PackageSeries;
import com.mitebex.playerpro.model.PackageSeriesDao;
import com.mitebex.playerpro.model.PackageUtil;
import com.mitebex.playerpro.model.UserInfo;
import com.mitebex.playerpro.model.VodChannel;
import com.mitebex.playerpro.model.VodChannelDao;

import org.greenrobot.greendao.database.Database;

import java.util.List;

public class DatabaseManager {

    /**
     * Both fields are volatile so that the double-checked locking in getDaoMaster and
     * getDaoSession hands other threads a fully built object.
     */
    private static volatile DaoMaster daoMaster;
    private static volatile DaoSession daoSession;
    /**
     * Set by createUserInfo and returned by getUserInfo until the next createUserInfo call
     * replaces it.
     */
    private static UserInfo userInfo;

    public static class OpenHelper extends DaoMaster.DevOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * On a schema version change it passes three things to the helper call below: the
         * database, a callback pair that creates and drops every generated table, and the Package
         * and Channel DAO classes.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            com.github.a.a.a.a_2.a(db, new com.github.a.a.a.a_2.a_3() {
                @Override
                public void a(Database db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void b(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);
                }
            }, PackageDao.class, ChannelDao.class);
        }
    }

    /**
     * The null check is repeated inside the lock, so two threads racing on first use open the
     * database only once.
     */
    public static DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            synchronized (DatabaseManager.class) {
                if (daoMaster == null) {
                    DaoMaster.DevOpenHelper helper =
                            new OpenHelper(AppContext.context, "channels.db");
                    Database db = helper.getWritableDb();
                    daoMaster = new DaoMaster(db);
                }
            }
        }
        return daoMaster;
    }

    public static void resetDatabase() {
        // Tables are dropped before they are created, so each one comes back empty; passing true
        // lets both steps tolerate tables that are already missing or already present.
        DaoMaster.dropAllTables(getDaoMaster().getDatabase(),true);
        DaoMaster.createAllTables(getDaoMaster().getDatabase(), true);
        // Also wipes every stored preference, including the active code that getUserInfo reads and
        // the flag that savePackages checks.
        PrefsUtil.clear2();
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            synchronized (DatabaseManager.class) {
                if (daoSession == null) {
                    // Calling getDaoMaster while holding the same class lock works because Java
                    // monitors are reentrant.
                    if (daoMaster == null) {
                        daoMaster = getDaoMaster();
                    }
                    daoSession = daoMaster.newSession();
                }
            }
        }
        return daoSession;
    }

    public static void saveChannels(List<Channel> channelList) {
        // insertOrReplace overwrites a row with the same key instead of failing on a duplicate,
        // and the Tx form writes the whole list in one transaction.
        getDaoSession().getChannelDao().insertOrReplaceInTx(channelList);
    }

    public static void savePackageFilms(List<PackageFilm> filmList, long packId) {
        // Unlike the other save methods, this one reads back the whole film table, not only
        // favorite or locked rows; films are matched by id, and the first match wins.
        List<PackageFilm> oldFilmList = getAllPackageFilms();
        if (oldFilmList != null && oldFilmList.size() > 0) {
            for (PackageFilm film : filmList) {
                for (PackageFilm oldFilm : oldFilmList) {
                    if (oldFilm.id.equals(film.id)) {
                        film.isFavorite = oldFilm.isFavorite;
                        film.isLock = oldFilm.isLock;
                        break;
                    }
                }
            }
        }
        // Clearing the table drops entries that are absent from the new list; the flags were
        // copied first because deleteAll erases them.
        getDaoSession().getPackageFilmDao().deleteAll();
        getDaoSession().getPackageFilmDao().insertOrReplaceInTx(filmList);
    }

    public static void savePackageSeries(List<PackageSeries> seriesList, long packId) {
        // Only favorite or locked series are read back, since other rows have no flags worth
        // keeping. Example: if stored series 7 is locked and the new list holds series 7, the new
        // object gets isLock true before the table is replaced.
        List<PackageSeries> oldSeriesList = getFavoriteLockedPackageSeries();
        if (oldSeriesList != null && oldSeriesList.size() > 0) {
            for (PackageSeries series : seriesList) {
                for (PackageSeries oldSeries : oldSeriesList) {
                    if (oldSeries.id.equals(series.id)) {
                        series.isFavorite = oldSeries.isFavorite;
                        series.isLock = oldSeries.isLock;
                        break;
                    }
                }
            }
        }
        getDaoSession().getPackageSeriesDao().deleteAll();
        getDaoSession().getPackageSeriesDao().insertOrReplaceInTx(seriesList);
    }

    public static void saveVodChannels(List<VodChannel> vodChannelList, long packId) {

        Logger.info("instert vodChannel start");

        long start = System.currentTimeMillis();

        // VOD channels are matched on the ch field rather than on an id.
        List<VodChannel> oldChannels = getFavoriteLockedVodChannels();
        if (oldChannels != null && oldChannels.size() > 0) {
            for (VodChannel vodChannel : vodChannelList) {
                for (VodChannel oldVodChannel : oldChannels) {
                    if (vodChannel.ch.equals(oldVodChannel.ch)) {
                        vodChannel.isFavorite = oldVodChannel.isFavorite;
                        vodChannel.isLock = oldVodChannel.isLock;
                        break;
                    }
                }
            }
        }


        getDaoSession().getVodChannelDao().deleteAll();
        getDaoSession().getVodChannelDao().insertOrReplaceInTx(vodChannelList);
        Logger.debug("sync vodchannel time " + (System.currentTimeMillis() - start));
    }

    public static void savePackages(List<Package> packageList, long packId) {
        // The value stored under the "1.3.0" key starts at 0. On the first call on a device, the
        // package table is cleared once, along with its saved favorites and locks. The value is
        // then set to 1, so later calls skip this step.
        if (PrefsUtil.getInt2("1.3.0", 0) == 0) {
            getDaoSession().getPackageDao().deleteAll();
            PrefsUtil.putInt2("1.3.0", 1);
        }
        List<Package> oldPackageList = getFavoriteLockedPackages();
        if (oldPackageList != null && oldPackageList.size() > 0) {
            for (Package pack : packageList) {
                for (Package oldPack : oldPackageList) {
                    if (oldPack.id.equals(pack.id)) {
                        pack.isFavorite = oldPack.isFavorite;
                        pack.isLock = oldPack.isLock;
                        break;
                    }
                }
            }
        }

        getDaoSession().getPackageDao().deleteAll();
        getDaoSession().getPackageDao().insertOrReplaceInTx(packageList);
    }

    public static Channel getChannel(String name) {
        // Looks the channel up by primary key using the given name, and returns null when no row
        // has that key.
        return getDaoSession().getChannelDao().load(name);
    }

    public static void updateChannel(Channel ch) {
        getDaoSession().getChannelDao().update(ch);
    }

    public static void updatePackageSeries(PackageSeries ps) {
        getDaoSession().getPackageSeriesDao().update(ps);
    }

    public static void updateVodChannel(VodChannel vch) {
        getDaoSession().getVodChannelDao().update(vch);
    }

    public static List<Channel> getChannelsByPack(long packId) {
        return getDaoSession().getChannelDao().queryBuilder().where(ChannelDao.Properties.PackId.eq(packId)).list();
    }

    /**
     * Runs the same query as getChannelsByPack.
     */
    public static List<Channel> getChannelsByPackId(long packId) {
        return getDaoSession().getChannelDao().queryBuilder().where(ChannelDao.Properties.PackId.eq(packId)).list();
    }

    public static List<VodChannel> getVodChannelsByPack(long packId) {
        return getDaoSession().getVodChannelDao().queryBuilder().where(VodChannelDao.Properties.PackId.eq(packId)).list();
    }

    public static List<Channel> searchChannels(String name) {
        // Matches names that contain the text anywhere, and SQLite's LIKE ignores ASCII case. A %
        // or _ in name acts as a wildcard, and at most 50 rows are returned.
        return getDaoSession().getChannelDao().queryBuilder().where(ChannelDao.Properties.Name.like("%" + name + "%")).limit(50).list();
    }

    public static void syncChannels(List<Channel> channelList, long packId) {
        long start = System.currentTimeMillis();
        // Loads every stored channel, not only the flagged ones, because the open count is carried
        // over as well.
        List<Channel> oldChannels = getDaoSession().getChannelDao().loadAll();
        if (oldChannels != null && oldChannels.size() > 0) {

            for (Channel channel : channelList) {
                for (Channel oldChannel : oldChannels) {
                    // Channels are matched by name, and favorite, lock and openTimes move to the
                    // new object, so a channel whose name changes upstream starts fresh.
                    if (oldChannel.name.equals(channel.name)) {
                        channel.isFavorite = oldChannel.isFavorite;
                        channel.isLock = oldChannel.isLock;
                        channel.openTimes = oldChannel.openTimes;
                        break;
                    }
                }
            }
        }



        getDaoSession().getChannelDao().deleteAll();
        // saveChannels runs after deleteAll, so it inserts into an empty table; the delete and the
        // insert are separate transactions.
        saveChannels(channelList);
        Logger.debug("sync channel time " + (System.currentTimeMillis() - start));
    }

    public static List<VodChannel> getFavoriteLockedVodChannels() {
        // whereOr lets a row qualify when either flag is true.
        return getDaoSession().getVodChannelDao().queryBuilder()
                .whereOr(VodChannelDao.Properties.IsFavorite.eq(true),
                        VodChannelDao.Properties.IsLock.eq(true)).list();
    }

    public static List<VodChannel> searchVodChannels(long packId, String name) {
        // Both conditions must hold, the same pack and a name containing the text, and at most six
        // rows are returned.
        return getDaoSession().getVodChannelDao().queryBuilder().where(VodChannelDao.Properties.PackId.eq(packId), VodChannelDao.Properties.Name.like("%" + name + "%")).limit(6).list();
    }

    public static VodChannel getVodChannelByName(String name) {
        // Matches the exact name; if several rows share it, only the first one returned is used,
        // and null means there is no match.
        List<VodChannel> list = getDaoSession().getVodChannelDao().queryBuilder().where(VodChannelDao.Properties.Name.eq(name)).limit(1).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }


    public static List<PackageFilm> getPackageFilmsByType(String type) {
        return getDaoSession().getPackageFilmDao().queryBuilder().where(PackageFilmDao.Properties.Type.eq(type)).list();
    }

    public static List<PackageFilm> getAllPackageFilms() {
        return getDaoSession().getPackageFilmDao().queryBuilder().list();
    }

    public static List<PackageFilm> getPackageFilmsByParentAndType(String parentId, String type) {
        // Both filters apply together, and the parent id is compared as a string here.
        return getDaoSession().getPackageFilmDao().queryBuilder().where(PackageFilmDao.Properties.ParentId.eq(parentId), PackageFilmDao.Properties.Type.eq(type)).list();
    }

    public static List<PackageSeries> getPackageSeriesByType(String type) {
        return getDaoSession().getPackageSeriesDao().queryBuilder().where(PackageSeriesDao.Properties.Type.eq(type)).list();
    }

    public static List<PackageSeries> getPackageSeriesByParent(long parentId) {
        return getDaoSession().getPackageSeriesDao().queryBuilder().where(PackageSeriesDao.Properties.ParentId.eq(parentId)).list();
    }

    public static List<PackageSeries> getFavoritePackageSeries(boolean isFavorite) {
        // Passing false returns the series that are not marked favorite.
        return getDaoSession().getPackageSeriesDao().queryBuilder().where(PackageSeriesDao.Properties.IsFavorite.eq(isFavorite)).list();
    }

    public static List<PackageSeries> getFavoriteLockedPackageSeries() {
        return getDaoSession().getPackageSeriesDao().queryBuilder()
                .whereOr(PackageSeriesDao.Properties.IsFavorite.eq(true),
                        PackageSeriesDao.Properties.IsLock.eq(true)).list();
    }

    public static List<PackageSeries> searchPackageSeries(long packId, String name) {
        // Works like searchVodChannels, except that packId is compared with the series' parent id.
        return getDaoSession().getPackageSeriesDao().queryBuilder().where(PackageSeriesDao.Properties.ParentId.eq(packId), PackageSeriesDao.Properties.Name.like("%" + name + "%")).limit(6).list();
    }

    public static List<PackageSeries> getPackageSeriesByPack(long packId) {
        return getDaoSession().getPackageSeriesDao().queryBuilder().where(PackageSeriesDao.Properties.ParentId.eq(packId)).list();
    }

    // matches series whose parent is any of the first four given ids
    public static List<PackageSeries> getPackageSeriesByParents(String... parentIds) {
        // Callers must pass at least four ids; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return getDaoSession().getPackageSeriesDao().queryBuilder().whereOr(
                PackageSeriesDao.Properties.ParentId.eq(parentIds[0]),
                PackageSeriesDao.Properties.ParentId.eq(parentIds[1]),
                PackageSeriesDao.Properties.ParentId.eq(parentIds[2]),
                PackageSeriesDao.Properties.ParentId.eq(parentIds[3])
        ).list();
    }

    public static List<Package> getPackagesByType(String type) {
        return getDaoSession().getPackageDao().queryBuilder().where(PackageDao.Properties.Type.eq(type)).list();
    }

    public static List<Package> getPackagesByParentAndType(String parentId, String type) {
        return getDaoSession().getPackageDao().queryBuilder().where(PackageDao.Properties.ParentId.eq(parentId), PackageDao.Properties.Type.eq(type)).list();
    }

    public static List<Package> getFavoriteLockedPackages() {
        return getDaoSession().getPackageDao().queryBuilder()
                .whereOr(PackageDao.Properties.IsFavorite.eq(true),
                        PackageDao.Properties.IsLock.eq(true)).list();
    }

    public static List<Channel> getTopOpenedChannels() {
        // Only channels opened at least once qualify. The most opened come first, ties go to the
        // latest LastTime, and the list stops at 15.
        return getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.OpenTimes.gt(0))
                .orderDesc(ChannelDao.Properties.OpenTimes)
                .orderDesc(ChannelDao.Properties.LastTime).limit(15).list();
    }

    public static List<ChannelContainer> getFavoriteContainers() {

        // The result lists favorite channels first, then series, then VOD channels.
        List<Channel> favChannels = getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.IsFavorite.eq(true)).list();

        // Favorite series are turned into Package objects so that convertPackage can wrap them.
        List<Package> favPackages = PackageUtil.seriesListToPackages(getFavoritePackageSeries(true));

        List<VodChannel> favVodChannels = getDaoSession().getVodChannelDao().queryBuilder().where(VodChannelDao.Properties.IsFavorite.eq(true)).list();

        List<ChannelContainer> res = ChannelContainer.convertChannel(favChannels);

        res.addAll(ChannelContainer.convertPackage(favPackages));

        res.addAll(ChannelContainer.convertVodChannel(favVodChannels));

        return res;
    }

    public static UserInfo createUserInfo(String activeCode) {
        // Builds the user record from four values: the activation code, the wlan0 MAC address, the
        // telephony device id and the device model. The MAC address can be null and is passed on
        // as it is.
        userInfo = new UserInfo(activeCode, DeviceInfo.getWlanMacAddress(), DeviceInfo.getDeviceId(AppContext.context), Build.MODEL);
        return userInfo;
    }

    public static UserInfo getUserInfo() {
        // Only the first call reads the stored active code; after that, the cached object is
        // returned even if the stored code changes, until createUserInfo runs again.
        if (userInfo == null) {
            return createUserInfo(PrefsUtil.getString2("active_code"));
        } else {
            return userInfo;
        }
    }
}
