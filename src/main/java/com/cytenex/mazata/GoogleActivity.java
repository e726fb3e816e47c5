/*
 * Runs a search and shows each result page as a swipeable page in a SubPager. A query arrives
 * through the launching intent or the search field. search() either refetches the ad map through
 * LoadAds or, for an unchanged query, goes straight to the restartSearch listener; both paths
 * clear the pager, reset paging state and call findNew. findNew parses result pages on a
 * background thread, wraps them in fragments and appends them to the shared fragments list on the
 * UI thread. Swiping past the first or last page starts another fetch, gated by the loading,
 * callHappened and pageEnd flags.
 */
package com.cytenex.mazata;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cytenex.entities.AdsEntity;
import com.cytenex.structs.PageStruct;
import com.cytenex.subclss.BaseFragment;
import com.cytenex.subclss.Parser;
import com.cytenex.subclss.ProgressLayout;
import com.cytenex.subclss.SharedHelper;
import com.cytenex.subclss.SubPager;
import com.cytenex.subclss.WebCalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleActivity extends FragmentActivity {
	private final static String TAG = GoogleActivity.class.getSimpleName();
	private static final int NORMAL = 0;
	private static final int IMAGES = 1;
	private static final int VIDEO = 2;
	public static final int MAZATA_MODE = 1;
	public static final int CLASSIC_MODE = 2;
	private boolean browsing = false;
	private WebView webPage;
	private View web_details;
	private int pagePool = 0;
	private String searchQuery = "";
	private int currentPage = 0;
	/**
	 * Index of the next result page to fetch. It goes up once per parsed page, is rewound when
	 * scrolling back from the first item, and is reset to 0 on an intent search or a mode or type
	 * button press.
	 */
	private int searchPage = 0;
	private boolean loading = false;
	/**
	 * Set by the classic-mode loop when a page comes back null or empty. While it is true, findNew
	 * starts no worker and the last-item edge fetches nothing; resetSearch clears it.
	 */
	private boolean reachedEnd = false;
	/**
	 * Backing list of the pager, read by MyPageAdapter. It is only changed on the UI thread,
	 * either by batches posted from findNew or by the clear in restartSearch.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private Thread worker;
	private MyPageAdapter pageAdapter;
	private Button normal;
	private Button image;
	private Button video;
	private Button mazata_btn;
	private Button classic_btn;
	private WebView current;
	private SharedHelper sh;
	/**
	 * True for one-result-per-fragment mode. False for classic mode, where each ClassicFragment
	 * holds a whole result page and the type buttons apply.
	 */
	private boolean mazata_mode = true;
	private FrameLayout search_type;
	private int searchType = NORMAL;
	private ProgressBar pBar;
	private EditText edit_search;
	private ProgressLayout pl;
	private Handler handler;
	private boolean pageEnd = false;
	/**
	 * Set when an edge scroll starts a fetch, so repeated scroll callbacks start no second one.
	 * The worker clears it when it finishes.
	 */
	private boolean callHappened = false;
	private WebCalls web;
	/**
	 * Maps a result position (mazata mode) or a page number (classic mode) to the ad inserted
	 * before it. Each LoadAds run replaces it.
	 */
	private HashMap<Integer, AdsEntity> adPages;
	private SubPager pager;

	public void onCreate(Bundle savedInstanceState) {
		// The search below rebuilds the pages, so no saved fragment, which would lack its results
		// and listener, is restored in their place.
		super.onCreate(null);

		setContentView(R.layout.pager);

		web = new WebCalls(this);
		sh = new SharedHelper(this);

		search_type = (FrameLayout) findViewById(R.id.search_types_layout);

		normal = (Button) findViewById(R.id.normal_search);
		image = (Button) findViewById(R.id.image_search);
		video = (Button) findViewById(R.id.video_search);

		mazata_btn = (Button) findViewById(R.id.mazata_mode);
		classic_btn = (Button) findViewById(R.id.classic_mode);
		webPage = (WebView) findViewById(R.id.web_page);
		webPage.setWebViewClient(new MyBrowser());
		webPage.getSettings().setLoadWithOverviewMode(true);
		webPage.getSettings().setUseWideViewPort(true);

		webPage.getSettings().setSupportZoom(true);
		webPage.getSettings().setJavaScriptEnabled(true);
		webPage.getSettings().setBuiltInZoomControls(true);

		normal.setOnClickListener(btns);
		image.setOnClickListener(btns);
		video.setOnClickListener(btns);
		mazata_btn.setOnClickListener(btns);
		classic_btn.setOnClickListener(btns);

		normal.setSelected(true);
		classic_btn.setSelected(!mazata_mode);
		mazata_btn.setSelected(mazata_mode);

		// The image loader singleton is initialised here before any fragment loads images;
		// onDestroy destroys it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		pl = (ProgressLayout) findViewById(R.id.progress_bar);
		pl.setProgress(0);
		pager = (SubPager) findViewById(R.id.view_pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Progress shows the position within a block of ten: page 13 shows 3.
				pl.setProgress(page % 10);
				if (fragments.size() > 0)
					fragments.get(currentPage).reload();
				currentPage = page;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Acts only when the pager has settled on a page, no fetch is running, and the
				// last idle state was on the first or last item.
				if (positionOffset == 0 || positionOffsetPixels == 0)
					if (!callHappened && !loading)
						if (pageEnd) {
							// On the last item, fetch again from the current searchPage unless the
							// end of results was reached.
							if (currentPage == (fragments.size() - 1)
									&& !reachedEnd) {
								callHappened = true;
								search();
							} else if (currentPage == 0)
								if ((!mazata_mode && searchPage > 10)) {
									callHappened = true;
									// searchPage is one past the last page loaded, which the end of
									// the results can leave short of ten: back to the shown block's
									// first page, then ten pages further.
									searchPage = ((searchPage - 1) / 10 - 1) * 10;
									search();
								} else if (mazata_mode && searchPage > 1) {
									callHappened = true;
									// Mazata mode fetches one page per call, so searchPage sits
									// one past the page shown. For example, 3 becomes 1, page 1 is
									// fetched, and searchPage ends at 2.
									searchPage -= 2;
									search();
								}
						}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// pageEnd is true only when the pager comes to rest on the first or last item.
				// That includes a single-item list, and an empty list, since currentPage 0
				// matches.
				if (state == ViewPager.SCROLL_STATE_IDLE)
					if (currentPage != (fragments.size() - 1)
							&& currentPage != 0) {
						pageEnd = false;
					} else {
						pageEnd = true;
					}
			}
		});
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pageAdapter);

		// search
		edit_search = (EditText) findViewById(R.id.search_edit_field);
		edit_search.setOnKeyListener(new EditText.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down runs search and consumes the key; every other key returns
				// false for default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						search();
						return true;

					default:
						break;
					}
				return false;
			}
		});
		edit_search
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean has) {
						// Hides the soft keyboard once the field loses focus, for example when the
						// pager takes focus after an intent search.
						if (!has) {
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}

					}
				});
		findViewById(R.id.search_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						search();
					}
				});
		Bundle extras = getIntent().getExtras();

		// Without extras, searchQuery stays empty until a keyword is typed and searched.
		if (extras != null) {
			String keyword = (String) extras.get(MainActivity.SEARCH_KEY);
			// The unboxing cast requires SEARCH_TYPE whenever extras exist. Any value other than
			// CLASSIC_MODE selects mazata mode.
			int search_t = (Integer) extras.get(MainActivity.SEARCH_TYPE);
			edit_search.setText(keyword);
			searchQuery = keyword;
			if (search_t == CLASSIC_MODE) {
				mazata_mode = false;
				search_type.setVisibility(View.VISIBLE);
			} else
				mazata_mode = true;
			// The first search starts here: LoadAds fetches ads and then rebuilds the pager via
			// restartSearch.
			new LoadAds().execute();
			mazata_btn.setSelected(mazata_mode);
			classic_btn.setSelected(!mazata_mode);
			searchPage = 0;
			pager.requestFocus();
		}
	}

	/**
	 * Shared listener for the mode and type buttons. It clears the type selection, applies the
	 * clicked choice, then restarts the search from page 0.
	 */
	private Button.OnClickListener btns = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			normal.setSelected(false);
			image.setSelected(false);
			video.setSelected(false);
			switch (v.getId()) {
			case R.id.mazata_mode:
				mazata_mode = true;
				break;
			case R.id.classic_mode:
				mazata_mode = false;
				break;
			case R.id.normal_search:
				searchType = NORMAL;
				break;
			case R.id.image_search:
				searchType = IMAGES;
				break;
			case R.id.video_search:
				searchType = VIDEO;
				break;
			default:
				break;
			}
			// Mazata mode only does normal search, so the type is forced back to NORMAL and the
			// type row is hidden.
			if (mazata_mode) {
				searchType = NORMAL;
				search_type.setVisibility(View.GONE);
			} else
				search_type.setVisibility(View.VISIBLE);
			switch (searchType) {
			case NORMAL:
				normal.setSelected(true);
				break;
			case IMAGES:
				image.setSelected(true);
				break;
			case VIDEO:
				video.setSelected(true);
				break;
			default:
				break;
			}
			mazata_btn.setSelected(mazata_mode);
			classic_btn.setSelected(!mazata_mode);
			searchPage = 0;
			search();
		}
	};
	/**
	 * Given to ClassicFragment so that a tapped result opens in the activity's shared WebView.
	 * hideWebPage and the back key close it again.
	 */
	private OpenWeb fragmentListener = new OpenWeb() {
		@Override
		public void openWeb(String url) {
			current = webPage;
			current.setVisibility(View.VISIBLE);
			current.loadUrl(url);
			browsing = true;
		}

	};

	private View.OnTouchListener onTouchWebView = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				onWebFocus(v);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Serves fragments straight from the activity's list. getCount follows the list size, so
	 * notifyDataSetChanged shows appended pages.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {

		private final FragmentManager fm;

		public MyPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public BaseFragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Removes every listed fragment from the FragmentManager in one transaction.
		 * FragmentPagerAdapter otherwise reuses fragments it finds by tag, so this runs before the
		 * list is cleared and a new adapter is set.
		 */
		public void detach() {
			FragmentTransaction trans = fm.beginTransaction();
			for (int i = 0; i < fragments.size(); i++) {
				trans.remove(fragments.get(i));
			}
			trans.commit();
			fm.popBackStack();
		}
	}

	/**
	 * Starts one low-priority worker that parses result pages for query, beginning at searchPage.
	 * Mazata mode parses a single page into one MyFragment per result, inserting ad fragments
	 * where adPages has the result's position. Classic mode parses up to ten pages, one
	 * ClassicFragment each, and stops with reachedEnd on a null or empty page. Each batch is
	 * posted to the UI thread, and the worker clears loading and callHappened when done.
	 */
	private synchronized void findNew(final String query) {
		loading = true;

		Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();
		try {
			if (!reachedEnd) {
				worker = new Thread(new Runnable() {

					@Override
					public void run() {if (mazata_mode){
						// The loop runs only once, so break can abandon the page when parsing
						// returns null.
						for (int li = 0; li < 1
								&& !worker.isInterrupted(); li++) {
							final List<BaseFragment> list = new ArrayList<BaseFragment>();
							final List<PageStruct> page = Parser.parseSearchQuery(query, searchPage);
							if (page == null) {
								break;
							}

							for (int ii = 0; ii < page.size(); ii++) {
								// Ad keys count results from 1 across pages of ten. With
								// searchPage 2 and ii 3 the key is 24, and that ad goes before the
								// result.
								if (adPages != null)
									if (adPages.containsKey(ii + 1
											+ searchPage * 10)) {
										PageStruct adPage = new PageStruct("", adPages
												.get(ii + 1 + searchPage * 10).url, "");
										adPage.isAd = true;
										list.add(MyFragment.newInstance(adPage, null,
												GoogleActivity.this));
									}

								list.add(MyFragment.newInstance(page.get(ii), null,
										GoogleActivity.this));

							}
							// A first page of nine results never reaches key 10 in the loop above,
							// so its ad is appended after them.
							if (page.size() == 9 && searchPage == 0) {
								if (adPages != null)
									if (adPages.containsKey(10)) {
										PageStruct adPage = new PageStruct("", adPages
												.get(10).url, "");
										adPage.isAd = true;
										list.add(MyFragment.newInstance(adPage, null,
												GoogleActivity.this));
									}
							}

							// The list is changed only on the UI thread, and the adapter is
							// notified in the same step so the pager never sees a stale count.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									fragments.addAll(list);
									pageAdapter.notifyDataSetChanged();
								}
							});

							// Advanced after posting, so the next call fetches the following page.
							searchPage++;
						}}else
							// classic mode
							for (int i = 0; i < 10
									&& !worker.isInterrupted(); i++) {
								final List<BaseFragment> list = new ArrayList<BaseFragment>();
								List<PageStruct> page = null;
								// Image and video results come twelve per page, so the offset is
								// searchPage * 12: page 2 starts at 24.
								switch (searchType) {
								case NORMAL:
									page = Parser.parseSearchQuery(query,
											searchPage);
									break;
								case IMAGES:
									page = Parser.get12Results(query, searchPage * 12,
											true);
									break;
								case VIDEO:
									page = Parser.get12Results(query, searchPage * 12,
											false);
									break;
								default:
									break;
								}
								if (page == null || page.size()==0) {
									reachedEnd = true;
									
									break;
								}
						

								// In classic mode, ad keys are page numbers counted from 1. An ad
								// fragment precedes each page whose number is in adPages.
								if (adPages != null)
									if (adPages
											.containsKey((searchPage + 1))) {
										PageStruct adPage = new PageStruct("",
												adPages.get(searchPage + 1).url,
												"");
										adPage.isAd = true;
										list
												.add(MyFragment.newInstance(adPage,
														null, GoogleActivity.this));
									}
								list.add(ClassicFragment.newInstance(
										GoogleActivity.this, page,
										fragmentListener));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fragments.addAll(list);
										
										pageAdapter.notifyDataSetChanged();
									}
								});
								searchPage++;
							}
						pagePool = fragments.size();
						// These flags are cleared on the worker thread, and clearing them is what
						// lets an edge scroll start the next fetch.
						loading = false;
						callHappened = false;
					}
				});
				worker.setPriority(Thread.MIN_PRIORITY);
				worker.start();
			}
		} catch (Exception e) {
			Log.e(TAG, "exception : " + e);
		}
	}

	/**
	 * Makes the touched WebView current, hides the details view in its parent, and marks browsing.
	 */
	private void onWebFocus(View v) {
		current = (WebView) v;
		web_details = ((ViewGroup) current.getParent())
				.findViewById(R.id.web_details);
		web_details.setVisibility(View.INVISIBLE);
		browsing = true;
	}

	private void onWebLoseFocus() {
		browsing = false;
		ViewGroup parent = ((ViewGroup) current.getParent());
		if (parent != null) {
			web_details = parent.findViewById(R.id.web_details);
			web_details.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads about:blank to drop the shown page before forgetting the view. With current null this
	 * does nothing.
	 */
	private void hideWebPage() {
		if (current != null) {
			browsing = false;
			current.setVisibility(View.INVISIBLE);
			current.loadUrl("about:blank");
			current = null;
		}
	}

	/**
	 * Back is consumed in this order: hide the current page's details view; in mazata mode go back
	 * in that page's WebView; in classic mode go back in the shared WebView, or hide it when it
	 * has no history; otherwise move focus to the search field. Only when the field already has
	 * focus does the activity handle back itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				View view = fragments.size() > 0 ? fragments.get(pager
						.getCurrentItem()).getWebDetails() : null;
				if (view != null && view.getVisibility() == View.VISIBLE) {
					// hide layout
					view.setVisibility(View.INVISIBLE);

					return true;
				} else if (mazata_mode) {
					// go back on web in fragment
					WebView frag_web = fragments.size() > 0 ? fragments
							.get(pager.getCurrentItem()).getWeb() : null;
					if (frag_web != null)
						if (frag_web.canGoBack()) {
							frag_web.goBack();
							return true;
						}
				} else {
					if (current != null && current.getVisibility() == View.VISIBLE) {
						if (current.canGoBack()) {
							current.goBack();
							return true;
						} else {
							current.setVisibility(View.INVISIBLE);
							return true;
						}
					}
				}
				if (edit_search != null)
					if (!edit_search.isFocused()) {
						edit_search.requestFocus();
						return true;
					}
			default:
				break;
			}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A changed query refetches ads first, and LoadAds then rebuilds from page 0; an unchanged
	 * query rebuilds directly. Nothing happens while the field is empty.
	 */
	private void search() {
		String temp_search = edit_search.getText().toString();

		if (!temp_search.isEmpty())
			if (!temp_search.equals(searchQuery)) {
				searchQuery = temp_search;
				searchPage = 0;
				new LoadAds().execute();
			} else {
				searchQuery = temp_search;
				hideWebPage();
				restartSearch.onClick(null);
			}
	}

	/**
	 * Resets paging state for a fresh result list. searchPage is left as is, so the caller decides
	 * where fetching resumes.
	 */
	private void resetSearch() {
		reachedEnd = false;
		pagePool = 0;
		current = null;
		currentPage = 0;
		pageEnd = false;
		pl.setProgress(currentPage % 10);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Interrupts any worker, and only if none is still alive clears the fragments, installs a
	 * fresh adapter, resets state and starts findNew. If the worker is still running, the click
	 * does nothing more.
	 */
	private View.OnClickListener restartSearch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (worker != null)
				worker.interrupt();
			if (worker == null || !worker.isAlive()) {
				loading = false;
				pageAdapter.detach();
				fragments.clear();
				pageAdapter.notifyDataSetChanged();
				pageAdapter = new MyPageAdapter(getSupportFragmentManager(),
						fragments);
				pager.setAdapter(pageAdapter);
				resetSearch();
				findNew(searchQuery);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.change_limit:

			// Stores a page limit through SharedHelper and restarts into ClassicActivity.
			// Non-numeric text makes parseInt throw NumberFormatException.
			final Dialog dlg = new Dialog(this);
			dlg.setContentView(R.layout.dlg);
			final EditText pages = (EditText) dlg.findViewById(R.id.page);

			Button confirm = (Button) dlg.findViewById(R.id.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = pages.getText().toString();
					if (text != null && !text.isEmpty()) {
						sh.setPage(Integer.parseInt(text));
					}
					dlg.dismiss();
					finish();
					startActivity(new Intent(GoogleActivity.this,
							ClassicActivity.class));
				}
			});
			dlg.show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		ImageLoader.getInstance().destroy();
		super.onDestroy();
	}

	/**
	 * Loads every followed link in the same WebView rather than handing it to another app.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Unloads the shown fragment while paused; onResume reloads it.
	 */
	@Override
	protected void onPause() {
		if (fragments.size() > 0) {
			fragments.get(pager.getCurrentItem()).unload();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fragments.size() > 0)
			fragments.get(pager.getCurrentItem()).reload();
	}

	/**
	 * Fetches the ad map for searchQuery off the UI thread. Then, on the UI thread, it closes the
	 * web view and rebuilds the results with the new ads.
	 */
	private class LoadAds extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			adPages = web.getAds(searchQuery);

			Log.i(TAG, "ADpages : " + (adPages == null ? 0 : adPages.size()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideWebPage();
			restartSearch.onClick(null);
		}
	}
}
