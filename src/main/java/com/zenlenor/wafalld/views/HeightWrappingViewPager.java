package com.zenlenor.wafalld.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows the measured height of its first child
 */
public class HeightWrappingViewPager extends ViewPager {

        public HeightWrappingViewPager(Context context) {
                super(context);
        }

        public HeightWrappingViewPager(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        /**
         * Remeasures so that, unless the height is fixed by the parent, it follows child 0. Child
         * 0 is the first attached child, not necessarily the page on screen.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                View view = getChildAt(0);
                if (view != null) {
                        // The child gets the pager's own width and height specs.
                        view.measure(widthMeasureSpec, heightMeasureSpec);
                }

                // Set the height
                setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, view));
        }

        private int measureHeight(int measureSpec, View view) {
                int result = 0;
                int specMode = MeasureSpec.getMode(measureSpec);
                int specSize = MeasureSpec.getSize(measureSpec);

                // An exact height, such as a fixed size, always wins over the child.
                if (specMode == MeasureSpec.EXACTLY) {
                        // We were told how big to be
                        result = specSize;
                } else {
                        // Measure the height
                        if (view != null)
                                result = view.getMeasuredHeight();
                        // For example, a 600px child under AT_MOST 400 gives 400, and under
                        // UNSPECIFIED gives 600.
                        if (specMode == MeasureSpec.AT_MOST) {
                                // Respect AT_MOST value if that was what is called for by measureSpec
                                result = Math.min(result, specSize);
                        }
                }
                return result;
        }
}
