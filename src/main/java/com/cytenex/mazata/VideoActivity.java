/*
 * Plays one video in the YouTube player view. onCreate starts player initialization with the API
 * key and reads the id from the intent's VIDEO_ID extra. The success callback then cues that video
 * in the minimal player style, and a returning recovery request restarts initialization on the
 * same view.
 */
package com.cytenex.mazata;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoActivity extends YouTubeBaseActivity implements OnInitializedListener {

	private static final String API_KEY = "YOUR_API_KEY";
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private YouTubePlayer youTubePlayer;
	private String videoId = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);

		YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubeView);
		
		youTubePlayerView.initialize(API_KEY, this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getString yields null when the extra is missing, and the check before cueVideo
			// covers that case.
			videoId = extras.getString("VIDEO_ID");
		}
	}

	@Override
	public void onInitializationFailure(Provider provider,
			YouTubeInitializationResult result) {
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// A restored player keeps its earlier state, so nothing is cued again.
		if (!wasRestored) {
			youTubePlayer = player;
			youTubePlayer.setPlayerStyle(PlayerStyle.MINIMAL);
			if (videoId != null) {
				youTubePlayer.cueVideo(videoId);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Initialization restarts for this request code whatever resultCode says.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization of the player
			getYouTubePlayerProvider().initialize(API_KEY, this);
		}
	}

	protected Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtubeView);
	}
}
