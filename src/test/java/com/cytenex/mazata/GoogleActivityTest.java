package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cytenex.mazata.Screens.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cytenex.structs.PageStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import searchstub.SearchStub;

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

	@Test
	public void settlingOnTheFirstPageOfALaterBlockFetchesThePreviousBlock() throws Exception {
		GoogleActivity screen = start(GoogleActivity.class, "recipe", GoogleActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 10);

		settleOn(screen, 9);
		idleUntil(screen, () -> pageCount(screen) == 5);
		settleOn(screen, 0);
		idleUntil(screen, () -> pageCount(screen) == 10);
		assertEquals("Recipe 1", ((PageStruct) ((AdapterView<?>) show(screen, 0).findViewById(R.id.list_view)).getAdapter().getItem(0)).title);
	}

	@Test
	public void backAndSearchWorkOnAScreenStartedWithoutExtras() throws Exception {
		SearchStub.start();
		GoogleActivity screen = Robolectric.setupActivity(GoogleActivity.class);
		screen.findViewById(R.id.view_pager).requestFocus();
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.findViewById(R.id.search_edit_field).isFocused());

		((EditText) screen.findViewById(R.id.search_edit_field)).setText("android");
		screen.findViewById(R.id.search_btn).performClick();
		idleUntil(screen, () -> pageCount(screen) == 12);
		assertEquals("Android developers", page(screen, 1).getArguments().getString(MyFragment.TITLE));
	}
}
