/*
 * Fetches search results over the network in two ways, through static methods that keep no state,
 * and each call blocks while its request runs. parseSearchQuery builds a Google results-page url
 * and downloads it with Jsoup. parseResultsPage then turns each rc block into a PageStruct of
 * title, link and snippet. get12Results calls getJSONReply three times. Each call sends a GET to
 * the AJAX search endpoint for images or video and reads the body into a string, and getObjects
 * turns its results array into PageStructs holding a url and a thumbnail.
 */
package com.cytenex.subclss;

import android.net.Uri;
import android.util.Log;

import com.cytenex.structs.PageStruct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Parser {

	private static final String IMAGES = "images";
	private static final String VIDEO = "video";
	private static final String google = "http://www.google.com/search?";
	private static final String googleAPI = "http://ajax.googleapis.com/ajax/services/search/";
	private static final String TAG = Parser.class.getSimpleName();

	public static List<PageStruct> parseSearchQuery(String query, int page) {
		// Pages are 10 results apart, so page 3 asks for start=30.
		int startWith = page * 10;
		List<PageStruct> list = null;
		try {
			String url = Uri.parse(google).buildUpon().appendQueryParameter("q", query)
					.appendQueryParameter("start", "" + startWith).build().toString();
			Document doc = Jsoup.connect(url).get();
			list = parseResultsPage(doc);
			
		} catch (IOException e) {
			Log.e(TAG, "error JSOUP" + e);
		}

		// null means the fetch failed, while an empty list means the page had no rc blocks.
		return list;
	}

	private static List<PageStruct> parseResultsPage(Document doc) {
		List<PageStruct> pages = new ArrayList<PageStruct>();

		Elements elements = doc.getElementsByClass("rc");

		for (Element e : elements) {

			// Each loop keeps its last match, so with several links or .st snippets the last one
			// wins, and any missing part stays empty.
			String title = "", desc = "", url = "";

			for (Element h3 : e.select(".r")) {
				for (Element a : h3.select("a")) {
					title = a.text();
					url = a.attr("href");
				}
			}

			for (Element w : e.select(".st")) {
				desc = w.text();
			}

			pages.add(new PageStruct(title, url, desc));
		}

		return pages;
	}

	public static List<PageStruct> get12Results(String query, int page, boolean images) {
		List<PageStruct> ret = new ArrayList<PageStruct>();

		// Three calls start at page, page+4 and page+8, so page 0 asks for 0, 4 and 8. A call that
		// fails adds nothing.
		for (int i = 0; i < 3; i++) {
			ret.addAll(getJSONReply(query, i * 4 + page, images));
		}

		return ret;
	}

	public static List<PageStruct> getJSONReply(String query, int page, boolean images) {
		// Reply from the server
		StringBuilder ret = new StringBuilder();

		String question = new StringBuilder(googleAPI).append(images ? IMAGES : VIDEO).toString();

		Uri uri = Uri.parse(question).buildUpon().appendQueryParameter("q", query)
				.appendQueryParameter("start", "" + page).appendQueryParameter("v", "1.0").build();

		String url = uri.toString();

		// Connect and get the reply
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			// If we have the correct reply
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				String line;
				while ((line = reader.readLine()) != null) {
					ret.append(line);
				}
			}
		} catch (IOException e) {
		}

		return getObjects(ret.toString());
	}

	private static List<PageStruct> getObjects(String jsonReply) {
		ArrayList<PageStruct> objects = new ArrayList<PageStruct>();
		if (!jsonReply.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(jsonReply);
				// Replies whose responseStatus is 403 or 400 give an empty list.
				if (!jsonObject.getString("responseStatus").equals("403")
						&& !jsonObject.getString("responseStatus").equals("400")) {
					JSONObject data = jsonObject.getJSONObject("responseData");
					JSONArray results = data.getJSONArray("results");

					// A result missing url or tbUrl throws and ends the loop, and the results
					// already added are kept.
					for (int idx = 0; idx < results.length(); idx++) {
						JSONObject jObj = results.getJSONObject(idx);
						// Title and description stay empty, and only the url and thumbnail are
						// set.
						PageStruct tmp = new PageStruct(jObj.getString("url"),
								jObj.getString("tbUrl"));
						objects.add(tmp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return objects;
	}
}
