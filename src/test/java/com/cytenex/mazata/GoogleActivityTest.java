package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cytenex.mazata.Screens.*;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

	@Test
	public void mazataModeShowsAPagePerGoogleResultWithAds() throws Exception {
		GoogleActivity screen = start(GoogleActivity.class, "android", GoogleActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);

		assertTrue(page(screen, 0).getArguments().getBoolean(MyFragment.ISAD));
		View first = show(screen, 1);
		assertEquals("Android developers", text(first, R.id.web_title));
		assertEquals("http://developer.android.example/", loaded(page(screen, 1).getWeb()));
		assertTrue(page(screen, 3).getArguments().getBoolean(MyFragment.ISAD));
	}

	@Test
	public void classicModeShowsTwelveImagesOrVideosABatch() throws Exception {
		GoogleActivity screen = start(GoogleActivity.class, "android", GoogleActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 5);

		screen.findViewById(R.id.video_search).performClick();
		idleUntil(screen, () -> pageCount(screen) == 3);
		AdapterView<?> grid = show(screen, 1).findViewById(R.id.grid_view);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(2, ((AdapterView<?>) show(screen, 2).findViewById(R.id.grid_view)).getAdapter().getCount());
	}
}
