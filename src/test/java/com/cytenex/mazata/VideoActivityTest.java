package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void cuesTheGivenVideoInTheMinimalStyleAndAgainAfterRecovery() {
		Intent intent = new Intent().putExtra("VIDEO_ID", "abc123");
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		TextView player = activity.findViewById(R.id.youtubeView);
		assertEquals("MINIMAL abc123", player.getText().toString());

		player.setText("");
		activity.onActivityResult(1, 0, null);
		ShadowLooper.idleMainLooper();
		assertEquals("MINIMAL abc123", player.getText().toString());
	}
}
