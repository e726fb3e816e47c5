package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cytenex.mazata.Screens.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytenex.structs.PageStruct;
import com.cytenex.subclss.BaseFragment;
import com.cytenex.subclss.ProgressLayout;
import com.cytenex.subclss.SharedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClassicActivityTest {

	private static final String FIRST = "http://developer.android.example/";

	@Test
	public void mazataModeShowsAPagePerResultWithAdsAtTheirNumbers() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);

		BaseFragment ad = page(screen, 0);
		assertEquals(View.GONE, ad.getWebDetails().getVisibility());
		assertEquals(View.VISIBLE, ad.getView().findViewById(R.id.ad).getVisibility());
		assertEquals("http://ads.example/banner/android-phones", loaded(ad.getWeb()));

		View first = page(screen, 1).getView();
		assertEquals("Android developers", text(first, R.id.web_title));
		assertEquals("Guides, samples and reference for building Android apps.", text(first, R.id.web_desc));
		assertEquals(FIRST, text(first, R.id.web_url));
		assertEquals(FIRST, loaded(page(screen, 1).getWeb()));
		assertEquals(View.GONE, first.findViewById(R.id.ad).getVisibility());
		assertTrue(page(screen, 3).getArguments().getBoolean(MyFragment.ISAD));
	}

	@Test
	public void resultLinksKeepASecureSchemeAndStandWithoutARedirectTarget() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "quokka", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 2);

		assertEquals("https://wildlife.example/quokka", page(screen, 0).getArguments().getString(MyFragment.URL));
		assertEquals("http://appapi.inspsearchapi.com/images/quokka", page(screen, 1).getArguments().getString(MyFragment.URL));
	}

	@Test
	public void recreatedScreenShowsItsListPagesAndOpensATappedResult() throws Exception {
		ActivityController<ClassicActivity> controller = launch(ClassicActivity.class, "android", ClassicActivity.CLASSIC_MODE);
		idleUntil(controller.get(), () -> pageCount(controller.get()) == 5);
		show(controller.get(), 1);

		ClassicActivity screen = controller.recreate().get();
		idleUntil(screen, () -> pageCount(screen) == 5);
		AdapterView<?> list = show(screen, 1).findViewById(R.id.list_view);
		assertEquals(10, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(FIRST, loaded(screen.findViewById(R.id.web_page)));
	}

	@Test
	public void classicModeShowsBatchesUntilTheFirstEmptyOneAndOpensATappedResult() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 5);

		assertTrue(page(screen, 0).getArguments().getBoolean(MyFragment.ISAD));
		assertTrue(page(screen, 3).getArguments().getBoolean(MyFragment.ISAD));
		AdapterView<?> list = show(screen, 1).findViewById(R.id.list_view);
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Android (operating system)", text(row, R.id.web_title));
		assertEquals("http://wiki.example/Android", text(row, R.id.web_url));
		assertEquals(5, ((AdapterView<?>) show(screen, 4).findViewById(R.id.list_view)).getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		WebView full = screen.findViewById(R.id.web_page);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertEquals(FIRST, loaded(full));

		screen.findViewById(R.id.image_search).performClick();
		idleUntil(screen, () -> pageCount(screen) == 3);
		AdapterView<?> grid = show(screen, 1).findViewById(R.id.grid_view);
		assertEquals(10, grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getView(0, null, grid) instanceof ImageView);
	}

	@Test
	public void modeAndTypeButtonsSwitchAndRestartTheSearch() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 5);
		View types = screen.findViewById(R.id.search_types_layout);
		assertEquals(View.VISIBLE, types.getVisibility());

		screen.findViewById(R.id.video_search).performClick();
		idleUntil(screen, () -> pageCount(screen) == 3);
		assertTrue(screen.findViewById(R.id.video_search).isSelected());
		assertFalse(screen.findViewById(R.id.normal_search).isSelected());
		assertTrue(show(screen, 1).findViewById(R.id.grid_view) != null);

		screen.findViewById(R.id.mazata_mode).performClick();
		idleUntil(screen, () -> pageCount(screen) == 12);
		assertTrue(screen.findViewById(R.id.mazata_mode).isSelected());
		assertFalse(screen.findViewById(R.id.classic_mode).isSelected());
		assertTrue(screen.findViewById(R.id.normal_search).isSelected());
		assertFalse(screen.findViewById(R.id.video_search).isSelected());
		assertEquals(View.GONE, types.getVisibility());
		assertEquals(FIRST, page(screen, 1).getArguments().getString(MyFragment.URL));
	}

	@Test
	public void searchingAgainFromTheFieldReplacesOrRestartsTheResults() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);
		EditText field = screen.findViewById(R.id.search_edit_field);

		field.setText("coffee");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(screen, () -> pageCount(screen) == 3);
		assertEquals("Coffee brewing guide", page(screen, 0).getArguments().getString(MyFragment.TITLE));
		assertTrue(page(screen, 1).getArguments().getBoolean(MyFragment.ISAD));

		PagerAdapter before = pager(screen).getAdapter();
		screen.findViewById(R.id.search_btn).performClick();
		idleUntil(screen, () -> pager(screen).getAdapter() != before);

		PagerAdapter shown = pager(screen).getAdapter();
		field.setText("");
		screen.findViewById(R.id.search_btn).performClick();
		idleUntil(screen, () -> true);
		assertSame(shown, pager(screen).getAdapter());

		ClassicActivity bare = Robolectric.setupActivity(ClassicActivity.class);
		((EditText) bare.findViewById(R.id.search_edit_field)).setText("android");
		bare.findViewById(R.id.search_btn).performClick();
		idleUntil(bare, () -> pageCount(bare) == 12);
		assertEquals(FIRST, page(bare, 1).getArguments().getString(MyFragment.URL));
	}

	@Test
	public void settlingOnTheLastOrFirstPageFetchesTheNextOrPreviousBatch() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);
		ProgressLayout steps = screen.findViewById(R.id.progress_bar);

		pager(screen).setCurrentItem(3, false);
		assertEquals(R.drawable.radio_btn_filled, shadowOf(((ImageView) steps.getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.radio_btn_clean, shadowOf(((ImageView) steps.getChildAt(0)).getDrawable()).getCreatedFromResId());

		settleOn(screen, 11);
		idleUntil(screen, () -> pageCount(screen) == 11);
		assertEquals("Android forums", page(screen, 0).getArguments().getString(MyFragment.TITLE));
		assertTrue(page(screen, 1).getArguments().getBoolean(MyFragment.ISAD));

		settleOn(screen, 0);
		idleUntil(screen, () -> pageCount(screen) == 12);
		assertEquals(FIRST, page(screen, 1).getArguments().getString(MyFragment.URL));
	}

	@Test
	public void settlingOnTheFirstPageOfALaterGroupFetchesThePreviousGroup() throws Exception {
		new SharedHelper(RuntimeEnvironment.getApplication()).setPage(2);
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 3);

		settleOn(screen, 2);
		idleUntil(screen, () -> pageCount(screen) == 2);
		assertEquals(5, ((AdapterView<?>) show(screen, 1).findViewById(R.id.list_view)).getAdapter().getCount());
		settleOn(screen, 0);
		idleUntil(screen, () -> pageCount(screen) == 3);
		AdapterView<?> list = show(screen, 1).findViewById(R.id.list_view);
		assertEquals("Android developers", ((PageStruct) list.getAdapter().getItem(0)).title);
	}

	@Test
	public void backHidesDetailsThenGoesBackInTheWebThenFocusesTheField() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);
		pager(screen).setCurrentItem(1, false);
		BaseFragment result = page(screen, 1);
		shadowOf(result.getWeb()).setCanGoBack(true);

		assertTrue(back(screen));
		assertEquals(View.INVISIBLE, result.getWebDetails().getVisibility());
		assertTrue(back(screen));
		assertEquals(1, shadowOf(result.getWeb()).getGoBackInvocations());
		shadowOf(result.getWeb()).setCanGoBack(false);
		screen.findViewById(R.id.view_pager).requestFocus();
		assertTrue(back(screen));
		assertTrue(screen.findViewById(R.id.search_edit_field).isFocused());

		ClassicActivity classic = start(ClassicActivity.class, "android", ClassicActivity.CLASSIC_MODE);
		idleUntil(classic, () -> pageCount(classic) == 5);
		((AdapterView<?>) show(classic, 1).findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		WebView full = classic.findViewById(R.id.web_page);
		shadowOf(full).setCanGoBack(true);
		assertTrue(back(classic));
		assertEquals(1, shadowOf(full).getGoBackInvocations());
		shadowOf(full).setCanGoBack(false);
		assertTrue(back(classic));
		assertEquals(View.INVISIBLE, full.getVisibility());
	}

	@Test
	public void pauseBlanksTheShownPageAndResumeReloadsIt() throws Exception {
		ActivityController<ClassicActivity> controller = launch(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		ClassicActivity screen = controller.get();
		idleUntil(screen, () -> pageCount(screen) == 12);
		pager(screen).setCurrentItem(1, false);
		WebView web = page(screen, 1).getWeb();

		controller.pause();
		assertEquals("about:blank", loaded(web));
		controller.resume();
		assertEquals(FIRST, loaded(web));
	}

	@Test
	public void tappingTheTitleLoadsTheResultAgain() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);
		BaseFragment result = page(screen, 1);
		result.getWeb().loadUrl("http://developer.android.example/guide");

		result.getView().findViewById(R.id.web_title).performClick();
		assertEquals(FIRST, loaded(result.getWeb()));
	}

	@Test
	public void changedPageLimitIsStoredAndBoundsClassicBatches() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.CLASSIC_MODE);
		idleUntil(screen, () -> pageCount(screen) == 5);

		confirmLimit(screen, "");
		assertEquals(10, new SharedHelper(screen).getPage());
		confirmLimit(screen, "2");
		assertEquals(2, new SharedHelper(screen).getPage());
		assertTrue(screen.isFinishing());
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(ClassicActivity.class.getName(), restart.getComponent().getClassName());

		ClassicActivity restarted = Robolectric.buildActivity(ClassicActivity.class, restart).setup().get();
		((EditText) restarted.findViewById(R.id.search_edit_field)).setText("android");
		restarted.findViewById(R.id.classic_mode).performClick();
		idleUntil(restarted, () -> pageCount(restarted) == 3);
		assertEquals(10, ((AdapterView<?>) show(restarted, 2).findViewById(R.id.list_view)).getAdapter().getCount());
	}

	private static boolean back(ClassicActivity screen) {
		return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void confirmLimit(ClassicActivity screen, String limit) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(R.id.change_limit));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.page)).setText(limit);
		dialog.findViewById(R.id.confirm).performClick();
	}
}
