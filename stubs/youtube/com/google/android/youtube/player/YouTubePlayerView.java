/*
 * Stand-in for the YouTube Android Player API's player view (see YouTubePlayer). It renders no video: the view is
 * a plain dark screen, and its player loads every video in LOAD_MILLIS and plays it as one clip of CLIP_MILLIS
 * on the main looper's clock, reporting to the app's listeners as the real player does. Initialization answers later on the main looper,
 * never inside the call: success when the YouTube app is installed, else SERVICE_MISSING.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends plain View, whereas the real YouTubePlayerView is a final ViewGroup, so this stub can be
 * subclassed and holds no child views.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

	public static final int LOAD_MILLIS = 1000;
	public static final int CLIP_MILLIS = 3 * 60 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Player mPlayer;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(16, 16, 24));
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					getContext().getPackageManager().getPackageInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.SERVICE_MISSING);
					return;
				}
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new Player();
				listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, false);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private final class Player implements YouTubePlayer {

		private YouTubePlayer.PlayerStateChangeListener mStateListener;
		private YouTubePlayer.PlaybackEventListener mPlaybackListener;
		private YouTubePlayer.OnFullscreenListener mFullscreenListener;

		private String mVideoId;
		private int mPositionMillis;
		private long mStartedAt;
		private boolean mPlaying;
		private boolean mFullscreen;

		private final Handler mClock = new Handler(Looper.getMainLooper());

		private final Runnable mEnd = new Runnable() {
			@Override
			public void run() {
				stopClock();
				mStateListener.onVideoEnded();
			}
		};

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			// Nothing is drawn, so every style looks the same.
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			mStateListener = listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			mPlaybackListener = listener;
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			mFullscreenListener = listener;
		}

		@Override
		public void setFullscreen(boolean fullscreen) {
			if (fullscreen != mFullscreen) {
				mFullscreen = fullscreen;
				mFullscreenListener.onFullscreen(fullscreen);
			}
		}

		@Override
		public void loadVideo(String videoId) {
			loadVideo(videoId, 0);
		}

		@Override
		public void loadVideo(final String videoId, int timeMillis) {
			stopClock();
			mClock.removeCallbacksAndMessages(null);
			mVideoId = videoId;
			mPositionMillis = Math.min(timeMillis, CLIP_MILLIS);
			mStateListener.onLoading();
			mPlaybackListener.onBuffering(true);
			mClock.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPlaybackListener.onBuffering(false);
					mStateListener.onLoaded(videoId);
					startClock();
					mStateListener.onVideoStarted();
					mPlaybackListener.onPlaying();
				}
			}, LOAD_MILLIS);
		}

		@Override
		public void play() {
			if (mVideoId != null && !mPlaying) {
				startClock();
				mPlaybackListener.onPlaying();
			}
		}

		@Override
		public void pause() {
			if (mPlaying) {
				stopClock();
				mPlaybackListener.onPaused();
			}
		}

		@Override
		public int getCurrentTimeMillis() {
			if (mPlaying) {
				return mPositionMillis + (int) (SystemClock.uptimeMillis() - mStartedAt);
			}
			return mPositionMillis;
		}

		@Override
		public int getDurationMillis() {
			return mVideoId == null ? 0 : CLIP_MILLIS;
		}

		private void startClock() {
			mStartedAt = SystemClock.uptimeMillis();
			mPlaying = true;
			mClock.postDelayed(mEnd, CLIP_MILLIS - mPositionMillis);
		}

		private void stopClock() {
			if (mPlaying) {
				mPositionMillis = getCurrentTimeMillis();
				mPlaying = false;
				mClock.removeCallbacks(mEnd);
			}
		}

		void release() {
			stopClock();
			mClock.removeCallbacksAndMessages(null);
		}
	}
}
