/*
 * Runs the search screen: a query typed or passed in the launching intent first fetches ad
 * placements, then a background thread pulls result pages and appends fragments to a list that a
 * ViewPager shows. In the first mode each result becomes its own page, with ad pages slotted in by
 * result number; in classic mode each results page, of web, image or video hits, becomes one page.
 * Swiping past the last or first page starts another load, and the back key walks out through
 * detail panels, web history and the search field.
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
import com.cytenex.subclss.BingParser;
import com.cytenex.subclss.ProgressLayout;
import com.cytenex.subclss.SharedHelper;
import com.cytenex.subclss.SubPager;
import com.cytenex.subclss.WebCalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BingActivity extends FragmentActivity {

	/**
	 * Compared against the SEARCH_TYPE extra in onCreate; any value but CLASSIC_MODE starts the
	 * first mode.
	 */
	public static final int MAZATA_MODE = 1;
	public static final int CLASSIC_MODE = 2;
	/**
	 * Values of searchType; they matter only in classic mode, since the first mode forces NORMAL.
	 */
	private static final int NORMAL=0;
	private static final int IMAGES=1;
	private static final int VIDEO=2;

	private static final String TAG = BingActivity.class.getSimpleName();

	private boolean browsing = false;

	private int pagePool = 0;
	private String searchQuery = "";
	private int currentPage = 0;
	/**
	 * Index of the next results page to fetch; the worker adds one after each page and edge swipes
	 * rewind it.
	 */
	private int searchPage = 0;
	private WebView current;

	/**
	 * loading is true from the start of findNew until its worker ends; callHappened blocks another
	 * edge-triggered search until that worker finishes; reachedEnd is set when a classic page
	 * comes back empty.
	 */
	private boolean loading = false;
	private boolean reachedEnd = false;

	private ProgressBar pBar;
	private SubPager pager;
	private MyPageAdapter pageAdapter;

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private FrameLayout search_type;
	private Button normal;
	private Button image;
	private Button video;
	private WebView webPage;
	private EditText edit_search;
	private Button classic_btn;
	private Button mazata_btn;
	private ProgressLayout pl;
	private boolean mazata_mode = true;
	private Handler handler;
	private int searchType = NORMAL;
	/**
	 * True only when the pager last came to rest on the first or last page; it gates the edge
	 * loads in onPageScrolled.
	 */
	private boolean pageEnd = false;

	private Thread worker;
	private SharedHelper sh;
	private WebCalls web;
	private View web_details;
	/**
	 * Ad placements from WebCalls.getAds, keyed by overall result number in the first mode and by
	 * results page number in classic mode.
	 */
	private HashMap<Integer, AdsEntity> adPages;
	private boolean callHappened = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The search below rebuilds the pages, so no saved fragment, which would lack its results
		// and listener, is restored in their place.
		super.onCreate(null);
		setContentView(R.layout.pager);

		web = new WebCalls(this);
		sh = new SharedHelper(this);

		search_type = (FrameLayout)findViewById(R.id.search_types_layout);
		normal = (Button)findViewById(R.id.normal_search);
		image = (Button)findViewById(R.id.image_search);
		video = (Button)findViewById(R.id.video_search);
		mazata_btn = (Button)findViewById(R.id.mazata_mode);
		classic_btn = (Button)findViewById(R.id.classic_mode);

		webPage = (WebView)findViewById(R.id.web_page);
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

		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.build();
		// The IVAdapter thumbnails rely on this init, and onDestroy destroys the singleton again.
		ImageLoader.getInstance().init(config);

		pl = (ProgressLayout)findViewById(R.id.progress_bar);
		pl.setProgress(0);

		pager = (SubPager)findViewById(R.id.view_pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Progress shows the position within a block of ten pages, so page 13 shows 3.
				pl.setProgress(page%10);

				if(fragments.size()>0){
					// currentPage still holds the page being left, so that fragment is reloaded
					// before the index moves on.
					fragments.get(currentPage).reload();
				}
				currentPage=page;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Acts only when the scroll rests at offset zero on an edge page, as flagged by
				// pageEnd, with no load running and no edge call pending.
				if((positionOffset==0 || positionOffsetPixels==0) && !callHappened && !loading && pageEnd){

					if(currentPage==fragments.size()-1 && !reachedEnd){// on last page?

						callHappened=true;//prevent from back to back calling the search method
						search();//new search page
					}else if(currentPage==0){//on first page?

						// Classic mode rewinds only after more than one batch of ten pages has
						// been fetched. searchPage is one past the last page loaded, which the end
						// of the results can leave short of ten, so it goes to the shown batch's
						// first page, then ten pages further back.
						if(!mazata_mode && searchPage>10){

							callHappened=true;//prevent from back to back calling the search method
							searchPage=((searchPage-1)/10-1)*10;
							search();//get previous page of results
						}else if(mazata_mode && searchPage>1){

							callHappened=true;//prevent from back to back calling the search method
							// In the first mode searchPage is one past the page just loaded, so
							// subtracting two points at the page before it: with page 3 loaded
							// searchPage is 4, which becomes 2.
							searchPage=searchPage-2;
							search();//get previous page of results
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if(state==ViewPager.SCROLL_STATE_IDLE){

					// With no fragments size()-1 is -1, so only page 0 can set pageEnd then.
					if(currentPage==fragments.size()-1 || currentPage==0){
						pageEnd=true;
					}else{
						pageEnd=false;
					}
				}
			}
		});

		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pageAdapter);

		edit_search = (EditText)findViewById(R.id.search_edit_field);
		edit_search.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;

				if(event.getAction()==KeyEvent.ACTION_DOWN){

					switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:// go button pressed

						search();
						ret=true;
						break;
					}
				}
				return ret;
			}
		});

		edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		});

		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		// When extras exist, SEARCH_KEY and SEARCH_TYPE must both be present, since SEARCH_TYPE is
		// unboxed straight into an int.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			String keyword = (String) extras.get(MainActivity.SEARCH_KEY);
			int search_t = (Integer) extras.get(MainActivity.SEARCH_TYPE);

			edit_search.setText(keyword);
			searchQuery = keyword;

			if(search_t==CLASSIC_MODE){

				mazata_mode=false;
				search_type.setVisibility(View.VISIBLE);
			}else{

				mazata_mode=true;
			}

			// Ads load first; their onPostExecute starts the actual search, so results see the
			// fresh adPages.
			new LoadAds().execute();

			mazata_btn.setSelected(mazata_mode);
			classic_btn.setSelected(!mazata_mode);
			searchPage=0;

			pager.requestFocus();
		}
	}

	/**
	 * Handed to classic fragments so a tapped link opens in the activity-wide webPage, which the
	 * back key and hideWebPage later close.
	 */
	private OpenWeb fragmentListener = new OpenWeb() {

		@Override
		public void openWeb(String url) {

			current = webPage;
			current.setVisibility(View.VISIBLE);
			current.loadUrl(url);
			browsing=true;
		}
	};

	/**
	 * Shared by the mode and type buttons: after the click sets mode or type, button selection is
	 * redrawn from the fields and the search restarts from page 0.
	 */
	private View.OnClickListener btns = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			normal.setSelected(false);
			image.setSelected(false);
			video.setSelected(false);

			switch(v.getId()){
			case R.id.mazata_mode:
				mazata_mode=true;
				break;
			case R.id.classic_mode:
				mazata_mode=false;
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
			}

			// The first mode has no image or video search, so the type is forced to NORMAL and its
			// bar hidden.
			if(mazata_mode){
				searchType = NORMAL;
				search_type.setVisibility(View.GONE);
			}else{
				search_type.setVisibility(View.VISIBLE);
			}

			switch(searchType){
			case NORMAL:
				normal.setSelected(true);
				break;
			case IMAGES:
				image.setSelected(true);
				break;
			case VIDEO:
				video.setSelected(true);
				break;
			}

			mazata_btn.setSelected(mazata_mode);
			classic_btn.setSelected(!mazata_mode);

			searchPage=0;
			search();
		}
	};

	private View.OnTouchListener onTouchWebView = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
				onWebFocus(v);
				break;
			}

			// Returning false leaves the touch to the WebView, so scrolling and links still work.
			return false;
		}
	};

	/**
	 * Called on the UI thread but fetches on a low-priority thread; each page's fragments are
	 * added and the adapter notified through runOnUiThread, since the pager may only change on the
	 * UI thread. Once reachedEnd is set, later calls start no thread.
	 */
	private synchronized void findNew(final String query){

		loading=true;
		Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();

		try{
			if(!reachedEnd){
				worker = new Thread(new Runnable() {

					@Override
					public void run() {
						if(mazata_mode){

							// A single pass, so each call fetches one results page in the first
							// mode against up to ten in classic mode.
							for(int i=0;i<1;i++){

								if(worker.isInterrupted()){
									break;
								}
								final List<BaseFragment> list = new ArrayList<BaseFragment>();

								List<PageStruct> page = BingParser.parseSearchQuery(query, searchPage);
								if(page==null){
									break;
								}else{

									for(int ii=0;ii<page.size();ii++){

										// Ads are keyed by overall result number, so result ii on
										// page searchPage is ii+1+searchPage*10; page 2 with ii 3
										// gives 24, and the ad page goes just before that result.
										if(adPages != null && adPages.containsKey(ii+1+(searchPage*10))){

											PageStruct adPage = new PageStruct("",adPages.get(ii+1+(searchPage*10)).url,"");
											adPage.isAd=true;

											list.add(MyFragment.newInstance(adPage, null, BingActivity.this));
										}
										list.add(MyFragment.newInstance(page.get(ii), null, BingActivity.this));
									}

									// A first page of nine results never reaches key 10 in the
									// loop, so the tenth slot's ad is appended at the end.
									if(page.size()==9 && searchPage==0 && adPages != null && adPages.containsKey(10)){

										PageStruct adPage = new PageStruct("",adPages.get(10).url,"");
										adPage.isAd=true;

										list.add(MyFragment.newInstance(adPage, null, BingActivity.this));
									}
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										fragments.addAll(list);
										pageAdapter.notifyDataSetChanged();
									}
								});
								searchPage++;
							}
						}else{

							for(int i=0;i<10;i++){

								if(worker.isInterrupted()){
									break;
								}
								final List<BaseFragment> list = new ArrayList<BaseFragment>();
								List<PageStruct> page = null;
								switch(searchType){
								case NORMAL:
									page = BingParser.parseSearchQuery(query, searchPage);
									break;
								case IMAGES:
									// Image and video queries page by twelve, so page 2 asks from
									// offset 24.
									page = BingParser.get12Results(query, searchPage*12, true);
									break;
								case VIDEO:
									page = BingParser.get12Results(query, searchPage*12, false);
									break;
								}

								// A null or empty page marks the end; no later findNew call starts
								// a worker until resetSearch clears the flag.
								if(page==null || page.size()==0){
									reachedEnd=true;
									break;
								}else{

									// Classic ads are keyed by results page number, so page 0
									// checks key 1, and the ad page precedes that page's fragment.
									if(adPages != null && adPages.containsKey(searchPage+1)){

										PageStruct adPage = new PageStruct("",adPages.get(searchPage+1).url,"");
										adPage.isAd=true;

										list.add(MyFragment.newInstance(adPage, null, BingActivity.this));
									}
									list.add(ClassicFragment.newInstance(BingActivity.this,page,fragmentListener));
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										fragments.addAll(list);
										pageAdapter.notifyDataSetChanged();
									}
								});
								searchPage++;
							}
						}
						// Reached after every page is queued, releasing the loading and
						// callHappened guards for the next edge swipe.
						pagePool=fragments.size();
						loading=false;
						callHappened=false;
					}
				});

				worker.setPriority(Thread.MIN_PRIORITY);
				worker.start();
			}
		}catch(Exception e){
			Log.e(TAG, "exception : "+e);
		}
	}

	private void onWebFocus(View v){

		current = (WebView) v;
		// The details panel is looked up in the WebView's own parent, so each fragment's panel is
		// found separately.
		web_details = ((ViewGroup)current.getParent()).findViewById(R.id.web_details);
		web_details.setVisibility(View.INVISIBLE);
		browsing=true;
	}

	private void onWebLoseFocus(){

		browsing=false;
		ViewGroup parent = ((ViewGroup)current.getParent());
		// A WebView already removed from its layout has no parent, and then no panel is shown.
		if(parent!=null){
			web_details = parent.findViewById(R.id.web_details);
			web_details.setVisibility(View.VISIBLE);
		}
	}

	private void hideWebPage(){
		if(current!=null){

			browsing=false;
			current.setVisibility(View.INVISIBLE);
			// Loading about:blank stops the hidden page's content; clearing current makes the back
			// key ignore it.
			current.loadUrl("about:blank");
			current=null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN){

			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:

				// Back key order: hide an open details panel, then go back in web history (the
				// fragment's WebView in the first mode, the shared page in classic), then focus
				// the search field, and only then the default handling.
				View web_details = fragments.size()>0 ? fragments.get(pager.getCurrentItem()).getWebDetails() : null;
				if(web_details!=null && web_details.getVisibility()==View.VISIBLE){

					web_details.setVisibility(View.INVISIBLE);
					return true;
				}

				if(mazata_mode){

					WebView frag_web = fragments.size()>0 ? fragments.get(pager.getCurrentItem()).getWeb() : null;
					if(frag_web!=null && frag_web.canGoBack()){

						frag_web.goBack();
						return true;
					}
				}else{

					if(current!=null && current.getVisibility()==View.VISIBLE){

						if(current.canGoBack()){
							current.goBack();
							return true;
						}else{

							// With no history left the shared page is only hidden, not cleared.
							current.setVisibility(View.INVISIBLE);
							return true;
						}
					}
				}

				if(edit_search!=null && !edit_search.isFocused()){
					edit_search.requestFocus();
					return true;
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener restartSearch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The worker checks for interruption only between pages, so one still mid-fetch is
			// alive here and the rebuild is skipped.
			if(worker!=null){
				worker.interrupt();
			}

			if(worker==null || !worker.isAlive()){

				loading=false;

				// Old fragments are removed from the FragmentManager and a fresh adapter set, so
				// the pager does not reuse cached fragments for new results.
				pageAdapter.detach();
				fragments.clear();
				pageAdapter.notifyDataSetChanged();
				pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
				pager.setAdapter(pageAdapter);

				resetSearch();
				findNew(searchQuery);
			}
		}
	};

	private void search(){

		String temp_search = edit_search.getText().toString();
		// Nothing happens while the field is empty.
		if(!temp_search.isEmpty()){

			// A changed query refetches ads and lets LoadAds restart the search from page 0; the
			// same query restarts it at once.
			if(!temp_search.equals(searchQuery)){

				searchQuery=temp_search;
				searchPage=0;
				new LoadAds().execute();
			}else{

				searchQuery=temp_search;
				hideWebPage();
				restartSearch.onClick(null);//search again...
			}
		}
	}

	/**
	 * Clears paging state but not searchPage, which callers set or rewind themselves.
	 */
	private void resetSearch(){

		reachedEnd=false;
		pagePool=0;
		current = null;
		currentPage=0;
		pageEnd = false;
		pl.setProgress(currentPage%10);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
		case R.id.change_limit:
			final Dialog dlg = new Dialog(this);
			dlg.setContentView(R.layout.dlg);
			final EditText pages = (EditText) dlg.findViewById(R.id.page);
			Button confirm = (Button) dlg.findViewById(R.id.confirm);

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = pages.getText().toString();
					if(text!=null && !text.isEmpty()){
						// The stored limit takes effect by switching to ClassicActivity, hence
						// finish and startActivity.
						sh.setPage(Integer.parseInt(text));
					}
					dlg.dismiss();
					finish();
					startActivity(new Intent(BingActivity.this, ClassicActivity.class));
				}
			});
			dlg.show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches ads for the current query off the UI thread, then on the UI thread closes any open
	 * page and rebuilds the results.
	 */
	private class LoadAds extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {

			adPages = web.getAds(searchQuery);
			Log.i(TAG, "ADpages : "+(adPages==null ? 0 : adPages.size()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideWebPage();
			restartSearch.onClick(null);//search again...
		}
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url in the same view and returning true keeps links inside this WebView
			// instead of another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onDestroy() {

		ImageLoader.getInstance().destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the activity's fragments list directly, not the constructor argument, so every change
	 * to that list must be followed by notifyDataSetChanged.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {

		private final FragmentManager fm;

		public MyPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
			super(fm);
			this.fm=fm;
		}

		@Override
		public BaseFragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void detach(){

			FragmentTransaction trans = fm.beginTransaction();
			for(int i=0;i<fragments.size();i++){
				trans.remove(fragments.get(i));
			}

			trans.commit();
			fm.popBackStack();
		}
	}

	@Override
	protected void onPause() {

		// The visible fragment is unloaded while paused and reloaded on resume; the size checks
		// avoid indexing an empty list.
		if(fragments.size()>0){
			fragments.get(pager.getCurrentItem()).unload();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(fragments.size()>0){
			fragments.get(pager.getCurrentItem()).reload();
		}
	}
}
