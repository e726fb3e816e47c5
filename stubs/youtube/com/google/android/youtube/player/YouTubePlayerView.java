/*
 * Stand-in for the YouTube player API's view, which no registry serves. It plays nothing: its
 * player shows the style and the id of the cued video as text. Like the real service, initialize
 * answers later, on the main thread.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
			}
		});
	}

	private class Player implements YouTubePlayer {
		private PlayerStyle style = PlayerStyle.DEFAULT;

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			this.style = style;
		}

		@Override
		public void cueVideo(String videoId) {
			setText(style + " " + videoId);
		}
	}
}
