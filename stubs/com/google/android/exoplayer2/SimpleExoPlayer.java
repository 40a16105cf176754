// Stand-in for ExoPlayer's SimpleExoPlayer (outside library): decodes nothing; it loads the source,
// walks the playback states, tells its listeners, and keeps a position clock while playing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, this stub never reaches STATE_ENDED, and its position clock runs on past the
 * duration while playing.
 */
public class SimpleExoPlayer implements Player {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
  private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners =
      new CopyOnWriteArrayList<>();
  private MediaSource mediaSource;
  private boolean playWhenReady;
  private int state = STATE_IDLE;
  private long positionMs;
  private long clockStartMs;
  private long durationMs = C.TIME_UNSET;

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void addAnalyticsListener(AnalyticsListener listener) {
    analyticsListeners.add(listener);
  }

  /**
   * Buffers while the source loads off the main thread, then turns ready on the main looper with
   * the duration the source read, or reports the source's failure and goes idle.
   */
  public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
    mediaSource = source;
    durationMs = C.TIME_UNSET;
    if (resetPosition) {
      positionMs = 0;
    }
    setState(STATE_BUFFERING);
    new Thread(new Runnable() {
      @Override
      public void run() {
        long duration = C.TIME_UNSET;
        Exception error = null;
        try {
          duration = source.load();
        } catch (Exception e) {
          error = e;
        }
        final long loaded = duration;
        final Exception failure = error;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (mediaSource != source) {
              return;
            }
            if (failure == null) {
              durationMs = loaded;
              setState(STATE_READY);
              return;
            }
            setState(STATE_IDLE);
            for (EventListener listener : listeners) {
              listener.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, failure));
            }
          }
        });
      }
    }).start();
  }

  /**
   * Listeners are told on every call here, while ExoPlayer tells them only when playWhenReady
   * changes.
   */
  public void setPlayWhenReady(boolean playWhenReady) {
    positionMs = getCurrentPosition();
    clockStartMs = SystemClock.elapsedRealtime();
    this.playWhenReady = playWhenReady;
    notifyState();
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public long getCurrentPosition() {
    boolean running = playWhenReady && state == STATE_READY;
    return positionMs + (running ? SystemClock.elapsedRealtime() - clockStartMs : 0);
  }

  /** As the source read it; unknown for a live stream or one the stand-in doesn't read. */
  public long getDuration() {
    return durationMs;
  }

  /**
   * onSeekProcessed fires inside this call here, while ExoPlayer sends it after its playback
   * thread has handled the seek.
   */
  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
    clockStartMs = SystemClock.elapsedRealtime();
    for (EventListener listener : listeners) {
      listener.onSeekProcessed();
    }
  }

  public int getCurrentWindowIndex() {
    return 0;
  }

  /**
   * Here seekable only means a known duration, while ExoPlayer reads it from the timeline window.
   */
  public boolean isCurrentWindowSeekable() {
    return getDuration() != C.TIME_UNSET;
  }

  public void release() {
    handler.removeCallbacksAndMessages(null);
    mediaSource = null;
    state = STATE_IDLE;
    listeners.clear();
    analyticsListeners.clear();
  }

  private void setState(int state) {
    positionMs = getCurrentPosition();
    clockStartMs = SystemClock.elapsedRealtime();
    this.state = state;
    notifyState();
  }

  private void notifyState() {
    for (EventListener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
    for (AnalyticsListener listener : analyticsListeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
  }
}
