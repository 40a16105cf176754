// Stand-in for ExoPlayer's DashDownloadAction (outside library).
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;

import java.util.List;

public final class DashDownloadAction extends DownloadAction {
  public static final Deserializer DESERIALIZER = new Deserializer("dash") {
    @Override
    protected DownloadAction createAction(Uri uri, boolean isRemoveAction, List<String> keys) {
      // Keys stay plain strings here, while ExoPlayer's DASH action holds typed stream keys.
      return new DashDownloadAction(uri, isRemoveAction, keys);
    }
  };

  public DashDownloadAction(Uri uri, boolean isRemoveAction, List<String> keys) {
    super("dash", uri, isRemoveAction, keys);
  }
}
