/*
 * Application class that sets up the global context and user agent at startup. It also lazily
 * builds the offline-download machinery: a download manager, a tracker listening to it, and a
 * non-evicting cache under the app's files directory. The first call to getDownloadTracker creates
 * the whole set, and later calls reuse it. Both HTTP factories use the user agent set in onCreate.
 */
package com.mitebex.playerpro;

import android.support.multidex.MultiDexApplication;

import com.mitebex.playerpro.app.AppContext;
import com.mitebex.playerpro.util.SignatureUtils;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class MApplication extends MultiDexApplication {

  /**
   * Assigned in onCreate. Any data source factory built before then gets a null user agent.
   */
  protected String userAgent;

  /**
   * Readers for each download type (DASH, HLS, SmoothStreaming, progressive). The same set is used
   * by the manager and the tracker to restore their saved action files.
   */
  private static final DownloadAction.Deserializer[] deserializers =
      new DownloadAction.Deserializer[] {
        DashDownloadAction.DESERIALIZER,
        HlsDownloadAction.DESERIALIZER,
        SsDownloadAction.DESERIALIZER,
        ProgressiveDownloadAction.DESERIALIZER
      };

  private DownloadManager downloadManager;
  private DownloadTracker downloadTracker;

  private File downloadDirectory;
  private Cache downloadCache;

  /**
   * Synchronized and null-guarded so that concurrent first calls create only one manager and one
   * tracker.
   */
  private synchronized void initDownloadManager() {
    if (downloadManager == null) {
      DownloaderConstructorHelper downloaderConstructorHelper =
          new DownloaderConstructorHelper(getDownloadCache(),
              buildHttpDataSourceFactory(null));

      downloadManager =
          new DownloadManager(
              downloaderConstructorHelper,
              2,
              5,
              new File(getDownloadDirectory(), "actions"),
              deserializers);

      downloadTracker =
          new DownloadTracker(
              this,
              buildDataSourceFactory(null),
              new File(getDownloadDirectory(), "tracked_actions"),
              deserializers);

      // Registering the tracker as a listener keeps its own "tracked_actions" record in step with
      // the manager's state changes.
      downloadManager.addListener(downloadTracker);
    }
  }

  private synchronized Cache getDownloadCache() {
    if (downloadCache == null) {
      File cacheDirectory = new File(getDownloadDirectory(), "downloads");
      // The NoOpCacheEvictor never removes entries, so downloaded media stays until it is deleted
      // explicitly.
      downloadCache = new SimpleCache(cacheDirectory, new NoOpCacheEvictor());
    }
    return downloadCache;
  }

  private File getDownloadDirectory() {
    if (downloadDirectory == null) {
      // Prefers app-specific external storage. If that is unavailable, null is returned and
      // internal files storage is used instead. The result is cached after the first call.
      downloadDirectory = getExternalFilesDir(null);
      if (downloadDirectory == null) {
        downloadDirectory = getFilesDir();
      }
    }
    return downloadDirectory;
  }

  /**
   * Wraps the HTTP factory in a default factory so local and asset URIs are handled as well. The
   * bandwidth meter may be null.
   */
  public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    return new DefaultDataSourceFactory(
        this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
  }

  public boolean isExtensionEnabled() {
    return "withExtensions".equals("withExtensions");
  }


  /**
   * Creates the download stack on first use, so callers never get a null tracker.
   */
  public DownloadTracker getDownloadTracker() {
    initDownloadManager();
    return downloadTracker;
  }

  public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registers the application context before anything else reads it through AppContext.
    AppContext.setContext(this);
    userAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));
    if (canIDo()) {

    }
  }

  private boolean canIDo() {
    // Compares the app's signature, as returned by SignatureUtils, with a fixed hex string and
    // returns true only on an exact match.
    return SignatureUtils.getSignature(this).equals(
        "3082039130820279a00302010202041e6bd59b300d06092a864886f70d01010b05003079310b300906035504061302434e31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e310f300d060355040a1306486f69736f6e3121301f060355040b1318526573656172636820616e6420446576656c6f706d656e74310f300d06035504031306486f69736f6e301e170d3135303531333032303335335a170d3430303530363032303335335a3079310b300906035504061302434e31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e310f300d060355040a1306486f69736f6e3121301f060355040b1318526573656172636820616e6420446576656c6f706d656e74310f300d06035504031306486f69736f6e30820122300d06092a864886f70d01010105000382010f003082010a0282010100b512b32ac4de0e1ea4567f3bccf763aa235effb5e5bea057d4517ac30dc6b77de100c66d39f556e51a4896402d7ecaa8ea6a6e0e2a0a644dd9761fe4bb730f01d15256c440f1d306458decad70bfb0c47d2edb34f6ca86114e9c0886ec34b70db85a306f3b35187a2f831a2d29fac17ebbb63023d62541b43e0176b37f4c2a4314295d10216839ce4da0e0fad9160fd645b55c0602e263559a4ad6848eaf2a06602fd742f7e48a2b25b7ca307f839b62e16fddd06d139ef0da256dff4bf84a564363a01d2e06c42a345969d5f4ffcbf3e268cce676b7dffbf5d9bdc3ba5aab9fbf726f9b8acbc214ccd03f810882b9a7dbf47fdc58db5d8f4584c64ed41fba610203010001a321301f301d0603551d0e04160414929e8a6147b442367a5c43527719f49f58eec65a300d06092a864886f70d01010b0500038201010020d3b7cf17858978d3c37600bd22d4ed890b2421a7e56c7f65cae6c58088fa259b39c1b2477513260d06be91b7b3e0ea3e1fd1bb34e8cbc378e84454478e51341e3fddab334f290b0c2c1fdd864a794fd73dadaa0abfce285805078a02d9df7601c98e0dc20e363abe5f824e683b5ccfa66db689ae2d2a4ca76d618227aea4d0d23666ded3afab748e3d88efe7c6a806771ba3ef430335aa249785f96c197c97531fa532c124ffecb063cf239943cbfdba990f32515cc12cdc9dc3312d9855bc500c0a8b4d140d2b500968f480d7c7d730b0a78f97a72d593d5acb5aa95a59a587231fb969f992cc77d9696a248417b3c65077dc166a3fb7b6fc7133c70423a4");
  }

}
