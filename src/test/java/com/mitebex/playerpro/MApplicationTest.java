/*
 * Checks that the application registers itself as the shared context and that its download tracker
 * keeps completed DASH downloads. A completed action's stream keys are recorded under its URI and
 * written to a file. A fresh tracker reads them back from that file, and a completed remove action
 * then drops the URI. The steps run in that order inside one test.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mitebex.playerpro.app.AppContext;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MApplicationTest {

  @Test
  public void appStartsAndTracksFinishedDownloadsAcrossRestarts() {
    MApplication app = (MApplication) RuntimeEnvironment.getApplication();
    assertSame(app, AppContext.context);
    // The tracker must start empty for this URI, or the later equality checks would also count
    // actions left from elsewhere.
    DownloadTracker tracker = app.getDownloadTracker();
    Uri uri = Uri.parse("https://cdn.test/vod/film.mpd");
    assertTrue(tracker.getTrackedStreams(uri).isEmpty());

    // Passing null as the manager is enough here, since the tracker records the completed action's
    // keys without it.
    tracker.onTaskStateChanged(null, new DownloadManager.TaskState(
        new DashDownloadAction(uri, false, Arrays.asList("0.1.2", "0.2.0")),
        DownloadManager.TaskState.STATE_COMPLETED));
    assertEquals(Arrays.<Object>asList("0.1.2", "0.2.0"), tracker.getTrackedStreams(uri));
    assertTrue(tracker.getTrackedStreams(Uri.parse("https://cdn.test/vod/other.mpd")).isEmpty());

    // The next start reads the tracked actions back from the file.
    DownloadTracker restarted = new DownloadTracker(app, null,
        new File(app.getExternalFilesDir(null), "tracked_actions"),
        new DownloadAction.Deserializer[] {DashDownloadAction.DESERIALIZER});
    // Built on the same tracked_actions file under the external files folder, so equal keys here
    // can only come from what the first tracker wrote out.
    assertEquals(Arrays.<Object>asList("0.1.2", "0.2.0"), restarted.getTrackedStreams(uri));

    // A completed action with remove set and no keys clears the whole entry for the URI, not just
    // some of its keys.
    restarted.onTaskStateChanged(null, new DownloadManager.TaskState(
        new DashDownloadAction(uri, true, Collections.<String>emptyList()),
        DownloadManager.TaskState.STATE_COMPLETED));
    assertTrue(restarted.getTrackedStreams(uri).isEmpty());
  }
}
