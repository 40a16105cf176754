// Stand-in for IjkPlayer's AbstractMediaPlayer (outside library): the playback calls and the
// listeners.
package tv.danmaku.ijk.media.player;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
  private OnPreparedListener onPreparedListener;
  protected OnCompletionListener onCompletionListener;
  protected OnErrorListener onErrorListener;
  protected OnInfoListener onInfoListener;

  public abstract void pause();

  public abstract long getDuration();

  public abstract long getCurrentPosition();

  public abstract void seekTo(long positionMs);

  public final void setOnPreparedListener(OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  public final void setOnCompletionListener(OnCompletionListener listener) {
    onCompletionListener = listener;
  }

  public final void setOnErrorListener(OnErrorListener listener) {
    onErrorListener = listener;
  }

  public final void setOnInfoListener(OnInfoListener listener) {
    onInfoListener = listener;
  }

  protected final void notifyOnPrepared() {
    if (onPreparedListener != null) {
      onPreparedListener.onPrepared(this);
    }
  }

  protected void resetListeners() {
    onPreparedListener = null;
    onCompletionListener = null;
    onErrorListener = null;
    onInfoListener = null;
  }
}
