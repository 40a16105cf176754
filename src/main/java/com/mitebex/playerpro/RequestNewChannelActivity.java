package com.mitebex.playerpro;

import a.a.e_2;
import a.a.f_2;
import a.a.b.b_2;
import a.a.d.d_2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.Channels;
import com.mitebex.playerpro.model.PackageFilmList;
import com.mitebex.playerpro.model.PackageList;
import com.mitebex.playerpro.model.PackageSeriesList;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.PrefsUtil;

/**
 * Loads five data sets from one request set keyed by the active code, then opens MainActivity.
 */
public class RequestNewChannelActivity extends AppCompatActivity {

    private b_2 disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_all_chan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String active_code = PrefsUtil.getString2("active_code");
        if (TextUtils.isEmpty(active_code))
            return;
        // The active code is passed as the user name for every ApiClient call.
        loadAllData(active_code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            disposable.a();
    }

    /**
     * Left empty, so Back cannot leave this screen during the load.
     */
    @Override
    public void onBackPressed() {

    }

    private void loadAllData(String userName) {
        Logger.info("get all data start");
        // The order of this array matches the list of calls in the log branches below only
        // loosely: each result is named by its runtime type, not by its position.
        disposable = e_2.a(new f_2[]{
                ApiClient.loadVodChannelList(userName),
                ApiClient.loadLiveChannels(userName),
                ApiClient.loadLivePackages(userName),
                ApiClient.loadVodFilms(userName),
                ApiClient.loadVodSeries(userName)})
                .b(a.a.h.a_2.a())
                .a(a.a.a.b.a_2.a())
                .a(new a.a.d.a_2() {
                    @Override
                    public void a() throws Exception {
                        Logger.info("get all data over");
                        openMain();
                    }
                })
                .a(new d_2<Object>() {
                    @Override
                    public void a(Object o) throws Exception {
                        String info;
                        if (o instanceof PackageList)
                            info = "get live package over";
                        else if (o instanceof PackageFilmList)
                            info = "get film package over";
                        else if (o instanceof PackageSeriesList)
                            info = "get series package over";
                        else if (o instanceof Channels)
                            info = "get live channels over";
                        else
                            info = "get vod channels over";
                        Logger.info(info);
                    }
                }, errorHandler);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Only logs the error and does not call openMain, so after an error this screen remains open.
     */
    private d_2<Throwable> errorHandler = new d_2<Throwable>() {
        @Override
        public void a(Throwable e) {
            Logger.printException(e, "");
        }
    };
}
