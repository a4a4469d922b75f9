/*
 * A ViewPager whose height follows its content. It measures once normally, then limits its height
 * to the first child's height plus the current page fragment's natural height plus 50dp, as an
 * AT_MOST spec. The last heights it saw are kept in static fields shared by every instance, and
 * are reused when a measurement comes back zero or missing.
 */
package com.zallatia.android.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomPager extends ViewPager {

	/**
	 * Static, so all pagers of this class read and overwrite the same last first-child height and
	 * last page height.
	 */
	static int previousTabHeight, previousSize;
	
    public CustomPager(Context context) {
        super(context);
    }

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The first pass measures the children, so the first child's height and this view's width
    	// are known.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        boolean fillHeight = heightMode == View.MeasureSpec.AT_MOST;
    	
        View tab = getChildAt(0);
        int width = getMeasuredWidth();
        int tabHeight = 0;
        if (tab != null) {
        	tabHeight = tab.getMeasuredHeight();
        	if (tabHeight > 0) {
            	previousTabHeight = tabHeight;
            }
        } else {
        	tabHeight = previousTabHeight;
        }

        if (fillHeight) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        
    	// If the adapter, the fragment or its view is null, the NullPointerException is swallowed
    	// and the incoming height spec is kept.
    	try {
	    	Fragment fragment = (Fragment) getAdapter().instantiateItem(this, getCurrentItem());
			int fragmentHeight = measureFragment(fragment.getView());
	    	if (fragmentHeight == 0) fragmentHeight = previousSize;

	        // Example: a first child of 48px, a page of 600px and density 2, so that 50dp is
	        // 100px, give an AT_MOST limit of 748px.
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
	        		tabHeight + fragmentHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()),
	        		MeasureSpec.AT_MOST);
	        
	        previousSize = fragmentHeight;
    	} catch (NullPointerException npe) {
    	}
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
    
    public int measureFragment(View view) {
    	int measuredHeight = 0;
    	if (view != null) {
	    	// measure(0,0) passes UNSPECIFIED specs, so the view reports its natural size without
	    	// limits.
	    	view.measure(0, 0);
	    	measuredHeight = view.getMeasuredHeight();
    	}
    	return measuredHeight;
    }
}
