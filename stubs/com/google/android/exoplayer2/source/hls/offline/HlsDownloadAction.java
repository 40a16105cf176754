// Stand-in for ExoPlayer's HlsDownloadAction (outside library).
package com.google.android.exoplayer2.source.hls.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;

import java.util.List;

public final class HlsDownloadAction extends DownloadAction {
  public static final Deserializer DESERIALIZER = new Deserializer("hls") {
    @Override
    protected DownloadAction createAction(Uri uri, boolean isRemoveAction, List<String> keys) {
      // Keys stay plain strings here, while ExoPlayer's HLS action holds typed stream keys.
      return new HlsDownloadAction(uri, isRemoveAction, keys);
    }
  };

  public HlsDownloadAction(Uri uri, boolean isRemoveAction, List<String> keys) {
    super("hls", uri, isRemoveAction, keys);
  }
}
