// Stand-in for ExoPlayer's ProgressiveDownloadAction (outside library): a whole file, no keys.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class ProgressiveDownloadAction extends DownloadAction {
  public static final Deserializer DESERIALIZER = new Deserializer("progressive") {
    @Override
    protected DownloadAction createAction(Uri uri, boolean isRemoveAction, List<String> keys) {
      // Keys read are dropped, while ExoPlayer's progressive action keeps an optional custom cache
      // key.
      return new ProgressiveDownloadAction(uri, isRemoveAction);
    }
  };

  public ProgressiveDownloadAction(Uri uri, boolean isRemoveAction) {
    super("progressive", uri, isRemoveAction, Collections.<String>emptyList());
  }
}
