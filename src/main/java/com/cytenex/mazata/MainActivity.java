/*
 * Start screen that takes a keyword and launches ClassicActivity with the keyword and a search
 * mode as intent extras. The mode buttons pass MAZATA_MODE or CLASSIC_MODE, while the Enter key
 * and the search button always pass MAZATA_MODE.
 */
package com.cytenex.mazata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MainActivity extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();
	private EditText edit_search;
	private Button mazata_btn;
	private Button classic_btn;
	/**
	 * Extra keys that the results screens read when they are started with extras.
	 */
	public static final String SEARCH_KEY = "SEARCH_KEY";
	public static final String SEARCH_TYPE = "SEARCH_TYPE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mazata_btn = (Button) findViewById(R.id.mazata_mode);
		mazata_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(GoogleActivity.MAZATA_MODE);

			}
		});
		classic_btn = (Button) findViewById(R.id.classic_mode);
		classic_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(GoogleActivity.CLASSIC_MODE);

			}
		});
		edit_search = (EditText) findViewById(R.id.search_edit_field);
		edit_search.setOnKeyListener(new EditText.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						search(GoogleActivity.MAZATA_MODE);
						return true;

					default:
						break;
					}
				return false;
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						search(GoogleActivity.MAZATA_MODE);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * An empty keyword starts nothing. The two clear flags, with the new-task flag that clearing
	 * the task needs, ask the system to drop existing activities when the new one starts.
	 */
	private void search(int search) {
		String keyword = edit_search.getText().toString();
		if (!keyword.isEmpty()) {
			Intent i = new Intent(this, ClassicActivity.class);
			i.putExtra(SEARCH_KEY, keyword);
			i.putExtra(SEARCH_TYPE, search);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

}
