/*
 * Stand-in for the YouTube player API's player interface, which no registry serves: only the
 * members that VideoActivity calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	void setPlayerStyle(PlayerStyle style);

	void cueVideo(String videoId);
}
