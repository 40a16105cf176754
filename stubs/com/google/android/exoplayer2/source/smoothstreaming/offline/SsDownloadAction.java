// Stand-in for ExoPlayer's SsDownloadAction (outside library).
package com.google.android.exoplayer2.source.smoothstreaming.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;

import java.util.List;

public final class SsDownloadAction extends DownloadAction {
  public static final Deserializer DESERIALIZER = new Deserializer("ss") {
    @Override
    protected DownloadAction createAction(Uri uri, boolean isRemoveAction, List<String> keys) {
      // Keys stay plain strings here, while ExoPlayer's SmoothStreaming action holds typed stream
      // keys.
      return new SsDownloadAction(uri, isRemoveAction, keys);
    }
  };

  public SsDownloadAction(Uri uri, boolean isRemoveAction, List<String> keys) {
    super("ss", uri, isRemoveAction, keys);
  }
}
