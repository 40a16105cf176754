// Stand-in for IjkPlayer's IjkMediaPlayer (outside library, a native engine): decodes nothing;
// it prepares on the next pass of the main looper and keeps a position clock while started.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class IjkMediaPlayer extends AbstractMediaPlayer {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean playing;
  private long positionMs;
  private long clockStartMs;

  public void setDisplay(SurfaceHolder holder) {}

  /**
   * The path is ignored here; IjkPlayer opens this source and plays it.
   */
  public void setDataSource(String path) {}

  public void prepareAsync() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        notifyOnPrepared();
      }
    });
  }

  @Override
  public void start() {
    if (!playing) {
      clockStartMs = SystemClock.elapsedRealtime();
      playing = true;
    }
  }

  @Override
  public void pause() {
    positionMs = getCurrentPosition();
    playing = false;
  }

  @Override
  public boolean isPlaying() {
    return playing;
  }

  /** Unknown (0): the stand-in reads no media. */
  @Override
  public long getDuration() {
    return 0;
  }

  @Override
  public long getCurrentPosition() {
    return positionMs + (playing ? SystemClock.elapsedRealtime() - clockStartMs : 0);
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
    clockStartMs = SystemClock.elapsedRealtime();
  }

  public int getVideoWidth() {
    return 0;
  }

  public int getVideoHeight() {
    return 0;
  }

  public void setLooping(boolean looping) {}

  public void release() {
    handler.removeCallbacksAndMessages(null);
    playing = false;
    resetListeners();
  }
}
