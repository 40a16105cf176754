// Stand-in for ExoPlayer's DownloadManager (outside library): an engine that downloads nothing
// here, so no task ever changes state and its listeners are never called.
package com.google.android.exoplayer2.offline;

import java.io.File;

public final class DownloadManager {
  public interface Listener {
    void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);
  }

  public static final class TaskState {
    public static final int STATE_COMPLETED = 2;

    public final DownloadAction action;
    public final int state;

    public TaskState(DownloadAction action, int state) {
      this.action = action;
      this.state = state;
    }
  }

  public DownloadManager(DownloaderConstructorHelper constructorHelper, int maxSimultaneousDownloads,
      int minRetryCount, File actionFile, DownloadAction.Deserializer... deserializers) {}

  public void addListener(Listener listener) {}
}
