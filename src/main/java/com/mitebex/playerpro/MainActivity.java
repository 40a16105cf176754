/*
 * Plays live channels and on-demand videos full screen, taking them from the local database and
 * playing them with either ExoPlayer or an IjkVideoView. onResume picks the current, restored or
 * default item and calls playStream, which decrypts the stored path, appends the active code and
 * then builds an ExoPlayer media source or hands the URL to the ijk view. Completion, source
 * errors, decode changes and reconnection ask for a restart through uiHandler or EventBus, and the
 * restart replays whichever of currentChannel or currentVod is set. Remote keys, taps and swipes
 * drive the menu, numeric channel jumps, volume, brightness and seeking. Playback only starts
 * while isResumed is true, and EventBus registration is tied to onResume and onPause.
 */
package com.mitebex.playerpro;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.download.HttpUtils;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.DecodeMessage;
import com.mitebex.playerpro.model.FontSizeMessage;
import com.mitebex.playerpro.model.NewCodeEntry;
import com.mitebex.playerpro.model.RenewInfo;
import com.mitebex.playerpro.model.ScreenMessage;
import com.mitebex.playerpro.model.VodChannel;
import com.mitebex.playerpro.model.event.NetEvent;
import com.mitebex.playerpro.services.NetworkReceiver;
import com.mitebex.playerpro.util.AesUtil;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.DeviceInfo;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.NetworkUtil;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.playerpro.widget.LiveInfoView;
import com.mitebex.playerpro.widget.MediaControllerView;
import com.mitebex.playerpro.widget.QHDMenuView;
import com.mitebex.playerpro.widget.VideoLoadingView;
import com.mitebex.playerpro.widget.VoiceAndLightProgressDialog;
import com.mitebex.playerpro.widget.video.IjkVideoView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MainActivity extends BaseActivity implements PlayerControlView.VisibilityListener {

	/**
	 * Shared by adaptive track selection in initPlayer and by the media data source factory built
	 * with useBandwidthMeter true, so both see the same throughput estimates.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	/**
	 * onCreate installs this as the process-wide CookieHandler when it isn't the default already;
	 * the policy keeps only cookies set by the server that was actually contacted.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
	static {
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * ExoPlayer's view, set only while the ExoPlayer path is active; playStream clears
	 * ijkPlayerView before using this, and the ijk branch clears this, so the two are not in use
	 * together.
	 */
	private PlayerView playerView;

	private IjkVideoView ijkPlayerView;

	/**
	 * Set in onResume and cleared in onPause; playStream does nothing while it is false, and
	 * onResume replays the current item instead.
	 */
	private boolean isResumed = false;
	/**
	 * Created on first use and reused for every step of one swipe; onTouchEvent dismisses it and
	 * drops it when the finger lifts after a scroll, so the next swipe builds a fresh dialog.
	 */
	private VoiceAndLightProgressDialog voiceLightDialog;
	/**
	 * Picks the source class from the type Util.inferContentType infers from the URI or the
	 * override extension. DASH, SmoothStreaming and HLS manifests are filtered to the streams the
	 * download tracker holds for this URI, and anything else is read by the extractor source.
	 * mediaDataSourceFactory must already be built, which onCreate does; an unknown type throws
	 * IllegalStateException.
	 */
	private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
		@C.ContentType int type = Util.inferContentType(uri, overrideExtension);
		switch (type) {

			case C.TYPE_DASH:
				Logger.info("current stream DASH source");
				// Media chunks go through the bandwidth-metered factory, while the manifest is
				// loaded through a factory without the meter.
				return new DashMediaSource.Factory(
						new DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
						.setManifestParser(
								new FilteringManifestParser<>(new DashManifestParser(), getManifestFilter(uri)))
						.createMediaSource(uri);
			case C.TYPE_SS:
				Logger.info("current stream SS source");
				return new SsMediaSource.Factory(
						new DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
						.setManifestParser(
								new FilteringManifestParser<>(new SsManifestParser(), getManifestFilter(uri)))
						.createMediaSource(uri);
			case C.TYPE_HLS:
				Logger.info("current stream HLS source");
				return new HlsMediaSource.Factory(mediaDataSourceFactory)
						.setPlaylistParser(
								new FilteringManifestParser<>(new HlsPlaylistParser(), getManifestFilter(uri)))
						.createMediaSource(uri);
			case C.TYPE_OTHER:
				Logger.info("current stream other source");
				DefaultExtractorsFactory extractorsFactory =	new DefaultExtractorsFactory().
						setTsExtractorFlags(8 | 1)
						.setMp3ExtractorFlags(1)
						.setMp4ExtractorFlags(1)
						.setFragmentedMp4ExtractorFlags(16);

				return new ExtractorMediaSource.Factory(mediaDataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
			default:
				throw new IllegalStateException("Unsupported type: " + type);
		}

	}

	@Override
	public void onVisibilityChange(int visibility) {
		Logger.info("exoplayer onVisibilityChange");
	}

	/**
	 * Built once in onCreate with the bandwidth meter and used to load media data for every source
	 * type.
	 */
	private DataSource.Factory mediaDataSourceFactory;
	private DefaultTrackSelector trackSelector;
	private SimpleExoPlayer player;
	private MediaSource mediaSource;
	/**
	 * windowIndex and playbackPosition are written by savePlaybackPosition whenever the player is
	 * released, and onCreate resets them to unset.
	 */
	private int windowIndex;
	private long playbackPosition;
	/**
	 * Delegates to the application, passing the shared meter or null so that manifest loads don't
	 * feed the throughput estimate.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		return ((MApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	    private NetworkReceiver networkReceiver = new NetworkReceiver();

	/**
	 * Requires a non-null player. A seekable window keeps its position clamped at zero or above; a
	 * non-seekable one, such as a live stream, stores C.TIME_UNSET.
	 */
	private void savePlaybackPosition() {
		windowIndex = player.getCurrentWindowIndex();
		playbackPosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
	}

	/**
	 * Does nothing when no player exists, so the several callers may call it one after another. It
	 * also drops trackSelector and eventLogger so that the next initPlayer builds fresh ones.
	 */
	private void releasePlayer() {
		if (player != null) {
			savePlaybackPosition();
			player.release();
			player = null;
			trackSelector = null;
			eventLogger = null;

		}
	}



	/**
	 * The returned stream keys go to FilteringManifestParser, which limits the parsed manifest to
	 * those streams.
	 */
	private List<Object> getManifestFilter(Uri uri) {
		return ((MApplication)getApplication()).getDownloadTracker().getTrackedStreams(uri);

	}

	/**
	 * Type 0 shows the volume icon and type 1 the brightness icon; any other type keeps the
	 * previous icon. The progress is current out of max, for example 7 of 15 volume steps or 200
	 * of 255 brightness.
	 */
	private void showVoiceLightProgress(int type, int current, int max){
		if (voiceLightDialog == null) {
			voiceLightDialog = new VoiceAndLightProgressDialog(this);
		}

		if (type == 0) {
			voiceLightDialog.setIcon(R.drawable.voice_control);
		}
		if (type==1) {
			voiceLightDialog.setIcon(R.drawable.light_control);
		}
		voiceLightDialog.setProgress(current,max);


		voiceLightDialog.show();

	}

	/**
	 * Passing true makes playStream use ExoPlayer for on-demand items whatever decode_type is set.
	 */
	private void playVod(VodChannel vodChannel) {
		playStream(vodChannel.ch, true);
	}

	/**
	 * Screen type 0 to 3 maps to fit, fill, fixed width and fixed height, the same numbering
	 * applyResizeMode uses, so one ScreenMessage value works for either engine; other values leave
	 * the view unchanged.
	 */
	private void applyAspectRatio(IjkVideoView ijkPlayerView, int type) {
			switch (type) {
				case 0:
					ijkPlayerView.setAspectRatio(IjkVideoView.AR_FIT);
					break;
				case 1:
					ijkPlayerView.setAspectRatio(IjkVideoView.AR_FILL);
					break;
				case 2:
					ijkPlayerView.setAspectRatio(IjkVideoView.AR_FIXED_WIDTH);
					break;
				case 3:
					ijkPlayerView.setAspectRatio(IjkVideoView.AR_FIXED_HEIGHT);
					break;
			}
		}

	private void applyResizeMode(PlayerView playerView, int type) {
        Logger.info("current mode:" + type );
		switch (type) {
			case 0:
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
				break;
			case 1:
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
				break;
			case 2:
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
				break;
			case 3:
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
				break;
		}
	}

	/**
	 * path holds the encrypted stream address. It is decrypted and trimmed, then "code=" and the
	 * stored active code are appended with no separator of their own, so the decrypted text has to
	 * end where a query parameter can follow.
	 */
	private void playStream(String path, boolean playVod) {
		String url = AesUtil.decrypt(path, ApiConstants.aesKey, ApiConstants.aesKey).trim();
		url += "code="+ PrefsUtil.getString2("active_code");

		Logger.debug("on channel play %s, %b", url, playVod);

		if (isResumed) {
        // decode_type 0 selects ExoPlayer and 1 or 2 selects the ijk view; any other value plays
        // nothing for a live channel.
        int type = PrefsUtil.getInt2("decode_type", 0);
			if (type == 0 || playVod) {
				if (ijkPlayerView != null) {
					ijkPlayerView.release(true);
					ijkPlayerView = null;
				}
				// The first ExoPlayer use clears the container, builds a view without ExoPlayer's
				// own controls and shows the loading view until the player reports ready.
				if (playerView == null) {
					Logger.info("frist exoplayer");
					mVideoView.removeAllViews();
					playerView = new PlayerView(this);
					playerView.setUseController(false);
					playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
					if (loadingView.getVisibility() == View.GONE) {
						loadingView.setVisibility(View.VISIBLE);
					}
				}
				// Adds the view back when the container is empty, for example after onPlayerError
				// removed all views while playerView stayed set.
				if (mVideoView.getChildCount() <= 0) {
					mVideoView.addView(playerView);
				}
				// Every call tears down the old player and builds a new one; initPlayer needs
				// playerView to be non-null because it attaches the player to it.
				releasePlayer();
				initPlayer();


				Logger.info("current url :" + url);
				if (mediaSource != null) {
					mediaSource.releaseSource(null);
					mediaSource = null;
				}
				mediaSource = buildMediaSource(Uri.parse(url), null);
				// Both reset flags are true, so playback starts from the default position with
				// fresh state instead of the position saved on release.
				player.prepare(mediaSource, true, true);
				player.setPlayWhenReady(true);
			} else if (type == 1 || type == 2){
				// Leaving ExoPlayer releases its player; since playerView was set, ijkPlayerView
				// is null here, and the branch below always builds a new ijk view.
				if (playerView != null) {
					playerView = null;
					releasePlayer();
				}

				// The ijk view is rebuilt when it is missing or was built for another decode type;
				// decodeType starts at -1, so the first call always builds. Switching from type 1
				// to 2 releases and rebuilds the view, while a repeated type 1 only swaps the data
				// source.
				if (ijkPlayerView == null || decodeType != type) {
                Logger.info("first ijk init");
					if (ijkPlayerView != null) {
						ijkPlayerView.release(true);
						ijkPlayerView = null;
					}
					mVideoView.removeAllViews();

					ijkPlayerView = new IjkVideoView(this);

					ijkPlayerView.setOnCompletionListener(completionListener);

					ijkPlayerView.setOnErrorListener(errorListener);


					ijkPlayerView.setOnInfoListener(infoListener);


					ijkPlayerView.setMediaControllerView(mediaController);
					mVideoView.addView(ijkPlayerView);



					// PlayerEventListener is the only code here that hides the loading view again,
					// and it watches only ExoPlayer, so the ijk path hides the view up front.
					if (loadingView.getVisibility() == View.VISIBLE) {
						loadingView.setVisibility(View.GONE);
					}
				}

				decodeType  = type;

				ijkPlayerView.setDataSource(url, false);
				ijkPlayerView.start();
			}

		}
	}

	/**
	 * Only logs and returns false, leaving the info event unhandled.
	 */
	IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				Logger.info("current channel info : what \uff1a"+ what + " extra:" +extra + " isPlaying" + mp.isPlaying());
			return false;
			}
	};

	/**
	 * Restarts only while a live channel is current and the player still reports playing;
	 * on-demand items just stop at completion.
	 */
	IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {

				Logger.info("current channel completion");

				if (currentChannel != null ) {
				if (mp.isPlaying() ) {
					uiHandler.sendEmptyMessage(MSG_SEND_REQUEST_RESTART_PLAY);
				}
				}

			}
	};

	/**
	 * Only logs and returns false, so the error is reported as not handled here.
	 */
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
		Logger.info("current channel error :what \uff1a"+ what + " extra:" +extra + " isPlaying" + mp.isPlaying());
			return false;
		}
	};







	/**
	 * 检查active code
	 */
	private void checkActiveCode() {
		// The newCodeMessage preference holds the state: "0" asks the server about the stored
		// active code, "1" means a renewal is needed and "2" means none is. A server status of 1
		// stores "2" and no dialog appears again; any other status stores "1" and shows the
		// dialog. A request error shows the dialog without changing the state, and an empty active
		// code makes no request.
		String code = PrefsUtil.getStringOrDefault(ApiConstants.newCodeMessage, "0");
        Logger.info("current hasCode: " + code );
		switch (code) {
			case "0":
				String activeCode = DatabaseManager.getUserInfo().activeCode;
				if (!TextUtils.isEmpty(activeCode)) {
					subscription = ApiClient.getNewCode(activeCode).subscribe(new Consumer<NewCodeEntry>() {
						@Override
						public void accept(NewCodeEntry entry) throws Exception {
							if (entry.status == 1) {
								PrefsUtil.putString2(ApiConstants.newCodeMessage, "2");
							} else {
								PrefsUtil.putString2(ApiConstants.newCodeMessage, "1");
								showRenewDialog();
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							showRenewDialog();
						}
					});
				}
				break;
			case "1":
				showRenewDialog();
				break;
			case "2":
				break;
		}
	}


	/**
	 * Marks both the window index and the position as unset.
	 */
	private void resetPlaybackPosition() {
		windowIndex = C.INDEX_UNSET;
		playbackPosition = C.TIME_UNSET;
	}

	/**
	 * Loads the channels of the current channel's pack into the menu; does nothing when no live
	 * channel is current.
	 */
	private void updateMenuChannels() {



			if (currentChannel != null) {
			List<Channel> channels = DatabaseManager.getChannelsByPack(currentChannel.packId);
			mMenuView.setCurrentChannel(currentChannel, channels);
			}
	}



	/**
	 * Builds an adaptive track selector that may switch between tracks of different MIME types,
	 * resets lastTrackGroups so onTracksChanged checks the first groups it gets, and prefers
	 * extension renderers when the application enables them. The new player is bound to playerView
	 * and the media controller, so playerView must be set beforehand.
	 */
	private void initPlayer() {

		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
		trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		trackSelector.setParameters(trackSelector.getParameters().buildUpon().setAllowMixedMimeAdaptiveness(true).build());
		lastTrackGroups = null;
		eventLogger = new EventLogger(trackSelector);

		int extensionRendererMode = ((MApplication) getApplication()).isExtensionEnabled() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
				: DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
		player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, null, extensionRendererMode), trackSelector);
		player.addListener(new PlayerEventListener());
		player.addAnalyticsListener(eventLogger);
		playerView.setPlayer(player);
		mediaController.setMediaPlayer(player);
	}

	/**
	 * Most callbacks only log; onPlayerError, onTracksChanged and onPlayerStateChanged drive
	 * retries, warnings and the loading view.
	 */
	private class PlayerEventListener extends Player.DefaultEventListener {



		@Override
		public void onLoadingChanged(boolean isLoading) {
			Logger.info("onLoadingChanged");


		}

		@Override
		public void onPositionDiscontinuity(int reason) {

		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			Logger.info("onPlaybackParametersChanged" + playbackParameters.speed);
		}

		@Override
		public void onSeekProcessed() {

		}

		@Override
		public void onPlayerError(ExoPlaybackException e) {
			// Filled only for a renderer's decoder initialisation failure, and then only logged.
			String errorString = null;
			Logger.info("onPlayerError");

			if (e.type == ExoPlaybackException.TYPE_RENDERER) {
				Exception cause = e.getRendererException();
				if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {

					MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
					if (decoderInitializationException.decoderName == null) {
						if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
							errorString = "Unable to query device decoders";
						} else if (decoderInitializationException.secureDecoderRequired) {
							errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
						} else {
							errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
						}
					} else {
						errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
					}
				}
			} else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
				// A source error retries each item once: lastErrorChannel holds the name of the
				// last item retried. Channel A failing stores A and posts a restart; A failing
				// again matches and is not retried until some other item has failed in between.
				Logger.info("current is source error temp :" + lastErrorChannel);
				if (currentChannel != null)
				if (!currentChannel.name.equals(lastErrorChannel))
				{
				    Logger.info("current is source error reload");
					lastErrorChannel = currentChannel.name;
					uiHandler.sendEmptyMessage(MSG_SEND_REQUEST_RESTART_PLAY);

				}

				// The same once-per-name retry for on-demand items, sharing the same remembered
				// name.
				if (currentVod != null )
				if (!currentVod.name.equals(lastErrorChannel))
				{
					lastErrorChannel = currentVod.name;
					uiHandler.sendEmptyMessage(MSG_SEND_REQUEST_RESTART_PLAY);	
				
				}

			}

            // With a network the player is released, the views are removed and the playback error
            // is shown; without one only the network error appears. A restart posted above runs
            // after this callback returns, and playStream then re-adds the view and builds a new
            // player.
            if (NetworkUtil.isNetworkAvailable()) {
			releasePlayer();
			mVideoView.removeAllViews();
				loadingView.showPlaybackError();
			} else {
				loadingView.showNetworkError();
			}

			if (errorString != null) {
                Logger.info("current error :" + errorString);
			}
			if (e != null) {
                Logger.info("onPlayerError" + e.getMessage());
			}

		}



		@Override
		public void onTracksChanged(TrackGroupArray trackGroups,
									TrackSelectionArray trackSelections) {
			Logger.info("onTracksChanged");

			// Checks each new TrackGroupArray once and logs when the video or audio tracks have no
			// renderer that can play them.
			if (trackGroups != lastTrackGroups) {
				MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
				if (mappedTrackInfo != null) {
					if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
							== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
						Logger.info("Media includes video tracks, but none are playable by this device");
					}
					if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
							== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
						Logger.info("Media includes audio tracks, but none are playable by this device");
					}
				}
				lastTrackGroups = trackGroups;
			}
		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {

			Logger.info("onRepeatModeChanged " + repeatMode);

		}

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest,
									  int reason) {

			Logger.info("onTimelineChanged");

		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


			Logger.info("onPlayerStateChanged playWhenReady : " + playWhenReady + "playbackState: " + playbackState);

			// Buffering shows the loading spinner and ready hides it. A live channel that reaches
			// its end is restarted through the handler; idle is ignored.
			if (playbackState == Player.STATE_BUFFERING) {
				loadingView.showLoading();

				if (loadingView.getVisibility() == View.GONE) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.showLoading();
				}
			} else if (playbackState != Player.STATE_IDLE) {
				if (playbackState == Player.STATE_ENDED) {
					if (currentChannel != null) {
						uiHandler.sendEmptyMessage(MSG_SEND_REQUEST_RESTART_PLAY);
					}
				}
				else {
					if (loadingView.getVisibility() == View.VISIBLE) {
						loadingView.setVisibility(View.GONE);
					}
				}

			}

		}

	}


	private void showNetworkError() {
		Logger.info("net work error");
		loadingView.showNetworkError();
	}


	/**
	 * numberInputTimer schedules the delayed channel jump, numberHideTimer hides the digits after
	 * 3 s, keyPressTimer groups digit presses within 2 s, and numberInput holds up to three
	 * digits.
	 */
	private DelayedRunner numberInputTimer = new DelayedRunner();
	private DelayedRunner numberHideTimer = new DelayedRunner();
	private RateLimiter keyPressTimer = new RateLimiter();
	private String numberInput = "";

	private Dialog renewDialog;

	/**
	 * Reads the integer found between "after " and " days": the +6 skips "after" plus one
	 * character, and -1 drops the character before "days". For "expires after 15 days" the
	 * substring is "15", so the result is true; only 1 to 30 pass. Text there that isn't an
	 * integer makes parseInt throw.
	 */
	private boolean isRemainDaysValid(String message) {
		int idx1 = message.indexOf("after");
		int idx2 = message.indexOf("days");
		if (idx1 != -1 && idx2 != -1 && idx1+6<idx2-1 && idx2-1 < message.length()) {
			int remain = Integer.parseInt(message.substring(idx1+6, idx2-1));
			Logger.debug("remain days %d", remain);
			return remain <=30 && remain>=1;
		}
		return false;
	}

	private void playChannel(String path) {
        playStream(path, false);
	}

	private Disposable subscription;



	/**
	 * Maps 0 to 255 onto the window's 0 to 1 brightness, for example 128 gives about 0.50; this
	 * changes only this window, not the system setting.
	 */
	private void setScreenBrightness(int brightness) {
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.screenBrightness = brightness / 255.0F;
		window.setAttributes(layoutParams);
	}

	/**
	 * Shows the digits typed so far and hides them 3000 ms later.
	 */
	private void showNumberInput(String number) {
		tvNum.setText(number);
		tvNum.setVisibility(View.VISIBLE);
		numberHideTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvNum.setVisibility(View.GONE);
			}
		}, 3000);
	}

	@BindView(R.id.tv_num)
	TextView tvNum;

	/**
	 * The selection handlers and restoreLastChannel set one of these and clear the other; restart
	 * logic tries the live channel first.
	 */
	Channel currentChannel;
	VodChannel currentVod;

	private TrackGroupArray lastTrackGroups;
	private GestureDetector gestureDetector;
	private EventLogger eventLogger;
	/**
	 * When true, a reconnect event loads the default channel.
	 */
	private boolean pendingLastChannel = false;
	/**
	 * Looks the stored name up first as a live channel, then as an on-demand item, and clears both
	 * fields when neither exists; an empty name leaves both fields unchanged.
	 */
	private void restoreLastChannel() {
		String lastChannelName = PrefsUtil.getString2("last_channel");
		Logger.debug("last channel " + lastChannelName);
		if (!TextUtils.isEmpty(lastChannelName)) {
			if (DatabaseManager.getChannel(lastChannelName) == null ) {
				if (DatabaseManager.getVodChannelByName(lastChannelName) != null) {
					currentVod = DatabaseManager.getVodChannelByName(lastChannelName);
				}
				else currentVod = null;

				currentChannel = null;

			}
			else {
				currentChannel = DatabaseManager.getChannel(lastChannelName);
				currentVod = null;

			}
		}
	}

	private static final int MSG_SEND_REQUEST_RESTART_PLAY = 1;
	/**
	 * Equals 0, the default "what" of a new Message, which is why renewRunnable's message without
	 * a code set reaches this case.
	 */
	private static final int MESSAGE_SHOW_SELLER_NAME = 0;
	/**
	 * Does network and bitmap downloads, so it must run off the main thread; it hands the seller
	 * text and bitmap to uiHandler. Any failure, including a JSON parse error, is printed and no
	 * message is sent.
	 */
	Runnable renewRunnable = new Runnable() {

		@Override
		public void run() {
			String from = HttpUtils.fetchSellerAd("https://acmetv.example/apinew/api.code/", PrefsUtil.getString2("active_code"));
            Log.d("from",from);
			try {
				JSONObject object = new JSONObject(from);
				JSONObject renewObject = object.getJSONObject("renew");
				Message msg = new Message();
				Bundle b = new Bundle();
				String message = String.format("%s, renew here: %s", renewObject.getString("renew_msg"), renewObject.getString("renew_url"));
				String imgLink = "https://"+renewObject.getString("renew_img");
				Bitmap imgBitmap = HttpUtils.downloadBitmap(imgLink);
				msg.obj = imgBitmap;
				Log.d("Img", imgLink);
				b.putString("seller", message);
				msg.setData(b);
				uiHandler.sendMessage(msg);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	};
	/**
	 * Created during field initialisation on the main thread, so its callbacks run on the main
	 * looper after the current UI event finishes.
	 */
	private final Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case MESSAGE_SHOW_SELLER_NAME: {
                    Log.d("From", message.getData().getString("seller"));
                    // Needs renewDialog to exist, which only showRenewDialog ensures.
                    TextView messageTextView = renewDialog.findViewById(R.id.renew_text_dialog);
                    messageTextView.setText(message.getData().getString("seller"));
                    ImageView imageView = renewDialog.findViewById(R.id.renew_imgview);
                    imageView.setImageBitmap((Bitmap) message.obj);
                    break;
				}
				// Hides the menu, then replays the live channel (counting one more open) or the
				// on-demand item, or shows the network error when offline; arg1 is not read, since
				// playStream reads decode_type itself.
				case MSG_SEND_REQUEST_RESTART_PLAY : {

					if (mMenuView.getVisibility() == View.VISIBLE)
					mMenuView.hide();

					if (currentChannel != null) {
						if (NetworkUtil.isNetworkAvailable()) {
						playChannel(currentChannel.ch );
						currentChannel.openTimes += 1;
						DatabaseManager.updateChannel(currentChannel);
						}
						else showNetworkError();
					}
					else if (currentVod != null) {
						if (NetworkUtil.isNetworkAvailable()) {
						playVod(currentVod );
						}
						else showNetworkError();

					}

					break;
				}
			}

			return  false;
		}
	});





	/**
	 * True only when both the menu and the media controller are hidden; channel keys and digit
	 * entry need this.
	 */
	private boolean isControlsHidden() {
		return mMenuView.getVisibility() !=View.VISIBLE  && mediaController.getVisibility() != View.VISIBLE;

	}

	/**
	 * Yes finishes the activity; No only closes the dialog.
	 */
	private void showExitDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(R.layout.exit_dialog_layout);
		dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private int tapCount = 0;

	private void handleTapCount() {

		// Presses less than 500 ms apart count up. A slower or first press resets the count and
		// opens the menu after 550 ms. The first counted press cancels any pending UI timer, and
		// the tenth schedules an info refresh.
		if (RateLimiter.throttleGlobal(500)) {
			tapCount++;
			if (tapCount == 1) {
				hideUiTimer.cancel();
			}

			if (tapCount == 10) {
				hideUiTimer.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (currentChannel != null) {
							updateInfoView();
						}

					}
				}, 500);
			}
		}
		else {
			// Two presses 300 ms apart: the first resets the count and schedules the menu, the
			// second counts as 1 and cancels that pending menu, so a quick double press doesn't
			// open it.
			tapCount = 0;
			hideUiTimer.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (infoView.getVisibility() == View.VISIBLE) {
						infoView.hide();
					}
					mMenuView.show();
				}
			}, 550);
		}

	}

	/**
	 * Updates the info view only for a live channel.
	 */
	private void updateInfoView() {
		if (currentChannel != null ) {
			infoView.setData(currentChannel);
		}
	}

	@BindView(R.id.media_controller)
	MediaControllerView mediaController;
	@BindView(R.id.menu)
	QHDMenuView mMenuView;
	@BindView(R.id.fl_video_view)
	FrameLayout mVideoView;
	@BindView(R.id.info)
	LiveInfoView infoView;
	@BindView(R.id.loading)
	VideoLoadingView loadingView;
	/**
	 * Shared by tap handling, long presses and scrolls; each cancels the others' pending UI
	 * actions on it.
	 */
	private DelayedRunner hideUiTimer = new DelayedRunner();
	private long touchTime = 0;
	/**
	 * Runs the long-press action 2500 ms after a press unless the finger lifts or scrolls first.
	 */
	private DelayedRunner touchTimer = new DelayedRunner();

	/**
	 * Reads the system setting, falling back to 125 when it has no value.
	 */
	private int getScreenBrightness() {
		return Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);

	}

	/**
	 * Set by onScroll and cleared on each press; it decides whether lifting the finger opens the
	 * menu or closes the popup.
	 */
	private boolean hasScrolled = false;

	/**
	 * A press held 2.5 s without scrolling shows channel info, or a film's controller. Lifting
	 * within 2.4 s without scrolling opens the menu. Lifting after a scroll closes the volume or
	 * brightness popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hasScrolled = false;
				// With no on-demand item, or with the menu open, a long press shows channel info;
				// with an on-demand item and the menu closed it shows the controller. Neither
				// applies while the controller is visible.
				if (mediaController.getVisibility() != View.VISIBLE && (currentVod == null || mMenuView.getVisibility() == View.VISIBLE)) {
					touchTime = System.currentTimeMillis();
					touchTimer.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideUiTimer.cancel();

							updateInfoView();

						}
					}, 2500);
				}
				else if (mediaController.getVisibility() != View.VISIBLE && currentVod != null && mMenuView.getVisibility() != View.VISIBLE) {
					touchTime = System.currentTimeMillis();
					touchTimer.postDelayed(new Runnable() {
						@Override
						public void run() {
							mediaController.show();
						}
					}, 2500);
				}
				break;
			case MotionEvent.ACTION_UP:
				hideUiTimer.cancel();
				touchTimer.cancel();

				if (!hasScrolled) {
					// The 2400 ms cut is shorter than the 2500 ms long press, so lifting at 2450
					// ms does neither: the menu stays closed and the long-press timer was
					// cancelled.
					if ( System.currentTimeMillis() - touchTime < 2400) {
						mMenuView.show();
					}
				}
				else {
					if (voiceLightDialog != null  && voiceLightDialog.isShowing()) {
						voiceLightDialog.dismiss();
						voiceLightDialog = null;
					}
				}
				break;
		}
		// Each event is also fed to the gesture detector, which is what calls onDown and onScroll.
		gestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	/**
	 * Holds the state for one swipe; onDown resets it, and the first scroll event fixes the
	 * direction and the side.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {

			isFirstScroll = true;
			 lastSeekX = 0;
			 lastBrightnessY = 0;
			 lastVolumeY = 0;

			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		private int brightness = -1;
		float lastSeekX  = 0;
		float lastBrightnessY  = 0;
		float lastVolumeY  = 0;


		@Override
		public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {


			// A vertical step is applied only once it reaches half of the system paging slop.
			int swipeMinDistance = ViewConfiguration.get(getApplicationContext())
					.getScaledPagingTouchSlop() ;

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			hasScrolled = true;
			touchTimer.cancel();
			hideUiTimer.cancel();

			float oldX = event.getX(), oldY = event.getY();
			float newX = event1.getX(), newY = event1.getY();

			// The direction is fixed on the first scroll event: horizontal when |dx| is at least
			// |dy|. A start on the right half of the screen controls volume and the left half
			// brightness, for the rest of the swipe.
			if (isFirstScroll) {
				isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
				isVolumeGesture =  oldX > getResources().getDisplayMetrics().widthPixels * 0.5f;
				isFirstScroll = false;
			}

			if(mMenuView.getVisibility() != View.VISIBLE && !isHorizontalScroll) {
				if (isVolumeGesture) {
					// The first step is measured from the press point and later ones from the last
					// applied Y; a positive value means the finger moved up, which raises the
					// level.
					float diffY = lastVolumeY == 0 ? oldY - newY : lastVolumeY - newY;
					if (Math.abs(diffY) >= swipeMinDistance/2) {

						final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						// Each pixel is worth max/216 volume steps. With a maximum of 15, a 72 px
						// upward move gives 5 steps; the int cast drops fractions, so a 10 px move
						// (0.69) changes nothing, yet lastVolumeY still advances.
						float delta = maxVolume / 216.0f * diffY;
						int volume = currentVolume + (int) delta;
						lastVolumeY = newY;

						// The clamp only applies in the direction of movement, keeping the volume
						// within 0 to max.
						if (diffY > 0) {
							volume = Math.min(volume, maxVolume);
						} else {
							volume = Math.max(volume, 0);
						}

						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
						showVoiceLightProgress(0, volume, maxVolume);// 调整音量
						Logger.info("isVolume scroll control current volume : " + volume + " maxVolume: " + maxVolume );

					}
				}
				else// 亮度控制
				{
					float diffY = lastBrightnessY == 0 ? oldY - newY : lastBrightnessY - newY;
					if (Math.abs(diffY) >= swipeMinDistance/2) {
						// Read from the system once for the lifetime of this listener; later
						// swipes continue from the value kept here.
						if (brightness == -1) {
							brightness = getScreenBrightness();
						}



						int screenHeight = mVideoView.getHeight();// 获取视频window高度
						// The full container height equals the whole 0 to 255 range; with a height
						// of 1080, a 108 px upward move adds 25.
						float k = 255.0f / screenHeight;// 计算比例系数
						float delta = diffY * k;

						brightness = (int) delta + brightness;
						lastBrightnessY = newY;

						if (diffY > 0) {
							brightness = Math.min(brightness, 255);
						} else {
							brightness = Math.max(brightness, 0);
						}

						setScreenBrightness(brightness);                          // 调整屏幕亮度
						showVoiceLightProgress(1, brightness, 255);// 亮度提示
						Logger.info("Brightness control current : " + brightness + "  hei : " + screenHeight + " unit : " + k);
					}
				}
			}

			if (isHorizontalScroll) {


				float diffX = (lastSeekX == 0 ? (oldX - newX) : (lastSeekX - newX));

				// A quarter of the container width equals a ratio of 1, and a drag to the right
				// gives a positive step. With a width of 1920, dragging 240 px right gives 240/480
				// = 0.5. The width is divided as an int before the float division.
				float seekStep = - diffX / ( (   mVideoView.getWidth() / 4));

				mediaController.seekByRatio(seekStep);




					lastSeekX = newX;

			}

			return super.onScroll(event, event1, distanceX, distanceY);
		}

		private boolean isFirstScroll;
		private boolean isHorizontalScroll;
		private boolean isVolumeGesture;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
	};


	/**
	 * The name of the last live or on-demand item retried after a source error.
	 */
	private String lastErrorChannel = "";

	/**
	 * Closes the topmost overlay in the order menu, info view, controller; with none open it asks
	 * whether to exit.
	 */
	@Override
	public void onBackPressed() {
		if (mMenuView.getVisibility() == View.VISIBLE) {
			mMenuView.hide();
		}
		else if (infoView.getVisibility() == View.VISIBLE) {
			infoView.hide();
		}
		else if (mediaController.getVisibility() == View.VISIBLE) {
			mediaController.setVisibility(View.GONE);
		}
		else {
			showExitDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // Registered here and unregistered in onDestroy, so the two must stay paired.
		  this.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		// Must run before any playback, because buildMediaSource uses this factory.
		mediaDataSourceFactory = buildDataSourceFactory(true);
		resetPlaybackPosition();

		if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}


		setContentView(R.layout.activity_main);
		// Binding has to come first, since restoring the channel fills mMenuView.
		ButterKnife.bind(this);


			restoreLastChannel();
			updateMenuChannels();

		gestureDetector = new GestureDetector(this, gestureListener);

		// Each selection sets one current field, clears the other and starts playback at once.
		mMenuView.setOnAction(new QHDMenuView.OnActionListener() {
			@Override
			public void onChannelSelected(Channel channel) {
				Logger.debug("on live channel selected " + channel.name);

				currentChannel = channel;
                currentVod = null;
				playChannel(channel.ch);


				updateInfoView();
			}

			@Override
			public void onVodSelected(VodChannel channel) {
				Logger.debug("on vod channel selected " + channel.name);
                currentChannel = null;
                currentVod = channel;
				playVod(channel);
			}
		});

		String msg = PrefsUtil.getString2("active_msg");


		// The renewal check runs only when the stored activation message reports 1 to 30 days
		// left.
		if (isRemainDaysValid(msg)) {
			checkActiveCode();

			Log.d("test", "test active");
		}
	}

	@Override
	protected void onDestroy() {
		// Disposes the latest request, whether it came from checkActiveCode or showRenewDialog.
		if (subscription != null) {
			subscription.dispose();
		}
		this.unregisterReceiver(networkReceiver);
		if (renewDialog != null) {
			renewDialog.dismiss();
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// The up and down keys move through channels only while a live channel plays and no
		// controls are shown; enter counts taps when the controller is hidden and toggles play for
		// an on-demand item when it is shown.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (currentChannel != null && isControlsHidden()) {
                    mMenuView.selectPreviousChannel();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (currentChannel != null && isControlsHidden()) {
					mMenuView.selectNextChannel();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!(mediaController.getVisibility() == View.VISIBLE) && currentVod != null && !(mMenuView.getVisibility() == View.VISIBLE)) {
					mediaController.show();
				}

				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (!(mediaController.getVisibility() == View.VISIBLE)) {
					handleTapCount();
				}
				else if (currentVod != null && mediaController.getVisibility() == View.VISIBLE) {
					mediaController.togglePlayPause();
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

				if (currentVod != null) {
					mediaController.togglePlayPause();
				}

				break;
			}
			default:
				break;
		}

		// Digits jump to a channel by number. While throttle(2000) reports true, digits are
		// appended; the third one plays at once and cancels the pending jump. Otherwise the digit
		// starts a new number, except 0, which only resets the limiter. The delayed jump reads
		// numberInput when it fires, so typing 1 then 2 plays channel 12.
		if (currentChannel != null && isControlsHidden()) {
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {

				if (keyPressTimer.throttle(2000)) {
					if (numberInput.length() >= 2) {
						if (numberInput.length() == 2) {
							numberInput = numberInput + String.valueOf(keyCode - KeyEvent.KEYCODE_0);
							showNumberInput(numberInput);
							numberInputTimer.cancel();
							mMenuView.playChannelAt(Integer.parseInt(numberInput));
						}
					}
					else {
						numberInput = numberInput + String.valueOf(keyCode - KeyEvent.KEYCODE_0);
						showNumberInput(numberInput);
						numberInputTimer.postDelayed(new Runnable() {
							@Override
							public void run() {

								mMenuView.playChannelAt(Integer.parseInt(numberInput));
							}
						}, 2001);
					}
				} else {
					if (keyCode == KeyEvent.KEYCODE_0) {
						keyPressTimer.reset();
					}
					else{
						numberInput = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
						showNumberInput(numberInput);
						numberInputTimer.postDelayed(new Runnable() {
							@Override
							public void run() {

								mMenuView.playChannelAt(Integer.parseInt(numberInput));
							}
						}, 2001);
					}
				}

			}

		}
		// super is always called, so keys such as back still reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

			// Both engines are released while paused; onResume rebuilds whichever playStream then
			// chooses.
			if (ijkPlayerView != null) {
				ijkPlayerView.release(true);
				ijkPlayerView = null;
			}

			if (playerView != null ) {
				playerView = null;
				releasePlayer();
			}

		isResumed = false;

		// Paired with the registration at the end of onResume.
		EventBus.getDefault().unregister(this);

		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();


		// Has to be set before playing, because playStream ignores calls while it is false.
		isResumed = true;

			if (Util.SDK_INT > Build.VERSION_CODES.M) {

			}




		// Replays the live channel when there is one, otherwise the on-demand item, and when
		// neither exists loads the default channel.
		if (currentChannel != null) {
			if (NetworkUtil.isNetworkAvailable()) {
				playChannel(currentChannel.ch);
				currentChannel.openTimes += 1;
				DatabaseManager.updateChannel(currentChannel);
			}
			else showNetworkError();
		}
		else if (currentVod == null) {
			loadDefaultChannel();
		}
		else {
			if (NetworkUtil.isNetworkAvailable()) {
				playVod(currentVod);
			}
			else showNetworkError();
		}






        EventBus.getDefault().register(this);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetChange(NetEvent event) {
		// State 1 replays the current item straight away, without the network check the restart
		// handler makes.
		if(event.state==1){
			if (currentChannel!=null) {
				Logger.debug("main on net change");
				playStream(currentChannel.getCh(), false);
			}
			else if(currentVod !=null) {
				playStream(currentVod.getCh(), true);
			}

			if (pendingLastChannel) {
				loadDefaultChannel();
			}
		}
	}

	private void loadDefaultChannel() {
		// Takes the first channel of pack 20 and stores its name as last_channel so
		// restoreLastChannel finds it on the next start; an empty or null list leaves everything
		// unchanged.
		List<Channel> channels = DatabaseManager.getChannelsByPack(20);
		if (channels != null && channels.size() > 0) {
			currentChannel = channels.get(0);
			mMenuView.setCurrentChannel(currentChannel, channels);
			PrefsUtil.putString2("last_channel", currentChannel.name);
			playChannel(currentChannel.ch);
			if (currentChannel == null) {
				pendingLastChannel = true;
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
			if (Util.SDK_INT > Build.VERSION_CODES.M) {

			}

	}

	@Override
	protected void onStop() {
		super.onStop();
				// Above API 23 the ExoPlayer instance is also released on stop; onPause has
				// normally released it already, so this then does nothing.
				if (Util.SDK_INT > Build.VERSION_CODES.M) {
				releasePlayer();
			}

	}

	/**
	 * The decode type the current ijk view was built for; the initial -1 makes the first ijk play
	 * build a view.
	 */
	private int decodeType = -1;
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeDecoding(DecodeMessage decodeMessage){
		// The new type travels in arg1, but the restart handler doesn't read it; playStream takes
		// decode_type from the preferences.
		int decodeType = decodeMessage.getDecodeType();

		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_SEND_REQUEST_RESTART_PLAY;
        msg.arg1 = decodeType;
		uiHandler.sendMessage(msg);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeFontSize(FontSizeMessage message) {
		// Recreating the activity runs the whole lifecycle again, so layout sizes are reloaded and
		// playback restarts in onResume.
		recreate();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeScreenSize(ScreenMessage screenMessage) {
		setScreenType(screenMessage.getScreenType());
	}

	/**
	 * Applies the type to whichever engine's view exists, preferring the ijk view; with neither
	 * present nothing changes.
	 */
	public void setScreenType(int type) {
		if (ijkPlayerView != null) {
			applyAspectRatio(ijkPlayerView, type);
		}
		else if (playerView != null){
			applyResizeMode(playerView, type);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Immersive sticky hides the status and navigation bars; it is set again on every
				// focus gain because the flags can be cleared while focus is elsewhere.
				int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				;

				mMenuView.setSystemUiVisibility(uiOptions);
			}
		}
	}

	/**
	 * Builds a new dialog on every call and shows it right away; the text and image are filled in
	 * later, when getRenewInfo answers, and a failed request is only logged. For sellers other
	 * than one fixed name, one part of the layout is hidden and the center key closes the dialog.
	 */
	private void showRenewDialog() {
		renewDialog = new Dialog(this, R.style.DialogTheme);
		renewDialog.setContentView(R.layout.renew_dialog);
		subscription = ApiClient.getRenewInfo(PrefsUtil.getString2("active_code"), DeviceInfo.getLanguage()).subscribe(new Consumer<RenewInfo>() {
			@Override
			public void accept(RenewInfo renewInfo) throws Exception {
				Logger.debug("renew from " + renewInfo.renew.renew_msg + " renew msg url :" + renewInfo.renew.renew_img);

				TextView messageTextView = renewDialog.findViewById(R.id.renew_text_dialog);
				messageTextView.setText(renewInfo.renew.renew_msg + "\t" + renewInfo.renew.renew_url);
				ImageView imageView = renewDialog.findViewById(R.id.renew_imgview);

						Glide.with(getApplicationContext()).load("https://" + renewInfo.renew.renew_img).into(imageView);


				if (!renewInfo.renew.seller.equals("acmetv")) {
					renewDialog.findViewById(R.id.renew_v_layout).setVisibility(View.GONE);


					renewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&
									event.getAction() == KeyEvent.ACTION_DOWN)
							{
								dialog.dismiss();
								return true;
							}
							return false;
						}
					});
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				Logger.info("throwable:" + throwable );
			}
		});


		renewDialog.findViewById(R.id.renew_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (renewDialog != null) {
					if (renewDialog.isShowing()) {
						renewDialog.dismiss();
					}
				}
				// Setting the state back to "0" makes the next checkActiveCode ask the server
				// again instead of prompting at once.
				PrefsUtil.putString2(ApiConstants.newCodeMessage, "0");
				Intent intent = new Intent(MainActivity.this, RenewProductActivity.class);
				startActivity(intent);
			}
		});
		renewDialog.findViewById(R.id.cannel_renew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renewDialog.dismiss();
			}
		});
		renewDialog.show();
	}



}
