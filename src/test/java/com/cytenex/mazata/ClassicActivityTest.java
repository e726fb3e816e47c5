package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static com.cytenex.mazata.Screens.*;

import android.view.View;
import android.widget.TextView;

import com.cytenex.subclss.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicActivityTest {

	@Test
	public void mazataModeShowsAPagePerResultWithAdsAtTheirNumbers() throws Exception {
		ClassicActivity screen = start(ClassicActivity.class, "android", ClassicActivity.MAZATA_MODE);
		idleUntil(screen, () -> pageCount(screen) == 12);

		BaseFragment ad = page(screen, 0);
		assertEquals(View.GONE, ad.getWebDetails().getVisibility());
		assertEquals(View.VISIBLE, ad.getView().findViewById(R.id.ad).getVisibility());
		assertEquals("http://ads.example/banner/android-phones", loaded(ad.getWeb()));

		BaseFragment first = page(screen, 1);
		assertEquals("Android developers", ((TextView) first.getView().findViewById(R.id.web_title)).getText().toString());
		assertEquals("http://developer.android.example/", loaded(first.getWeb()));
	}
}
