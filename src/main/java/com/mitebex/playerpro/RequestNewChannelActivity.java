/*
 * Loads five data sets in parallel for the stored active code and then opens MainActivity.
 * onResume starts the load unless one is already running, and the five ApiClient requests are
 * merged into one subscription kept in disposable. Each result is only logged by its type, and the
 * completion of all five opens MainActivity. An error from any request is logged, and the screen
 * stays until the next resume starts the load again.
 */
package com.mitebex.playerpro;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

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

public class RequestNewChannelActivity extends AppCompatActivity {

    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_all_chan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String active_code = PrefsUtil.getString2("active_code");
        // A load still running goes on; one that failed is started again.
        if (TextUtils.isEmpty(active_code) || (disposable != null && !disposable.isDisposed()))
            return;
        // The active code is passed to every request as the user name.
        loadAllData(active_code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Left empty, so the back key does not leave this screen while loading.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * mergeArray subscribes to all five sources at once and emits their values as they arrive. It
     * completes only after all five have completed, and the first error cancels the rest and goes
     * to errorHandler.
     */
    private void loadAllData(String userName) {
        Logger.info("get all data start");
        disposable = Observable.mergeArray(new ObservableSource[]{
                ApiClient.loadVodChannelList(userName),
                ApiClient.loadLiveChannels(userName),
                ApiClient.loadLivePackages(userName),
                ApiClient.loadVodFilms(userName),
                ApiClient.loadVodSeries(userName)})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("get all data over");
                        openMain();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String info;
                        // The first four types are recognised explicitly; any other value is
                        // logged as VOD channels.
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
        // finish() keeps this screen off the back stack once MainActivity is open.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Only logs, so a failed load leaves the user on this screen. The disposable counts as
     * disposed after the error, which lets the next onResume retry.
     */
    private Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) {
            Logger.printException(e, "");
        }
    };
}
