package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cytenex.mazata.Screens.*;

import android.widget.AdapterView;

import com.cytenex.structs.PageStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BingActivityTest {

	@Test
	public void mazataModeShowsAPagePerBingResultWithAds() throws Exception {
		BingActivity screen = start(BingActivity.class, "android", BingActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);

		assertTrue(page(screen, 0).getArguments().getBoolean(MyFragment.ISAD));
		assertEquals("Android developers", text(show(screen, 1), R.id.web_title));
		assertEquals("http://developer.android.example/", loaded(page(screen, 1).getWeb()));
	}

	@Test
	public void classicModeShowsBingWebResultsAsListPages() throws Exception {
		BingActivity screen = start(BingActivity.class, "android", BingActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 3);

		AdapterView<?> list = show(screen, 1).findViewById(R.id.list_view);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Android developers", ((PageStruct) list.getAdapter().getItem(0)).title);
	}
}
