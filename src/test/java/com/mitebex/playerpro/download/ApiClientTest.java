package com.mitebex.playerpro.download;

import static com.mitebex.playerpro.Loopback.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitebex.playerpro.Loopback;
import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.model.UserInfo;
import com.mitebex.playerpro.util.AesUtil;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<Long> ids(List<Package> packages) {
        List<Long> ids = new ArrayList<>();
        for (Package p : packages) ids.add(p.id);
        return ids;
    }

    @Test
    public void liveChannelsAreStoredUnderTheirPackWithTheStreamEncrypted() {
        await(ApiClient.loadLiveChannels("c1"));
        List<Channel> news = DatabaseManager.getChannelsByPack(20);
        assertEquals(2, news.size());
        Channel first = news.get(0);
        String stream = AesUtil.decrypt(first.ch, ApiConstants.scrambledValue, ApiConstants.scrambledValue).trim();
        assertEquals(System.getProperty(ApiClient.SERVER) + "/live/news24.m3u8?", stream);
    }

    @Test
    public void eachTreeLevelAddsToTheStoredPackagesAndKeepsTheirFlags() {
        UserInfo user = new UserInfo("c1", null, null, null);
        await(ApiClient.getPackages(null, user));
        Package news = DatabaseManager.getDaoSession().getPackageDao().load(20L);
        news.isFavorite = true;
        DatabaseManager.getDaoSession().getPackageDao().update(news);
        await(ApiClient.getPackages(30L, user));
        await(ApiClient.getPackages(null, user));

        assertEquals("[20, 21]", ids(DatabaseManager.getPackagesByParentAndType("-1", "1")).toString());
        assertEquals("[31, 32]", ids(DatabaseManager.getPackagesByParentAndType("30", "1")).toString());
        assertTrue(DatabaseManager.getDaoSession().getPackageDao().load(20L).isFavorite);
    }

    @Test
    public void fixedUrlsGoToTheConfiguredServer() {
        String answer = HttpUtils.fetchSellerAd("http://renew.example/apinew/api.code/", "c1");
        assertTrue(answer, answer.contains("\"renew_msg\""));
        assertEquals("/apinew/api.code/c1", server.requests.get(0));
    }
}
