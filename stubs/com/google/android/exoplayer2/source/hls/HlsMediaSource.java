// Stand-in for ExoPlayer's HlsMediaSource (outside library): an HLS stream whose playlist it reads.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HlsMediaSource extends MediaSource {
  private HlsMediaSource(Uri uri) {
    super(uri);
  }

  /**
   * Fetches the playlist. One that ends (#EXT-X-ENDLIST) lasts the sum of its #EXTINF durations;
   * a live one's duration is unknown.
   */
  @Override
  public long load() throws IOException {
    // The playlist is fetched directly, ignoring the factory's data source, through which
    // ExoPlayer loads playlists.
    HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + c.getResponseCode() + " for " + uri);
    }
    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
    try {
      if (!"#EXTM3U".equals(in.readLine())) {
        throw new IOException("Not an HLS playlist: " + uri);
      }
      double seconds = 0;
      boolean ended = false;
      for (String line; (line = in.readLine()) != null; ) {
        if (line.startsWith("#EXTINF:")) {
          seconds += Double.parseDouble(line.substring(8).split(",")[0]);
        }
        ended |= line.startsWith("#EXT-X-ENDLIST");
      }
      // A master playlist is not followed, so its duration stays unknown, while ExoPlayer loads
      // the media playlists it names.
      return ended ? Math.round(seconds * 1000) : C.TIME_UNSET;
    } finally {
      in.close();
    }
  }

  public static final class Factory {
    public Factory(DataSource.Factory dataSourceFactory) {}

    public Factory setPlaylistParser(FilteringManifestParser<?> playlistParser) {
      return this;
    }

    public HlsMediaSource createMediaSource(Uri uri) {
      return new HlsMediaSource(uri);
    }
  }
}
