// Stand-in for IjkPlayer's AbstractMediaPlayer (outside library): the playback calls and the
// listeners. The stand-in never completes, fails or reports info, so only the prepared listener is
// kept.
package tv.danmaku.ijk.media.player;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
  private OnPreparedListener onPreparedListener;

  public abstract void pause();

  public abstract long getDuration();

  public abstract long getCurrentPosition();

  public abstract void seekTo(long positionMs);

  public final void setOnPreparedListener(OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  /**
   * These listeners are dropped here, unlike IjkPlayer, which keeps and calls them.
   */
  public final void setOnCompletionListener(OnCompletionListener listener) {}

  public final void setOnErrorListener(OnErrorListener listener) {}

  public final void setOnInfoListener(OnInfoListener listener) {}

  protected final void notifyOnPrepared() {
    if (onPreparedListener != null) {
      onPreparedListener.onPrepared(this);
    }
  }

  protected void resetListeners() {
    onPreparedListener = null;
  }
}
