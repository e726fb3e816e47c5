/*
 * Shows one search result in a WebView, with a box holding its title, description and link, or an
 * ad banner in place of the box when the result is flagged as an ad. A factory puts the result's
 * fields into the arguments Bundle, and onCreateView reads them back, sets up the WebView and
 * loads the url. The parent then calls unload and reload to switch between a blank page and the
 * result, and the inherited loaded flag records which one is showing.
 */
package com.cytenex.mazata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytenex.structs.PageStruct;
import com.cytenex.subclss.BaseFragment;
import com.cytenex.subclss.WebViewSub;

public class MyFragment extends BaseFragment {

	protected static final String TAG = MyFragment.class.getSimpleName();

	public static final String URL = "URL";
	public static final String TITLE = "TITLE";
	public static final String DESC = "DESC";
	public static final String ISAD = "ISAD";
	private WebViewSub webview;
	private View progress;
	private View web_details;
	private TextView title;
	/**
	 * Index 0 is the blank page that unload loads. Index 1 is set to the result url in
	 * onCreateView and is what reload loads.
	 */
	private String[] url = new String[] { "about:blank", "" };
	private OnTouchListener listener;
	private Context context;
	/**
	 * Set once in onCreateView and not changed by later navigation, so a title tap returns to the
	 * first page.
	 */
	private String currentURL = "";

	public static final MyFragment newInstance(String url) {
		// Only the url goes in, so title and description read back as absent and the ad flag as
		// false, which shows the details box.
		MyFragment f = new MyFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(URL, url);
		f.setArguments(bdl);
		return f;
	}

	public static final MyFragment newInstance(PageStruct page, OnTouchListener listener,
			Context context) {
		MyFragment f = new MyFragment();
		Bundle bdl = new Bundle(3);
		bdl.putString(URL, page.url);
		bdl.putString(TITLE, page.title);
		bdl.putString(DESC, page.description);
		bdl.putBoolean(ISAD, page.isAd);
		// The listener and context are kept on this instance only, not in the Bundle, so a
		// fragment the framework re-creates from its arguments gets neither.
		f.setListener(listener);
		f.setArguments(bdl);
		f.context = context;
		return f;
	}

	private OnClickListener titleClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the title loads the page's own url again.
			webview.loadUrl(currentURL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String url = getArguments().getString(URL);

		View v = inflater.inflate(R.layout.pager_fragment, container, false);
		webview = (WebViewSub) v.findViewById(R.id.webview);
		webview.setWebViewClient(new MyBrowser());
		webview.setWebChromeClient(new WebChromeClient() {

		});
		
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setSupportMultipleWindows(true);
		// Found before loadUrl so that MyBrowser's onPageFinished has a view to hide.
		progress = v.findViewById(R.id.progress);

		this.url[1] = url;
		currentURL = url;
		webview.loadUrl(url);
		loaded = true;

		web_details = v.findViewById(R.id.web_details);
		title = (TextView) web_details.findViewById(R.id.web_title);
		TextView desc = (TextView) web_details.findViewById(R.id.web_desc);
		TextView link = (TextView) web_details.findViewById(R.id.web_url);

		title.setText(getArguments().getString(TITLE));
		title.setOnClickListener(titleClick);
		desc.setText(getArguments().getString(DESC));
		link.setText(url);

		if (getArguments().getBoolean(ISAD)) {
			// We hide the boxes and display the ad banner
			web_details.setVisibility(View.GONE);
			v.findViewById(R.id.ad).setVisibility(View.VISIBLE);
		} else {
			// We show the boxes and hide the ad banner
			web_details.setVisibility(View.VISIBLE);
			v.findViewById(R.id.ad).setVisibility(View.GONE);
		}

		return v;
	}

	private void setListener(OnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void unload() {
		// webview is used without a null check, so onCreateView must have run first.
		webview.loadUrl(url[0]);
		loaded = false;
	}

	@Override
	public void reload() {
		if (webview != null)
			webview.loadUrl(url[1]);
		// loaded becomes true even when no view exists yet to load into.
		loaded = true;
	}
	
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public WebView getWeb() {
		return webview;
	}
	
	@Override
	public View getWebDetails() {
		return web_details;
	}
}
