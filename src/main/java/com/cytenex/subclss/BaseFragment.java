/*
 * Base for web fragments: subclasses set loaded and override reload, unload, getWeb and
 * getWebDetails, whose defaults do nothing or return null.
 */
package com.cytenex.subclss;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

public class BaseFragment extends Fragment {

	protected boolean loaded;
	

	public boolean isLoaded() {
		return loaded;
	}
	
	public void reload() {}
	public void unload() {}
	public WebView getWeb() { return null;}

	public View getWebDetails() {
		return null;
	}
}
