// Stand-in for IjkPlayer's IMediaPlayer (outside library, a native player engine).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
  void start();

  boolean isPlaying();

  interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
  }

  interface OnCompletionListener {
    void onCompletion(IMediaPlayer mp);
  }

  interface OnErrorListener {
    boolean onError(IMediaPlayer mp, int what, int extra);
  }

  interface OnInfoListener {
    boolean onInfo(IMediaPlayer mp, int what, int extra);
  }
}
