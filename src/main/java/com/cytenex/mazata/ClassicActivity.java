/*
 * Runs a paged web search. A query from the text field or from the launch extras is sent through
 * WebCalls on a worker thread, and each batch of results becomes fragments appended to the shared
 * fragments list that the pager adapter reads. In mazata mode each result gets its own MyFragment
 * page. In classic mode up to the stored page limit of batches become ClassicFragment list pages,
 * and a tap opens the full-screen WebView. Ads loaded by LoadAds are inserted by position. Calls
 * run search() to LoadAds (only when the query changed), then restartSearch, then findNew.
 * Settling on the first or last page fetches another batch, guarded by the loading, callHappened
 * and pageEnd flags.
 */
package com.cytenex.mazata;

import android.app.Dialog;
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
import android.webkit.WebChromeClient;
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
import com.cytenex.subclss.ProgressLayout;
import com.cytenex.subclss.SharedHelper;
import com.cytenex.subclss.SubPager;
import com.cytenex.subclss.WebCalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassicActivity extends FragmentActivity {
	
	/**
	 * Values of searchType, passed unchanged as the last argument of web.getPage in classic mode.
	 */
	private static final int NORMAL = 0;
	private static final int IMAGES = 1;
	private static final int VIDEO = 2;
	
		private boolean browsing = false;
		/**
		 * Holds the fragment count recorded when a worker finishes; resetSearch sets it back to 0.
		 */
		private int pagePool = 0;
		/**
		 * Worker thread of the latest findNew; restartSearch interrupts it, and the worker checks
		 * the flag before each batch.
		 */
		private Thread worker;
		private String searchQuery = "";
		/**
		 * Index of the last selected pager page; onPageSelected still reads the old value before
		 * overwriting it.
		 */
		private int currentPage = 0;
		/**
		 * Number of the next result batch to request; each fetched batch advances it by one, and
		 * the mode buttons and a new query reset it to 1.
		 */
		private int searchPage = 0;
		/**
		 * True while a worker is fetching, which blocks the edge-triggered fetches in
		 * onPageScrolled.
		 */
		private boolean loading = false;
		private ProgressBar pBar;
		private SubPager pager;
		/**
		 * Set when a classic-mode batch comes back null or empty; findNew fetches nothing more
		 * until resetSearch clears it.
		 */
		private boolean reachedEnd = false;
		/**
		 * Backing list of pager pages, shared with MyPageAdapter; workers append to it only
		 * through runOnUiThread.
		 */
		private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		private EditText edit_search;
		private WebCalls web;
		private Handler handler;
		private WebView current;
		private View web_details;
		private ProgressLayout pl;
		private MyPageAdapter pageAdapter;
		private SharedHelper sh;
		private FrameLayout search_type;
		private Button normal, image, video;
		private Button mazata_btn, classic_btn;
		public static final int MAZATA_MODE = 1;
		public static final int CLASSIC_MODE = 2;
		
		private boolean mazata_mode = true;
		private int searchType = NORMAL;
		
		private WebView webPage;
		
		/**
		 * True only when scrolling went idle on the first or last page.
		 */
		private boolean pageEnd = false;
		/**
		 * Allows one edge-triggered fetch at a time; the worker clears it when it finishes.
		 */
		private boolean callHappened = false;
		
		private static final String TAG = ClassicActivity.class.getSimpleName();
		
		/**
		 * Ads keyed by position: by overall result number in mazata mode and by batch number in
		 * classic mode.
		 */
		private HashMap<Integer, AdsEntity> adPages;
		
		/**
		 * Given to every ClassicFragment; shows the tapped URL in the full-screen webPage and
		 * keeps it as current, so the back key and hideWebPage act on it.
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
		
		/**
		 * Shared by the three search-type buttons and the two mode buttons. It clears the
		 * highlights, applies the pressed choice, highlights the result again and reruns the
		 * search from batch 1. Example: tapping video in classic mode sets searchType 2, selects
		 * the video button and searches again.
		 */
		private View.OnClickListener btns = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				normal.setSelected(false);
				image.setSelected(false);
				video.setSelected(false);
				
				switch (v.getId()) {
				case R.id.normal_search:
					searchType = NORMAL;
					break;
				case R.id.image_search:
					searchType = IMAGES;
					break;
					
				case R.id.video_search:
					searchType = VIDEO;
					break;
					
				case R.id.mazata_mode:
					mazata_mode = true;
					break;
					
				case R.id.classic_mode:
					mazata_mode = false;
					break;

				}
				
				// Mazata mode supports only the normal type, so the type is forced to NORMAL and
				// its button row is hidden, whatever was pressed.
				if (mazata_mode) {
					searchType = NORMAL;
					search_type.setVisibility(View.GONE);
				} else { 
					search_type.setVisibility(View.VISIBLE);
				}
				
				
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
					
				}
				
				mazata_btn.setSelected(mazata_mode);
				classic_btn.setSelected(!mazata_mode);
				searchPage = 1;
						
				search();
			}
			

		};
		
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The search below rebuilds the pages, so no saved fragment, which would lack its
			// results and listener, is restored in their place.
			super.onCreate(null);
			setContentView(R.layout.pager);
			sh = new SharedHelper(this);
			web = new WebCalls(this);
			
			
			
			search_type = (FrameLayout) findViewById(R.id.search_types_layout);
			normal = (Button) findViewById(R.id.normal_search);
			image = (Button) findViewById(R.id.image_search);
			video = (Button) findViewById(R.id.video_search);
			mazata_btn = (Button) findViewById(R.id.mazata_mode);
			classic_btn = (Button) findViewById(R.id.classic_mode);
			
			webPage = (WebView) findViewById(R.id.web_page);
			webPage.setWebViewClient(new MyBrowser());	
			webPage.setWebChromeClient(new WebChromeClient() {
				

			});
			webPage.getSettings().setLoadWithOverviewMode(true); //to fit the screen
			webPage.getSettings().setUseWideViewPort(true);
			webPage.getSettings().setBuiltInZoomControls(true);
	        webPage.getSettings().setSupportZoom(true);
	        webPage.getSettings().setJavaScriptEnabled(true);
	        webPage.getSettings().setDomStorageEnabled(true);
	        webPage.getSettings().setSupportMultipleWindows(true);
			
			normal.setOnClickListener(btns);
			image.setOnClickListener(btns);
			video.setOnClickListener(btns);
			
			mazata_btn.setOnClickListener(btns);
			classic_btn.setOnClickListener(btns);
			
			normal.setSelected(true);
			classic_btn.setSelected(!mazata_mode);
			mazata_btn.setSelected(mazata_mode);
			
			
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
			ImageLoader.getInstance().init(config); // Do it on Application start
			
			pl = (ProgressLayout) findViewById(R.id.progress_bar);
			pl.setProgress(0);
			
			pager = (SubPager) findViewById(R.id.view_pager);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					// The progress bar shows the position within a group of ten pages, e.g. page
					// 23 shows 3.
					pl.setProgress(index % 10);
					// Reloads the fragment of the page being left, because currentPage is updated
					// only on the next line.
					if (fragments.size() > 0)
					    fragments.get(currentPage).reload();
					currentPage = index;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					

					// A zero offset means the pager has settled on a page; combined with pageEnd
					// and the guards, a fetch runs only once per stop at an edge.
					if ((positionOffset == 0) || (positionOffsetPixels == 0)) {
						if ((!callHappened) && (!loading) && (pageEnd)) {
							
							// On the last page searchPage already names the next batch, so
							// search() continues forward.
							if ((currentPage == (fragments.size() - 1)) && (!reachedEnd)) {
								callHappened = true;
								search();
							} 
							else {
								if (currentPage == 0) {
									if (!mazata_mode) {
										if (searchPage > sh.getPage() + 1) {
									callHappened = true;
									// searchPage is past the last batch loaded, which the end of
									// the results can leave short of a full group, so this goes to
									// the shown group's first batch, then one group further back
							      	searchPage = 1 + ((searchPage - 2) / sh.getPage() - 1) * sh.getPage();
							      	search();
										}
									} else {
										// After batch n is fetched searchPage is n+1, so
										// subtracting 2 requests n-1, e.g. 4 becomes 2 while batch
										// 3 is shown. An unchanged query makes search() rebuild
										// the adapter, so the earlier batch replaces the pages
										// rather than being prepended.
										if (searchPage > 1) {
											callHappened = true;
									      	searchPage -= 2;
									      	search();
										}
								}
							}
						}
					}
				}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_IDLE) {
								if ((currentPage == (fragments.size() - 1)) || (currentPage == 0))
									pageEnd = true;
								else 
									pageEnd = false;
					}
				}
			});
				
				pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
				pager.setAdapter(pageAdapter);
		     	
		     	edit_search = (EditText) findViewById(R.id.search_edit_field);
		     	edit_search.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean val = false;
						// Only the key-down of Enter starts a search, and returning true consumes
						// it.
						if ( (event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER )) {
							search();
							val = true;
						}
						return val;
					}
		     	});
		     	
		     	edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
						     InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						     imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
						}
					}
				});
		     	
		     	findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						search();
					}
				});
		     	
		     	// A launch with extras takes its query and mode from SEARCH_KEY and SEARCH_TYPE,
		     	// where CLASSIC_MODE selects classic mode and any other value selects mazata mode.
		     	Bundle b = getIntent().getExtras();
		     	if (b != null) {
		     		String keyword = (String) b.get(MainActivity.SEARCH_KEY);
		     		int search_t = (Integer) b.get(MainActivity.SEARCH_TYPE);
		     		edit_search.setText(keyword);
		     		searchQuery = keyword;
		     		if (search_t == CLASSIC_MODE) {
		     			mazata_mode = false;
		     			search_type.setVisibility(View.VISIBLE);
		     		} else {
		     			mazata_mode = true;
		     		}
		     		
		     		// Because searchQuery is already set, the ads load and then the search starts
		     		// without a button press.
		     		new LoadAds().execute();
		     		
		     		mazata_btn.setSelected(mazata_mode);
					classic_btn.setSelected(!mazata_mode);
					searchPage = 1;
		     		pager.requestFocus();
		     	}
			
		}
		
		/**
		 * Fetches ads for searchQuery off the UI thread, then on the UI thread closes any open
		 * page and runs restartSearch, so adPages is filled before findNew builds pages.
		 */
		private class LoadAds extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				adPages = web.getAds(searchQuery);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				hideWebPage();
				restartSearch.onClick(null);
			}
		}
		
		/**
		 * Restarts the search from an empty pager. If the previous worker is still alive right
		 * after the interrupt, nothing else happens on this call.
		 */
		private View.OnClickListener restartSearch = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (worker != null)
					worker.interrupt();
				if ((worker == null) || (!worker.isAlive())) {
				loading = false;
				// The old fragments are removed from the fragment manager before the list is
				// cleared, and a new adapter makes the pager drop its cached pages.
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
		
		private View.OnTouchListener onTouchWebView = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

			 switch (event.getAction()) {
			 case MotionEvent.ACTION_UP:
				 
				 onWebFocus(v);
				 break;
			 }
				return false;
			}
		};
		
		/**
		 * Treats the touched WebView as the current page: its sibling web_details view is hidden
		 * and browsing is set.
		 */
		private void onWebFocus(View v) {
			current = (WebView) v;
	        web_details = ((ViewGroup) current.getParent()).findViewById(R.id.web_details);
		    web_details.setVisibility(View.INVISIBLE);
	        browsing = true;
		}
		
		/**
		 * Shows the details view again only if the current WebView is still attached to a parent.
		 */
		private void onWebLoseFocus() {
			browsing = false;
			ViewGroup parent = ((ViewGroup) current.getParent());
			if (parent != null) {
	        web_details = parent.findViewById(R.id.web_details);
	        web_details.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Loading about:blank stops the open page and clears its content before current is
		 * dropped; nothing happens if no page is open.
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
	     * Back is handled in order: hide the current page's details view; then step back in the
	     * fragment's WebView history in mazata mode, or in the full-screen page in classic mode,
	     * hiding that page when it has no history; then move focus to the search field. Only when
	     * none applies does the default handling run.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	View web_details = fragments.size() > 0 ? fragments.get(pager.getCurrentItem()).getWebDetails() : null;
	        	if ( (web_details != null) && (web_details.getVisibility() == View.VISIBLE) ) {
	        		web_details.setVisibility(View.INVISIBLE);
	        		return true;
	        	} else {
	        	if (mazata_mode) {
	        		WebView frag_web = fragments.size() > 0 ? fragments.get(pager.getCurrentItem()).getWeb() : null;
	        		if ((frag_web != null) && (frag_web.canGoBack())) {
	        			frag_web.goBack();
	        			return true;
	        		}
	        	} else {
	              if ((current != null) && (current.getVisibility() == View.VISIBLE)) {
	            	if (current.canGoBack()) {
	                current.goBack();
	                return true;
	            	} else {
	            	  current.setVisibility(View.INVISIBLE);	
	            	  return true;
	            	}
	              }
	        	}
	               if  ( (edit_search != null) && (!edit_search.isFocused()) ) {
	            	edit_search.requestFocus();
	            	return true;
	              }
	        	}
	              
	          break;
	        	
	        default:
	          break;
	        }
	    	}
	        return super.onKeyDown(keyCode, event);
	    }
	    
		/**
		 * Does nothing while the field is empty. New text reloads the ads, which restart the
		 * search from batch 1; unchanged text restarts it at once. Example: field "cats" with
		 * searchQuery "dogs" sets searchQuery to "cats" and runs LoadAds.
		 */
		private void search() {
			String temp_search = edit_search.getText().toString();
			if (!temp_search.isEmpty()) {
				if (!temp_search.equals(searchQuery)) {
					searchQuery = temp_search;
					searchPage = 1;
					new LoadAds().execute();
				} else {
                   searchQuery = temp_search;
                   hideWebPage();
                   restartSearch.onClick(null);
				}
			}
		}
		
		/**
		 * searchPage is left unchanged, so callers decide which batch the next findNew fetches.
		 */
		private void resetSearch() {
			reachedEnd = false;
			pagePool = 0;
			current = null;
			currentPage = 0;
		    pageEnd = false;
		    pl.setProgress(currentPage % 10);
		}

	    /**
	     * Keeps link navigation inside the same WebView rather than handing it to another app.
	     */
	    private class MyBrowser extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	view.loadUrl(url);
	            return true;
	        }
	        
	    }
	    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		
		
		/**
		 * Starts a low-priority worker unless reachedEnd is set. Mazata mode fetches one batch
		 * with one page per result. Classic mode fetches up to the stored page limit of batches
		 * with one list page each and stops at the first empty batch. Each batch is appended to
		 * fragments on the UI thread.
		 */
		private synchronized void findNew(final String query) {
			loading = true;
			Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();
			try {
			if (!reachedEnd) {
			worker = new Thread( new Runnable() {
				@Override
				public void run() {
					if (mazata_mode) {
						for (int i = 0; i < 1; i++) {
							if (!worker.isInterrupted()) {
						 final List<BaseFragment> list = new ArrayList<BaseFragment>();
						 List<PageStruct> page = web.getPage(query, searchPage, WebCalls.WEB);
						 
						 if (page == null) break;
						 Log.e(TAG, "searchPage " + searchPage);
						 for (int ii = 0; ii < page.size(); ii++) {
							 // Overall result number is ii + 1 + (searchPage - 1) * 10; for
							 // example searchPage 3 and ii 0 give 21, and a matching ad page goes
							 // before that result.
							 if ( (adPages != null) && (adPages.containsKey(ii + 1 + ((searchPage - 1) * 10)))) {
								 PageStruct adPage = new PageStruct("", adPages.get(ii + 1 + ((searchPage - 1) * 10)).url, "");
								 adPage.isAd = true;
								 list.add(MyFragment.newInstance(adPage, null, ClassicActivity.this));
							 }
							 list.add(MyFragment.newInstance(page.get(ii), null, ClassicActivity.this));
						 }
						 runOnUiThread(new Runnable() {

							@Override
							public void run() {
						        fragments.addAll(list);
						        pageAdapter.notifyDataSetChanged();
							}
						 });
						 // Advanced after posting, so searchPage now names the batch after the one
						 // just queued.
						 searchPage++;
						}
					} } else {
						for (int i = 0; i < sh.getPage(); i++) {
							if (!worker.isInterrupted()) {
								final List<BaseFragment> list = new ArrayList<BaseFragment>();
								List<PageStruct> page = null;
								switch (searchType) {
								case NORMAL:
								 page = web.getPage(query, searchPage, WebCalls.WEB);
								 break;
								 
								case IMAGES:
									page =  web.getPage(query, searchPage, WebCalls.IMAGES);
									break;
								
								case VIDEO:
									page =  web.getPage(query, searchPage, WebCalls.VIDEO);
									break;
								}
								 // A null or empty batch ends classic-mode paging, and later
								 // forward fetches are skipped.
								 if ((page == null) || (page.size() == 0)) { 
									 reachedEnd = true;
									 break;
								 }
								 
								 if ( (adPages != null) && (adPages.containsKey(searchPage))) {
									 PageStruct adPage = new PageStruct("", adPages.get(searchPage).url, "");
									 adPage.isAd = true;
									 list.add(MyFragment.newInstance(adPage, null, ClassicActivity.this));
								 }
								 list.add(ClassicFragment.newInstance(ClassicActivity.this, page, fragmentListener));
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
					}
					// Runs after all batches, so the edge fetches in onPageScrolled are allowed
					// again only now.
					pagePool = fragments.size();
					loading = false;
					callHappened = false;
			 }});
			worker.setPriority(Thread.MIN_PRIORITY);
			worker.start();		
			}
			} catch (Exception e) {
				Log.e(TAG, "exception : " + e);
			}
		}
		
		 /**
		  * The change_limit dialog stores the typed number through SharedHelper.setPage only when
		  * the text is not empty, then restarts this activity.
		  */
		 @Override
		 public boolean onOptionsItemSelected(MenuItem item) {
			 switch (item.getItemId()) {
			 case R.id.change_limit:
				 final Dialog dlg = new Dialog(this);
				 dlg.setContentView(R.layout.dlg);
				 final EditText pages = (EditText) dlg.findViewById(R.id.page);
				 Button confirm = (Button) dlg.findViewById(R.id.confirm);
				 confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String text = pages.getText().toString();
						if (text != null) {
							if (!text.isEmpty())
							    sh.setPage(Integer.parseInt(text));
						}
						dlg.dismiss();
						finish();
						startActivity(new Intent(ClassicActivity.this, ClassicActivity.class));
					}
				});
				 dlg.show();
				 break;
			 }
			return super.onOptionsItemSelected(item);
		 }
		
		/**
		 * getItem and getCount read the activity's fragments field, so appending to it and calling
		 * notifyDataSetChanged adds pages.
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
		     * Removes every current fragment in one transaction, so the manager keeps none of them
		     * once the list is cleared.
		     */
		    public void detach() {
		    	FragmentTransaction trans = fm.beginTransaction();
		    	for (int i = 0; i < fragments.size(); i++)
		    	    trans.remove(fragments.get(i));
		    	trans.commit();
		    	fm.popBackStack();
		    }
		}	
		
		@Override
		public void onDestroy() {
			// Releases the image loader set up in onCreate.
			ImageLoader.getInstance().destroy();
			super.onDestroy();
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		
		 @Override
		    protected void onPause() {
			 // Only the visible page is unloaded on pause and reloaded on resume.
			 if (fragments.size() > 0) 
			     fragments.get(pager.getCurrentItem()).unload();
		        super.onPause();
		    }

		    @Override
		    protected void onResume() {
		        super.onResume();
		        if (fragments.size() > 0) 
		            fragments.get(pager.getCurrentItem()).reload();
		    }

	}
