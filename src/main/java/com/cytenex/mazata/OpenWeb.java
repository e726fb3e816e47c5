/*
 * Callback through which an implementer is asked to open a url.
 */
package com.cytenex.mazata;

public interface OpenWeb {
	public void openWeb(String url);

}
