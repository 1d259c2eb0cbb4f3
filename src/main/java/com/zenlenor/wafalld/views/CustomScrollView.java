/*
 * ScrollView that takes over a touch stream only when the platform would and its gesture detector
 * also sees a scroll more vertical than horizontal, leaving sideways drags to child views.
 */
package com.zenlenor.wafalld.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    View.OnTouchListener mGestureListener;
    private GestureDetector mGestureDetector;
    
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // For example, a move of 10 px across and 3 px down returns false, so the parent does
            // not intercept it.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mGestureDetector = new GestureDetector(context, new YScrollDetector());
            setFadingEdgeLength(0);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

}
