/*
 * Stand-in for the YouTube Android Player API, which is not served by any package registry and whose playback
 * service lives in the YouTube app. It holds only the members this app calls; YouTubePlayerView plays on the
 * main looper's clock instead of rendering video.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void setPlayerStyle(PlayerStyle style);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setFullscreen(boolean fullscreen);

	void loadVideo(String videoId);

	void loadVideo(String videoId, int timeMillis);

	void play();

	void pause();

	int getCurrentTimeMillis();

	int getDurationMillis();

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int endPositionMillis);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	/**
	 * The real enum also has DEFAULT and MINIMAL.
	 */
	enum PlayerStyle {
		CHROMELESS
	}

	/**
	 * The real enum has many more reasons, such as NOT_PLAYABLE and NETWORK_ERROR.
	 */
	enum ErrorReason {
		UNEXPECTED_SERVICE_DISCONNECTION
	}
}
