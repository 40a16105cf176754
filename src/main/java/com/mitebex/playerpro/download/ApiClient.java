/*
 * Fetches the server's JSON answers over HttpURLConnection and returns them as model objects
 * through Observables. Each path goes through resolve, then open checks for HTTP 200 and fetch
 * reads the body. call then parses the body with Gson and runs an optional store step under
 * storeLock. The call stays on the io scheduler until the answer moves to the main thread. The
 * full-list loaders pass -1 with the fresh rows, while the tree and pack methods first merge fresh
 * rows into the stored ones by key through union. downloadFile streams to a file instead and
 * reports through a ProgressListener.
 */
package com.mitebex.playerpro.download;

import com.google.gson.Gson;
import com.mitebex.playerpro.model.Authentification;
import com.mitebex.playerpro.model.Channels;
import com.mitebex.playerpro.model.IPEntry;
import com.mitebex.playerpro.model.NewCodeEntry;
import com.mitebex.playerpro.model.PackageFilmList;
import com.mitebex.playerpro.model.PackageList;
import com.mitebex.playerpro.model.PackageSeriesList;
import com.mitebex.playerpro.model.PublicKeyEntry;
import com.mitebex.playerpro.model.RenewInfo;
import com.mitebex.playerpro.model.RenewProducts;
import com.mitebex.playerpro.model.RenewResult;
import com.mitebex.playerpro.model.UserInfo;
import com.mitebex.playerpro.model.VersionInfo;
import com.mitebex.playerpro.model.VodChannels;
import com.mitebex.playerpro.util.DatabaseManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Client of the app's server. Each call runs on the io scheduler and delivers its answer on the
 * main thread; the list calls store what they fetch through DatabaseManager. The server's address
 * is the setting {@link #SERVER} (a system property); every URL, fixed ones included, is sent to
 * it with its path and query kept.
 */
public class ApiClient {

    /** The setting that holds the server's address. */
    public static final String SERVER = "playerpro.server";

    /**
     * All three are called on the main thread; total comes from getContentLength, which is -1 when
     * the server sends no length.
     */
    public interface ProgressListener {
        void onProgress(long got, long total);

        void onComplete();

        void onError(Exception ex);
    }

    /**
     * One Gson serves for request bodies and for parsing answers.
     */
    private static final Gson gson = new Gson();

    /** The stores read a table before they rewrite it, so they run one at a time. */
    private static final Object storeLock = new Object();

    public static String resolve(String url) {
        return System.getProperty(SERVER, "http://127.0.0.1:8080") + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
    }

    /**
     * null is sent as an empty value; UTF-8 is a charset Java must support, so the catch is not
     * reached in practice.
     */
    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Connects within 10 s and waits up to 30 s per read. A non-null body makes this a JSON POST;
     * otherwise it is a GET. Any status other than 200 becomes an IOException naming the
     * unresolved url.
     */
    static HttpURLConnection open(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(resolve(url)).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // getResponseCode sends the request and waits for the status line, so the body is ready to
        // read when this returns.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
        }
        return c;
    }

    static String fetch(String url, String body) throws IOException {
        // Reads the whole answer into memory and decodes it as UTF-8; an IOException from open or
        // read goes to the caller.
        InputStream in = open(url, body).getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * fromCallable defers the request until subscription. The body is turned into JSON only when
     * non-null, so null means a GET. store runs on the io thread inside storeLock before the value
     * is passed on, so the main thread sees the answer only after it is stored. Any exception from
     * fetch, parsing or store ends the Observable with onError.
     */
    private static <T> Observable<T> call(final String url, final Object body, final Class<T> type, final Consumer<T> store) {
        return Observable.fromCallable(() -> gson.fromJson(fetch(url, body == null ? null : gson.toJson(body)), type))
                .doOnNext(t -> {
                    synchronized (storeLock) {
                        store.accept(t);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The no-op store lets fetch-only calls share the same path.
     */
    private static <T> Observable<T> call(String url, Object body, Class<T> type) {
        return call(url, body, type, t -> { });
    }

    /** The stored rows that the fresh list does not replace, then the fresh list. */
    private static <T> List<T> union(List<T> stored, List<T> fresh, Function<T, Object> key) throws Exception {
        // Example keyed by id: stored A, B, C and fresh B', D give A, C, B', D. A stored row is
        // dropped when a fresh row has the same key by equals, and fresh rows keep their order.
        Set<Object> keys = new HashSet<>();
        for (T t : fresh) keys.add(key.apply(t));
        List<T> all = new ArrayList<>();
        for (T t : stored) if (!keys.contains(key.apply(t))) all.add(t);
        all.addAll(fresh);
        return all;
    }

    private static String tree(String kind, Long parentId, UserInfo user) {
        // Example: kind "films", parent 12, code "ab c" gives
        // "/api/tree/films?code=ab+c&parent=12"; a null parent leaves out the parent parameter.
        return "/api/tree/" + kind + "?code=" + enc(user.activeCode) + (parentId == null ? "" : "&parent=" + parentId);
    }

    public static Observable<Authentification> authenticate(UserInfo user) {
        // The whole UserInfo is posted as JSON.
        return call("/api/auth", user, Authentification.class);
    }

    /** The second authentication endpoint. */
    public static Observable<Authentification> authenticateAndro(UserInfo user) {
        return call("/api/auth2", user, Authentification.class);
    }

    public static Observable<IPEntry> getIpEntry(String key) {
        return call("/api/ip?key=" + enc(key), null, IPEntry.class);
    }

    public static Observable<NewCodeEntry> getNewCode(String code) {
        return call("/api/newcode?code=" + enc(code), null, NewCodeEntry.class);
    }

    public static Observable<VersionInfo> getVersionInfo() {
        return call("/api/version", null, VersionInfo.class);
    }

    /** Downloads url into the file at path; the listener is called on the main thread. */
    public static void downloadFile(final String url, final String path, final ProgressListener listener) {
        // After each chunk it emits the bytes so far and the total, which reach onProgress. The
        // finally block closes both streams even when a read or write fails, and the error then
        // reaches onError. A Throwable that is not an Exception is wrapped first. onComplete
        // follows only after every byte is written and both streams are closed. An HTTP error from
        // open arrives before the file is opened.
        Observable.<long[]>create(emitter -> {
            HttpURLConnection c = open(url, null);
            long total = c.getContentLength();
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buf = new byte[8192];
                long got = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    got += n;
                    emitter.onNext(new long[]{got, total});
                }
            } finally {
                out.close();
                in.close();
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> listener.onProgress(p[0], p[1]),
                        e -> listener.onError(e instanceof Exception ? (Exception) e : new Exception(e)),
                        listener::onComplete);
    }

    /* The five data sets of a code; each replaces its table. */

    public static Observable<VodChannels> loadVodChannelList(String code) {
        // -1 is passed as the parent or pack argument when the whole list is loaded.
        return call("/api/vods?code=" + enc(code), null, VodChannels.class,
                r -> DatabaseManager.saveVodChannels(r.channels, -1));
    }

    public static Observable<Channels> loadLiveChannels(String code) {
        return call("/api/channels?code=" + enc(code), null, Channels.class,
                r -> DatabaseManager.syncChannels(r.channels, -1));
    }

    public static Observable<PackageList> loadLivePackages(String code) {
        return call("/api/all/live?code=" + enc(code), null, PackageList.class,
                r -> DatabaseManager.savePackages(r.bouquets, -1));
    }

    public static Observable<PackageFilmList> loadVodFilms(String code) {
        return call("/api/all/films?code=" + enc(code), null, PackageFilmList.class,
                r -> DatabaseManager.savePackageFilms(r.bouquets, -1));
    }

    public static Observable<PackageSeriesList> loadVodSeries(String code) {
        return call("/api/all/series?code=" + enc(code), null, PackageSeriesList.class,
                r -> DatabaseManager.savePackageSeries(r.bouquets, -1));
    }

    /* One level of a package tree, or the items of one package; each adds to what is stored. */

    /** The packages under parentId; null asks for the top level. */
    public static Observable<PackageList> getPackages(final Long parentId, UserInfo user) {
        // Live packages store a null parent as -1; the film and series versions pass parentId
        // unchanged, null included.
        return call(tree("live", parentId, user), null, PackageList.class,
                r -> DatabaseManager.savePackages(union(DatabaseManager.getDaoSession().getPackageDao().loadAll(), r.bouquets, p -> p.id), parentId == null ? -1 : parentId));
    }

    public static Observable<PackageFilmList> getFilmPackages(final Long parentId, UserInfo user) {
        return call(tree("films", parentId, user), null, PackageFilmList.class,
                r -> DatabaseManager.savePackageFilms(union(DatabaseManager.getAllPackageFilms(), r.bouquets, p -> p.id), parentId));
    }

    public static Observable<PackageSeriesList> getSeriesPackages(final Long parentId, UserInfo user) {
        return call(tree("series", parentId, user), null, PackageSeriesList.class,
                r -> DatabaseManager.savePackageSeries(union(DatabaseManager.getDaoSession().getPackageSeriesDao().loadAll(), r.bouquets, p -> p.id), parentId));
    }

    public static Observable<Channels> getChannels(final Long packId, UserInfo user) {
        // Channels are merged by name, the CHANNEL key; vod channels below are merged by ch.
        return call("/api/channels?code=" + enc(user.activeCode) + "&pack=" + packId, null, Channels.class,
                r -> DatabaseManager.syncChannels(union(DatabaseManager.getDaoSession().getChannelDao().loadAll(), r.channels, c -> c.name), packId));
    }

    public static Observable<VodChannels> getVodChannels(final Long packId, UserInfo user) {
        return call("/api/vods?code=" + enc(user.activeCode) + "&pack=" + packId, null, VodChannels.class,
                r -> DatabaseManager.saveVodChannels(union(DatabaseManager.getDaoSession().getVodChannelDao().loadAll(), r.channels, c -> c.ch), packId));
    }

    /* Renewal and payment. */

    public static Observable<RenewInfo> getRenewInfo(String code, String language) {
        return call("/api/renew?code=" + enc(code) + "&lang=" + enc(language), null, RenewInfo.class);
    }

    public static Observable<RenewProducts> getRenewProducts(int period, String digits) {
        return call("/api/products?period=" + period + "&digits=" + enc(digits), null, RenewProducts.class);
    }

    public static Observable<PublicKeyEntry> getPublicKey(String secret) {
        return call("/api/publickey?secret=" + enc(secret), null, PublicKeyEntry.class);
    }

    public static Observable<RenewResult> submitRenewPayment(String token, String email, String holderName, float amount,
                                                             String currency, String activeCode, String orderNo,
                                                             String productId, String productName, String ip) {
        // Sent as a JSON object; because this is a HashMap, the key order in the body is not
        // fixed, and amount is written as a number.
        Map<String, Object> payment = new HashMap<>();
        payment.put("token", token);
        payment.put("email", email);
        payment.put("name", holderName);
        payment.put("amount", amount);
        payment.put("currency", currency);
        payment.put("code", activeCode);
        payment.put("orderNo", orderNo);
        payment.put("productId", productId);
        payment.put("productName", productName);
        payment.put("ip", ip);
        return call("/api/payment", payment, RenewResult.class);
    }
}
