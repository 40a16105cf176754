/*
 * Downloads channel and package data in a fixed series of stages and then hands over to
 * MainActivity. onResume starts the first stage when an active code is stored. Each stage is an
 * RxJava chain that makes its requests on an io thread and ignores the values they emit. In its
 * doOnComplete on the main thread, each stage starts the next: loadAllChannels, loadLivePackages,
 * loadFilmChannels, loadFilmPackages, loadSeriesPackages and loadSeriesChannels, after which the
 * date is saved and MainActivity is opened. Every stage writes its subscription to the one
 * disposable field, and an error in any stage is logged and ends the series there.
 */
package com.mitebex.playerpro;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.Channels;
import com.mitebex.playerpro.model.PackageFilm;
import com.mitebex.playerpro.model.PackageFilmList;
import com.mitebex.playerpro.model.PackageList;
import com.mitebex.playerpro.model.PackageSeries;
import com.mitebex.playerpro.model.PackageSeriesList;
import com.mitebex.playerpro.model.VodChannels;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RequestAllChannelActivity extends AppCompatActivity {

    /**
     * Each stage replaces this as it starts. A stage's doOnComplete starts the next stage before
     * the old subscriber finishes, so the field ends up holding the newest stage, which onDestroy
     * disposes and onResume checks.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_all_chan);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the current stage also stops all later stages, because each one is started
        // only when its predecessor completes.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String active_code = PrefsUtil.getString2("active_code");
        // With no stored active code nothing is requested, and the screen stays open until a later
        // resume. A load still running goes on; one that failed is started again.
        if (TextUtils.isEmpty(active_code) || (disposable != null && !disposable.isDisposed()))
            return;

        // -1L selects the top-level request; loadAllChannels turns it into a null package id.
        loadAllChannels(-1L);
    }

    /**
     * Left empty, so the back key neither finishes nor leaves this screen while loading.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Walks two levels of the package tree. The response for packageId is flattened, packages of
     * type "2" are requested again by their own id, and the type "1" packages among those children
     * have their channels fetched. For example, a root with two type "2" entries, each holding
     * three type "1" entries, makes 1 + 2 + 6 requests. packageId must not be null, because the
     * comparison with -1L unboxes it.
     */
    public void loadAllChannels(Long packageId) {
        disposable = ApiClient.getPackages(packageId == -1L ? null : packageId, DatabaseManager.getUserInfo())
                .flatMap(new Function<PackageList, Observable<com.mitebex.playerpro.model.Package>>() {
                    @Override
                    public Observable<com.mitebex.playerpro.model.Package> apply(PackageList packageList) throws Exception {
                        return Observable.fromIterable(packageList.bouquets);
                    }
                })
                .filter(new Predicate<com.mitebex.playerpro.model.Package>() {
                    @Override
                    public boolean test(com.mitebex.playerpro.model.Package pack) throws Exception {
                        // A package with a null type throws here; the error goes to
                        // logErrorHandler and stops the whole series.
                        return pack.type.equals("2");
                    }
                })
                .flatMap(new Function<com.mitebex.playerpro.model.Package, Observable<PackageList>>() {
                    @Override
                    public Observable<PackageList> apply(com.mitebex.playerpro.model.Package pack) throws Exception {
                        return ApiClient.getPackages(pack.id, DatabaseManager.getUserInfo());
                    }
                })
                .flatMap(new Function<PackageList, Observable<com.mitebex.playerpro.model.Package>>() {
                    @Override
                    public Observable<com.mitebex.playerpro.model.Package> apply(PackageList packageList) throws Exception {
                        return Observable.fromIterable(packageList.bouquets);
                    }
                })
                .filter(new Predicate<com.mitebex.playerpro.model.Package>() {
                    @Override
                    public boolean test(com.mitebex.playerpro.model.Package pack) throws Exception {
                        return pack.type.equals("1");
                    }
                })
                .flatMap(new Function<com.mitebex.playerpro.model.Package, Observable<Channels>>() {
                    @Override
                    public Observable<Channels> apply(com.mitebex.playerpro.model.Package aPackage) throws Exception {
                        // flatMap subscribes to all of these channel requests at once, so they run
                        // concurrently and finish in any order; only the completion of all of them
                        // matters.
                        return ApiClient.getChannels(aPackage.id, DatabaseManager.getUserInfo());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnComplete sits after observeOn, so this runs on the main thread,
                        // which the logged thread name reflects.
                        Logger.info("get channel doFinally " + Thread.currentThread().getName());
                        // Reached only when every request above has completed; any error skips it
                        // and ends the series.
                        loadLivePackages();
                    }
                })
                .subscribe(new Consumer<Channels>() {
                    // Emitted channel lists are not used here; only the completion signal drives
                    // the next stage.
                    @Override
                    public void accept(Channels channels) throws Exception {

                    }
                }, logErrorHandler);
    }

    /**
     * Reads the packages with parent "-1" and type "1" from the local database and fetches
     * channels for each of them. The database query runs when this method is called, on the main
     * thread from the previous stage's doOnComplete, not on the io scheduler. An empty result
     * completes at once and moves straight on to the next stage.
     */
    private void loadLivePackages() {
        disposable = Observable.fromIterable(DatabaseManager.getPackagesByParentAndType("-1", "1"))
                .flatMap(new Function<com.mitebex.playerpro.model.Package, Observable<Channels>>() {
                    @Override
                    public Observable<Channels> apply(com.mitebex.playerpro.model.Package pk) throws Exception {
                        return ApiClient.getChannels(pk.id, DatabaseManager.getUserInfo());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("get channel over");
                        // The next stage starts from the fixed root id 102.
                        loadFilmChannels(102L);
                    }
                })
                .subscribe(new Consumer<Channels>() {
                    @Override
                    public void accept(Channels o) throws Exception {

                    }
                }, logErrorHandler);

    }

    /**
     * Follows the same pattern as loadLivePackages, but over the database entries with parent
     * "102" and type "1", fetching VOD channels for each. It runs after loadFilmChannels, which is
     * what starts it.
     */
    private void loadFilmPackages() {
        disposable = Observable.fromIterable(DatabaseManager.getPackageFilmsByParentAndType("102", "1"))
                .flatMap(new Function<PackageFilm, Observable<VodChannels>>() {
                    @Override
                    public Observable<VodChannels> apply(PackageFilm pack) throws Exception {
                        return ApiClient.getVodChannels(pack.id, DatabaseManager.getUserInfo());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("get film channel over");
                        // Moves on to loadSeriesPackages with the fixed root id 101.
                        loadSeriesPackages(101L);
                    }
                })
                .subscribe(new Consumer<VodChannels>() {
                    @Override
                    public void accept(VodChannels channels) throws Exception {

                    }
                }, logErrorHandler);
    }

    /**
     * Mirrors loadAllChannels for another tree: it requests packid, expands the type "2" children
     * one level, then fetches VOD channels for each type "1" grandchild. Unlike loadAllChannels,
     * packid is a primitive and is always sent exactly as given.
     */
    private void loadFilmChannels(long packid) {
        disposable = ApiClient.getFilmPackages(packid, DatabaseManager.getUserInfo())
                .flatMap(new Function<PackageFilmList, Observable<PackageFilm>>() {
                    @Override
                    public Observable<PackageFilm> apply(PackageFilmList packageFilmList) throws Exception {
                        return Observable.fromIterable(packageFilmList.bouquets);
                    }
                })
                .filter(new Predicate<PackageFilm>() {
                    @Override
                    public boolean test(PackageFilm packageFilm) throws Exception {
                        return packageFilm.type.equals("2");
                    }
                })
                .flatMap(new Function<PackageFilm, Observable<PackageFilmList>>() {
                    @Override
                    public Observable<PackageFilmList> apply(PackageFilm packageFilm) throws Exception {
                        return ApiClient.getFilmPackages(packageFilm.id, DatabaseManager.getUserInfo());
                    }
                })
                .flatMap(new Function<PackageFilmList, Observable<PackageFilm>>() {
                    @Override
                    public Observable<PackageFilm> apply(PackageFilmList packageFilmList) throws Exception {
                        return Observable.fromIterable(packageFilmList.bouquets);
                    }
                })
                .filter(new Predicate<PackageFilm>() {
                    @Override
                    public boolean test(PackageFilm packageFilm) throws Exception {
                        return packageFilm.type.equals("1");
                    }
                })
                .flatMap(new Function<PackageFilm, Observable<VodChannels>>() {
                    @Override
                    public Observable<VodChannels> apply(PackageFilm packageFilm) throws Exception {
                        return ApiClient.getVodChannels(packageFilm.id, DatabaseManager.getUserInfo());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("get vod 2 channel doFinally " + Thread.currentThread().getName());
                        // Continues with the database-driven stage over the entries stored under
                        // parent "102".
                        loadFilmPackages();
                    }
                })
                .subscribe(new Consumer<VodChannels>() {
                    @Override
                    public void accept(VodChannels o) throws Exception {

                    }
                }, logErrorHandler);
    }

    /**
     * Goes one level deeper than the other tree walks. Type "2" entries are expanded twice before
     * type "1" entries have their VOD channels fetched, so the path runs from root 101 through
     * type "2", then type "2" again, to type "1". The type "1" entries met on the way are
     * collected in seriesList.
     */
    private void loadSeriesPackages(long packid) {
        // Series packages requested here; loadSeriesChannels skips these by name
        final List<PackageSeries> seriesList = new ArrayList<>();
        // The first step uses concatMap where the later expansions use flatMap; the other load methods use flatMap
        // in the matching place.
        disposable = ApiClient.getSeriesPackages(packid, DatabaseManager.getUserInfo())
                .concatMap(new Function<PackageSeriesList, Observable<PackageSeries>>() {
                    @Override
                    public Observable<PackageSeries> apply(PackageSeriesList packageSeriesList) throws Exception {
                        return Observable.fromIterable(packageSeriesList.bouquets);
                    }
                })
                .filter(new Predicate<PackageSeries>() {
                    @Override
                    public boolean test(PackageSeries packageSeries) throws Exception {
                        return packageSeries.type.equals("2");
                    }
                })
                .flatMap(new Function<PackageSeries, Observable<PackageSeriesList>>() {
                    @Override
                    public Observable<PackageSeriesList> apply(PackageSeries packageSeries) throws Exception {
                        return ApiClient.getSeriesPackages(packageSeries.id, DatabaseManager.getUserInfo());
                    }
                })
                .flatMap(new Function<PackageSeriesList, Observable<PackageSeries>>() {
                    @Override
                    public Observable<PackageSeries> apply(PackageSeriesList packageSeriesList) throws Exception {
                        return Observable.fromIterable(packageSeriesList.bouquets);
                    }
                })
                .filter(new Predicate<PackageSeries>() {
                    @Override
                    public boolean test(PackageSeries packageSeries) throws Exception {
                        return packageSeries.type.equals("2");
                    }
                })
                .flatMap(new Function<PackageSeries, Observable<PackageSeriesList>>() {
                    @Override
                    public Observable<PackageSeriesList> apply(PackageSeries packageSeries) throws Exception {
                        Logger.info(" current packSeries name: " + packageSeries.name + " id:" + packageSeries.id);
                        return ApiClient.getSeriesPackages(packageSeries.id, DatabaseManager.getUserInfo());
                    }
                })
                .flatMap(new Function<PackageSeriesList, Observable<PackageSeries>>() {
                    @Override
                    public Observable<PackageSeries> apply(PackageSeriesList packageSeriesList) throws Exception {
                        return Observable.fromIterable(packageSeriesList.bouquets);
                    }
                })
                .filter(new Predicate<PackageSeries>() {
                    @Override
                    public boolean test(PackageSeries packageSeries) throws Exception {
                        Logger.info(" current packSeries next name: " + packageSeries.name + " id:" + packageSeries.id);
                        if (packageSeries.type.equals("1")) {
                            // Adding inside the filter records each type "1" entry before its
                            // channel request. Calls here are serialized by the flatMap above, and
                            // every add happens before completion, so the list is whole when
                            // doOnComplete reads it.
                            seriesList.add(packageSeries);
                            return true;
                        }

                        return false;
                    }
                })
                .flatMap(new Function<PackageSeries, Observable<VodChannels>>() {
                    @Override
                    public Observable<VodChannels> apply(PackageSeries packageSeries) throws Exception {
                        return ApiClient.getVodChannels(packageSeries.id, DatabaseManager.getUserInfo());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("get vod 2 channel doFinally " + Thread.currentThread().getName());
                        // Passes only the entries reached through the tree walk above.
                        loadSeriesChannels(seriesList);
                    }
                })
                .subscribe(new Consumer<VodChannels>() {
                    @Override
                    public void accept(VodChannels o) throws Exception {

                    }
                }, logErrorHandler);
    }

    /**
     * Fetches VOD channels for every type "1" series package stored in the database, except those
     * whose name matches an entry in existing. For example, with stored names A, B and C and
     * existing holding B, requests go out for A and C only. The check compares names, not ids, and
     * scans existing once for each stored package.
     */
    private void loadSeriesChannels(final List<PackageSeries> existing) {
        disposable = Observable.fromIterable(DatabaseManager.getPackageSeriesByType("1"))
                .filter(new Predicate<PackageSeries>() {
                    @Override
                    public boolean test(PackageSeries packageSeries) throws Exception {
                        for (PackageSeries series : existing) {
                            // A null name in existing throws here and ends the series through
                            // logErrorHandler.
                            if (series.getName().equals(packageSeries.getName()))
                                return false;
                        }
                        return true;
                    }
                })
                .flatMap(new Function<PackageSeries, Observable<VodChannels>>() {
                    @Override
                    public Observable<VodChannels> apply(PackageSeries packageSeries) throws Exception {
                        return ApiClient.getVodChannels(packageSeries.getId(), DatabaseManager.getUserInfo());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("get all channel data over");
                        // Reached only after every stage has finished without error, so the saved
                        // date marks a complete load.
                        saveUpdateDate();
                        openMain();
                    }
                })
                .subscribe(new Consumer<VodChannels>() {
                    @Override
                    public void accept(VodChannels o) throws Exception {

                    }
                }, logErrorHandler);

    }

    /**
     * Stores today's date, in the default time zone and locale, under the key "update all channel
     * data" as a four-digit year, two-digit month and two-digit day joined by hyphens.
     */
    private void saveUpdateDate() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        PrefsUtil.putString2("update all channel data", format.format(calendar.getTime()));
    }

    /**
     * Finishing after the start removes this screen from the back stack, so returning from
     * MainActivity does not land here.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Only logs the error. The failed stage's disposable then counts as disposed, so the next
     * onResume restarts from loadAllChannels rather than from the stage that failed.
     */
    private Consumer<Throwable> logErrorHandler = new Consumer<Throwable>() {

        @Override
        public void accept(Throwable throwable) throws Exception {
            Logger.printException(throwable, "");
        }
    };

    Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) {
            openMain();
            Logger.info("error:" + e);
        }
    };

}
