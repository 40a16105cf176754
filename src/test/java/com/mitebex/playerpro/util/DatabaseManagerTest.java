/*
 * Exercises DatabaseManager's greenDAO storage of channels, packages, films, series and VOD
 * channels. It covers resyncing, queries by pack, parent and type, capped searches, the
 * most-opened list, favourites, reset and a schema upgrade. It also checks PackageUtil's
 * conversions and AesUtil.decrypt. setUp calls resetDatabase before each test, which empties the
 * tables and the stored preferences, so every test starts from no rows. The small builders fill
 * the constructor fields a test does not care about with fixed values.
 */
package com.mitebex.playerpro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.ChannelContainer;
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.model.PackageFilm;
import com.mitebex.playerpro.model.PackageSeries;
import com.mitebex.playerpro.model.PackageUtil;
import com.mitebex.playerpro.model.VodChannel;

import android.util.Base64;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Before
    public void setUp() {
        DatabaseManager.resetDatabase();
    }

    /**
     * Both flags are false. The third field is null, and the second is "ch-" plus the name.
     */
    private static Channel channel(String name, long packId, int openTimes, long lastTime) {
        return new Channel(name, "ch-" + name, null, packId, false, false, openTimes, lastTime);
    }

    /**
     * Builds a package named "pack" plus its id, with both flags false.
     */
    private static Package pack(long id, String type, long parentId) {
        return new Package(id, "pack" + id, null, type, false, false, parentId);
    }

    @Test
    public void resyncKeepsFlagsAndOpenCountOfReplacedRows() {
        Channel old = channel("News", 20, 7, 1);
        old.isFavorite = true;
        // News goes in as a favourite with 7 opens and Sport with 3, both in pack 20.
        DatabaseManager.syncChannels(Arrays.asList(old, channel("Sport", 20, 3, 1)), 20);
        // Fresh rows for the same names replace the old ones under pack 21. News keeps its
        // favourite flag and its 7 opens and takes the new pack id, and Sport keeps its 3 opens.
        DatabaseManager.syncChannels(Arrays.asList(channel("News", 21, 0, 0), channel("Sport", 21, 0, 0)), 21);
        Channel news = DatabaseManager.getChannel("News");
        assertTrue(news.isFavorite);
        assertEquals(7, news.openTimes);
        assertEquals(Long.valueOf(21), news.packId);
        assertEquals(3, DatabaseManager.getChannel("Sport").openTimes);

        Package p = pack(20, "1", -1);
        p.isLock = true;
        DatabaseManager.savePackages(Arrays.asList(p), -1);
        // Saving pack 20 again, unlocked, keeps the stored lock, and adding 21 makes two type-"1"
        // packs.
        DatabaseManager.savePackages(Arrays.asList(pack(20, "1", -1), pack(21, "1", -1)), -1);
        assertTrue(DatabaseManager.getFavoriteLockedPackages().get(0).isLock);
        assertEquals(2, DatabaseManager.getPackagesByType("1").size());

        PackageFilm film = new PackageFilm(5L, "film", null, "1", true, false, 102L);
        DatabaseManager.savePackageFilms(Arrays.asList(film), 102);
        // The saved film row's favourite flag survives an incoming row with the flag off, as the
        // series lock and the VOD favourite do below.
        DatabaseManager.savePackageFilms(Arrays.asList(new PackageFilm(5L, "film", null, "1", false, false, 102L)), 102);
        assertTrue(DatabaseManager.getAllPackageFilms().get(0).isFavorite);

        DatabaseManager.savePackageSeries(Arrays.asList(new PackageSeries(7L, "s", null, "1", false, true, 101L)), 101);
        DatabaseManager.savePackageSeries(Arrays.asList(new PackageSeries(7L, "s", null, "1", false, false, 101L)), 101);
        assertTrue(DatabaseManager.getPackageSeriesByParent(101).get(0).isLock);

        DatabaseManager.saveVodChannels(Arrays.asList(new VodChannel("v1", "Film", null, null, null, null, true, false, 5L)), 5);
        DatabaseManager.saveVodChannels(Arrays.asList(new VodChannel("v1", "Film", null, null, null, null, false, false, 5L)), 5);
        assertTrue(DatabaseManager.getVodChannelByName("Film").isFavorite);
    }

    @Test
    public void queriesByPackParentAndType() {
        // Channel B belongs to pack 21 yet is still stored by a sync for pack 20, so the pack
        // argument does not filter the list.
        DatabaseManager.syncChannels(Arrays.asList(channel("A", 20, 0, 0), channel("B", 21, 0, 0)), 20);
        assertEquals("A", DatabaseManager.getChannelsByPack(20).get(0).name);
        assertEquals(1, DatabaseManager.getChannelsByPackId(21).size());

        DatabaseManager.savePackages(Arrays.asList(pack(20, "1", -1), pack(30, "2", -1), pack(31, "1", 30)), -1);
        // Parent and type are passed as strings. Under "-1" only pack 20 has type "1", because 30
        // has type "2" and 31 hangs under 30.
        assertEquals(1, DatabaseManager.getPackagesByParentAndType("-1", "1").size());
        assertEquals(Long.valueOf(31), DatabaseManager.getPackagesByParentAndType("30", "1").get(0).id);

        DatabaseManager.savePackageFilms(Arrays.asList(new PackageFilm(1L, "f1", null, "1", false, false, 102L),
                new PackageFilm(2L, "f2", null, "2", false, false, 102L)), 102);
        assertEquals(1, DatabaseManager.getPackageFilmsByParentAndType("102", "2").size());
        assertEquals(1, DatabaseManager.getPackageFilmsByType("1").size());

        List<PackageSeries> series = new ArrayList<>();
        long id = 1;
        // Five series with ids 1 to 5 are placed under parents 101 and 103 to 106, all saved in
        // one call for 101.
        for (long parent : new long[]{101, 103, 104, 105, 106}) {
            series.add(new PackageSeries(id++, "s" + parent, null, "1", false, false, parent));
        }
        DatabaseManager.savePackageSeries(series, 101);
        // The four listed parents give four rows, parent 106 alone gives one, and type "1" covers
        // all five.
        assertEquals(4, DatabaseManager.getPackageSeriesByParents("101", "103", "104", "105").size());
        assertEquals(1, DatabaseManager.getPackageSeriesByPack(106).size());
        assertEquals(5, DatabaseManager.getPackageSeriesByType("1").size());

        DatabaseManager.saveVodChannels(Arrays.asList(new VodChannel("v1", "One", null, null, null, null, false, false, 5L),
                new VodChannel("v2", "Two", null, null, null, null, false, false, 6L)), 5);
        assertEquals("One", DatabaseManager.getVodChannelsByPack(5).get(0).name);
        assertNull(DatabaseManager.getVodChannelByName("Three"));
    }

    @Test
    public void searchMatchesSubstringsWithinTheirCaps() {
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            channels.add(channel("News " + i, 20, 0, 0));
        }
        channels.add(channel("Sport", 20, 0, 0));
        DatabaseManager.syncChannels(channels, 20);
        // All 61 names hold "ews" except Sport, so 60 match, and the channel search returns 50 of
        // them.
        assertEquals(50, DatabaseManager.searchChannels("ews").size());
        assertEquals("Sport", DatabaseManager.searchChannels("por").get(0).name);

        List<VodChannel> vods = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Seven movies go to pack 5 and one to pack 6.
            vods.add(new VodChannel("v" + i, "Movie " + i, null, null, null, null, false, false, i < 7 ? 5L : 6L));
        }
        DatabaseManager.saveVodChannels(vods, 5);
        // Seven match in pack 5 but six come back, while pack 6's single match comes back whole.
        assertEquals(6, DatabaseManager.searchVodChannels(5, "Movie").size());
        assertEquals(1, DatabaseManager.searchVodChannels(6, "Movie").size());

        DatabaseManager.savePackageSeries(Arrays.asList(new PackageSeries(1L, "Drama", null, "1", false, false, 101L)), 101);
        assertEquals(1, DatabaseManager.searchPackageSeries(101, "ram").size());
        // Series search keeps to the given parent, so 103 finds nothing.
        assertTrue(DatabaseManager.searchPackageSeries(103, "ram").isEmpty());
    }

    @Test
    public void topOpenedPutsMostOpenedFirstAtMostFifteen() {
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Channel i is opened i times, so c19 is the most opened.
            channels.add(channel("c" + i, 20, i, 100 + i));
        }
        DatabaseManager.syncChannels(channels, 20);
        List<Channel> top = DatabaseManager.getTopOpenedChannels();
        assertEquals(15, top.size());
        assertEquals("c19", top.get(0).name);
        // Fifteen rows sorted by opens from high to low run from c19 (19 opens) down to c5 (5
        // opens).
        assertEquals("c5", top.get(14).name);
    }

    @Test
    public void favouritesListChannelsThenSeriesThenVod() {
        Channel ch = channel("Fav", 20, 0, 0);
        ch.isFavorite = true;
        DatabaseManager.syncChannels(Arrays.asList(ch, channel("Other", 20, 0, 0)), 20);
        DatabaseManager.saveVodChannels(Arrays.asList(new VodChannel("v1", "FavFilm", null, null, null, null, true, false, 5L)), 5);
        DatabaseManager.savePackageSeries(Arrays.asList(new PackageSeries(9L, "FavSeries", null, "1", true, false, 101L)), 101);

        // Only flagged rows are listed: the favourite channel first, then the series, then the VOD
        // channel, each reached through its own getter.
        List<ChannelContainer> favs = DatabaseManager.getFavoriteContainers();
        assertEquals(3, favs.size());
        assertEquals("Fav", favs.get(0).getChannel().name);
        assertEquals("FavSeries", favs.get(1).getPack().name);
        assertEquals("FavFilm", favs.get(2).getVodChannel().name);
    }

    @Test
    public void resetWipesTablesAndPreferences() {
        DatabaseManager.syncChannels(Arrays.asList(channel("A", 20, 0, 0)), 20);
        PrefsUtil.putString2("active_code", "123");
        DatabaseManager.resetDatabase();
        assertTrue(DatabaseManager.getChannelsByPack(20).isEmpty());
        // Reset also clears preferences, so the stored code reads back empty.
        assertEquals("", PrefsUtil.getString2("active_code"));
    }

    @Test
    public void schemaUpgradeKeepsPackageAndChannelRows() {
        DatabaseManager.syncChannels(Arrays.asList(channel("A", 20, 4, 0)), 20);
        DatabaseManager.savePackages(Arrays.asList(pack(20, "1", -1)), -1);
        DatabaseManager.saveVodChannels(Arrays.asList(new VodChannel("v1", "Film", null, null, null, null, false, false, 5L)), 5);
        Database db = DatabaseManager.getDaoMaster().getDatabase();

        // Runs the upgrade from version 1 to 2 on the open database, as the helper would on a
        // version change.
        new DatabaseManager.OpenHelper(RuntimeEnvironment.getApplication(), "channels.db").onUpgrade(db, 1, 2);

        // Clears greenDAO's cached Channel entities so the next read comes from the upgraded
        // table, not from memory.
        DatabaseManager.getDaoSession().getChannelDao().detachAll();
        assertEquals(4, DatabaseManager.getChannel("A").openTimes);
        assertEquals(1, DatabaseManager.getPackagesByType("1").size());
        // Package and channel rows, with their open counts, survive the upgrade, but the VOD
        // channel row does not.
        assertNull(DatabaseManager.getVodChannelByName("Film"));
    }

    @Test
    public void packageConversionsKeepTheFields() {
        Package p = new Package(20L, "Live", "logo", "2", true, false, -1L);
        // A package turned into a VOD channel and back keeps its id, type, parent and favourite
        // flag.
        VodChannel asVod = PackageUtil.changeToVodChannel(Arrays.asList(p)).get(0);
        Package back = PackageUtil.vodChannelToPackage(asVod);
        assertEquals(Long.valueOf(-1), back.parentId);
        assertEquals("2", back.type);
        assertEquals(Long.valueOf(20), back.id);
        assertTrue(back.isFavorite);
        assertEquals("Live", PackageUtil.packageToSeries(p).name);
        assertEquals(Long.valueOf(20), PackageUtil.filmListToPackages(Arrays.asList(new PackageFilm(20L, "f", null, "1", false, false, 102L))).get(0).id);
        // A null list converts to an empty list rather than failing.
        assertTrue(PackageUtil.changeToVodChannel(null).isEmpty());
    }

    @Test
    public void aesDecryptReadsAValueEncryptedWithTheAppKey() throws Exception {
        String key = ApiConstants.aesKey;
        // The 28-character URL plus 5 spaces is 33 bytes. copyOf pads it with zero bytes to 48,
        // three full 16-byte blocks, because NoPadding takes only whole blocks.
        byte[] plain = "http://127.0.0.1/live/1.m3u8     ".getBytes("utf-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The app key serves as both the AES key and the IV, which is how the decrypt calls below
        // use it.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(key.getBytes("utf-8")));
        String src = Base64.encodeToString(cipher.doFinal(Arrays.copyOf(plain, 48)), Base64.DEFAULT);

        // trim drops the spaces and the zero bytes added before encryption, leaving the URL.
        assertEquals("http://127.0.0.1/live/1.m3u8", AesUtil.decrypt(src, key, key).trim());
        // A key of unusable length, or empty input, yields an empty string instead of an
        // exception.
        assertEquals("", AesUtil.decrypt(src, "short", "short"));
        assertEquals("", AesUtil.decrypt("", key, key));
        // A wrong key of valid length decrypts without error but to bytes that do not start with
        // the URL.
        assertFalse(AesUtil.decrypt(src, "0123456789abcdef", "0123456789abcdef").startsWith("http"));
    }
}
