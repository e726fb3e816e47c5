/*
 * ViewPager that, while swipeable is false, never intercepts touch events, so drags go on to child
 * views instead of being taken over by the pager.
 */
package com.cytenex.subclss;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose page swiping can be turned off.
 */

public class SubPager extends ViewPager {

    private boolean swipeable = true;

    public SubPager(Context context) {
        super(context);
    }

    public SubPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // swipeable starts true, so interception behaves as in ViewPager until setSwipeable(false)
        // is called.
        if (this.swipeable) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

}
