package com.cytenex.mazata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static Intent started(MainActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void keywordOpensResultsInTheChosenMode() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		EditText field = activity.findViewById(R.id.search_edit_field);

		activity.findViewById(R.id.search_btn).performClick();
		assertNull(started(activity));

		field.setText("cats");
		activity.findViewById(R.id.search_btn).performClick();
		Intent intent = started(activity);
		assertEquals(ClassicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("cats", intent.getStringExtra(MainActivity.SEARCH_KEY));
		assertEquals(ClassicActivity.MAZATA_MODE, intent.getIntExtra(MainActivity.SEARCH_TYPE, 0));

		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(ClassicActivity.MAZATA_MODE, started(activity).getIntExtra(MainActivity.SEARCH_TYPE, 0));

		activity.findViewById(R.id.classic_mode).performClick();
		assertEquals(ClassicActivity.CLASSIC_MODE, started(activity).getIntExtra(MainActivity.SEARCH_TYPE, 0));
	}
}
