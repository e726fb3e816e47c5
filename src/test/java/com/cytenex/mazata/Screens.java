package com.cytenex.mazata;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.cytenex.subclss.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import searchstub.SearchStub;

import static org.robolectric.Shadows.shadowOf;

/** Starts a results screen as the start screen does, against the search stand-in, and reads it. */
final class Screens {

	private Screens() {
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> screen, String keyword, int mode) throws Exception {
		SearchStub.start();
		Intent intent = new Intent().putExtra(MainActivity.SEARCH_KEY, keyword).putExtra(MainActivity.SEARCH_TYPE, mode);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> T start(Class<T> screen, String keyword, int mode) throws Exception {
		return launch(screen, keyword, mode).get();
	}

	/** Idles the main looper until the condition holds and the screen's worker has finished. */
	static void idleUntil(Activity screen, BooleanSupplier condition) throws Exception {
		java.lang.reflect.Field worker = screen.getClass().getDeclaredField("worker");
		worker.setAccessible(true);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread thread = (Thread) worker.get(screen);
			if (condition.getAsBoolean() && thread != null && !thread.isAlive()) {
				ShadowLooper.idleMainLooper();
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out waiting for the results; pages: " + pageCount(screen), false);
	}

	static ViewPager pager(Activity screen) {
		return screen.findViewById(R.id.view_pager);
	}

	static int pageCount(Activity screen) {
		return pager(screen).getAdapter() == null ? 0 : pager(screen).getAdapter().getCount();
	}

	static BaseFragment page(Activity screen, int index) {
		return (BaseFragment) ((android.support.v4.app.FragmentPagerAdapter) pager(screen).getAdapter()).getItem(index);
	}

	/** Settles the pager on a page and pulls at it, as a swipe that ends there does. */
	static void settleOn(Activity screen, int index) throws Exception {
		java.lang.reflect.Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
		field.setAccessible(true);
		ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) field.get(pager(screen));
		pager(screen).setCurrentItem(index, false);
		listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		listener.onPageScrolled(index, 0, 0);
	}

	/** Shows the page, so that the pager makes its view, and returns that view. */
	static android.view.View show(Activity screen, int index) {
		pager(screen).setCurrentItem(index, false);
		return page(screen, index).getView();
	}

	static String text(android.view.View page, int id) {
		return ((android.widget.TextView) page.findViewById(id)).getText().toString();
	}

	static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}
}
