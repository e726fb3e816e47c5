/*
 * Fetches text over HTTP GET and turns it into ad entities or search results. getAds sends the
 * keyword as the key parameter to the ad server and passes the reply body to AdsEntity.getEntity.
 * getPage sends the query, page number and category name to the search service, then pull-parses
 * the XML reply into a list of PageStruct. Both go through getTextFromUrl, which builds a fresh
 * client per call and returns null on any exception or non-200 status. getResponseText reads the
 * body, and close consumes what is left of the entity.
 */
package com.cytenex.subclss;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.cytenex.entities.AdsEntity;
import com.cytenex.structs.PageStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebCalls {

    private static final String TAG = WebCalls.class.getSimpleName();
    /**
     * WEB, IMAGES and VIDEO are the row indexes into categories that getPage expects as its
     * category argument; any other value throws ArrayIndexOutOfBoundsException when the URL is
     * built.
     */
    public static final int WEB = 0;
    public static final int IMAGES = 1;
    public static final int VIDEO = 2;

    private final SharedHelper sh;

    private static final String mazataUrl = "http://ads.example/adserver/index.php?r=ads/getads";

    /**
     * Each row pairs the value sent as the category query parameter with the p3:type attribute
     * value that marks a wanted ResponseNode in the reply; for example, IMAGES (1) sends "images"
     * and keeps only nodes typed "ImageResult".
     */
    private static final String[][] categories = {
            {"web", "WebResult"},
            {"images", "ImageResult"},
            {"video", "VideoResult"}};

    public WebCalls(Context context) {
        sh = new SharedHelper(context);
    }

    public HashMap<Integer,AdsEntity> getAds(String keyword){
        Uri.Builder uri= Uri.parse(mazataUrl).buildUpon().appendQueryParameter("key", keyword);
        // returnJson is null when the request fails or the status is not 200, and it is handed to
        // getEntity as it is.
        String returnJson=getTextFromUrl(uri.build().toString());
        return AdsEntity.getEntity(returnJson);
    }

    public List<PageStruct> getPage(String query, int pageNo, int category){

        String url = "http://appapi.inspsearchapi.com/search/client?site=dogpile&segment=info.dogpl&device-type=Desktop";
        // appendQueryParameter encodes each value, so a query containing spaces or ampersands
        // stays a single parameter; pageNo is sent as decimal text.
        url = Uri.parse(url).buildUpon().appendQueryParameter("query", query).appendQueryParameter("page", ""+pageNo).appendQueryParameter("category", categories[category][0]).build().toString();
        String xml = getTextFromUrl(url);

        // tempPage is non-null only between the start and end tags of a ResponseNode of the
        // requested type, so child tags of other result types are skipped.
        PageStruct tempPage = null;
        List<PageStruct> pageList = new ArrayList<PageStruct>();

        // No response (e.g. network failure): nothing to parse
        if (xml == null) {
            return pageList;
        }

        InputStream stream = new ByteArrayInputStream(xml.getBytes());

        try{
            XmlPullParser parser = Xml.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // nextTag moves to the root start tag past any leading whitespace; if the first
            // content is not a tag it throws XmlPullParserException, and the empty list is
            // returned.
            parser.nextTag();

            int eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT){
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("ResponseNode")) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                // With namespace processing off, the prefix stays part of the
                                // attribute name, so the raw text "p3:type" is compared.
                                if (parser.getAttributeName(i).equals("p3:type")){
                                    if (parser.getAttributeValue(i).equals(categories[category][1])) {
                                        tempPage = new PageStruct();
                                    }
                                }
                            }
                        }
                        else if (parser.getName().equals("Title") && tempPage != null) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() at the bottom of the loop moves past it.
                            tempPage.title = parser.nextText();
                        }
                        else if (parser.getName().equals("DisplayUrl") && tempPage != null){

                        }
                        else if (parser.getName().equals("SiteLink") && tempPage != null) {
                            Uri uri = Uri.parse(parser.nextText());
                            // A site link can carry the target address in its du query parameter;
                            // when present, that value becomes the result URL.
                            String uriStr = uri.getQueryParameter("du");
                            // A link with no du parameter leads to the result itself.
                            tempPage.url = uriStr != null ? uriStr : uri.toString();
                            if (!tempPage.url.contains("://")){
                                tempPage.url = "http://" + tempPage.url;
                            }

                        }
                        else if (parser.getName().equals("Description") && tempPage != null) {
                            tempPage.description = parser.nextText();
                        }
                        else if (parser.getName().equals("ThumbnailUrl") && tempPage != null) {
                            tempPage.tmbUrl = parser.nextText();
                        }
                        else if (parser.getName().equals("DocImage") && tempPage != null){
                            // ThumbnailUrl and DocImage both fill tmbUrl, so whichever appears
                            // later in the node wins.
                            tempPage.tmbUrl = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Reaching the end of a kept node commits it to the list and clears
                        // tempPage, so tags that come before the next matching ResponseNode are
                        // ignored.
                        if (parser.getName().equals("ResponseNode") && tempPage != null) {
                            pageList.add(tempPage);
                            tempPage = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

            stream.close();




        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pageList;
    }

    private String getTextFromUrl(String url) {
        DefaultHttpClient httpclient = null;
        HttpUriRequest httpGet = null;
        String responseText = null;
        HttpResponse response = null;

        HttpParams httpParams=new BasicHttpParams();
        // The connect and read timeouts are both 15 seconds (15 * 1000 ms).
        HttpConnectionParams.setConnectionTimeout(httpParams, 15*1000);
        HttpConnectionParams.setSoTimeout(httpParams,15 * 1000);

        httpclient=new DefaultHttpClient(httpParams);

        httpGet = new HttpGet(url);
        httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.103 Safari/537.36");

        try {

            // Any failure here, including a bad URL or a timeout, is caught below and leaves
            // responseText null.
            response=httpclient.execute(httpGet);

            responseText = getResponseText(response);


        } catch (Exception e) {

            e.printStackTrace();
        }
        return responseText;
    }


    /**
     * Only a 200 status yields text: the body is copied byte by byte into a buffer and decoded
     * with the platform default charset. A missing status line, any other status, or a read error
     * returns null, and the response is consumed on every path.
     */
    private static String getResponseText(HttpResponse response) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        StatusLine statusLine = response.getStatusLine();
        String responseString = null;
        if (statusLine != null) {
            try {
                if (statusLine.getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent();
                    int ch;

                    while ((ch = content.read()) != -1 ){
                        byteArrayOutputStream.write(ch);
                    }
                    content.close();
                    responseString = new String (byteArrayOutputStream
                            .toByteArray());
                    byteArrayOutputStream.close();
                    close(response);
                    return responseString;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        close(response);
        return null;
    }

    /**
     * Consuming the remaining entity content lets the client release the connection; errors are
     * ignored because this only runs on the way out.
     */
    private static void close(HttpResponse response) {
        if (response != null) {
            try {
                if (response.getEntity() != null){
                    response.getEntity().consumeContent();
                }
            } catch (Exception ignored) {
            }
        }
    }

}
