/*
 * WebView that, while the public intercept flag is true, reports touch events as unhandled and
 * never intercepts them from children; when the flag is false, both methods defer to WebView.
 */
package com.cytenex.subclss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that ignores touch input while {@link #intercept} is set.
 */

public class WebViewSub extends WebView {

    public boolean intercept = false;


    public WebViewSub(Context context) {
        super(context);
    }

    public WebViewSub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewSub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Returning false while intercept is set means this view neither scrolls nor clicks for
        // the gesture.
        if (!intercept){
            return super.onTouchEvent(e);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (intercept){
            return false;
        }
        else {
            return super.onInterceptTouchEvent(event);
        }
    }
}
