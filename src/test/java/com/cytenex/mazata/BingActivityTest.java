package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cytenex.mazata.Screens.*;

import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cytenex.structs.PageStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import searchstub.SearchStub;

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

	@Test
	public void settlingOnTheFirstPageOfALaterBlockFetchesThePreviousBlock() throws Exception {
		BingActivity screen = start(BingActivity.class, "recipe", BingActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 10);

		settleOn(screen, 9);
		idleUntil(screen, () -> pageCount(screen) == 1);
		settleOn(screen, 0);
		idleUntil(screen, () -> pageCount(screen) == 10);
		assertEquals("Recipe 1", ((PageStruct) ((AdapterView<?>) show(screen, 0).findViewById(R.id.list_view)).getAdapter().getItem(0)).title);
	}

	@Test
	public void aScreenStartedWithoutExtrasSearchesEachNewKeywordFromItsFirstPage() throws Exception {
		SearchStub.start();
		BingActivity screen = Robolectric.setupActivity(BingActivity.class);
		EditText field = screen.findViewById(R.id.search_edit_field);
		field.setText("android");
		screen.findViewById(R.id.search_btn).performClick();
		idleUntil(screen, () -> pageCount(screen) == 12);

		field.setText("coffee");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(screen, () -> pageCount(screen) == 3);
		assertEquals("Coffee brewing guide", page(screen, 0).getArguments().getString(MyFragment.TITLE));
	}
}
