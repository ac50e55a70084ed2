/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicator (the library is only on the registry as
 * an apklib): the callers only hold it as a view of a layout, so it is a plain view.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator view; it shows nothing, since nothing hands it a pager.
 */
public class CirclePageIndicator extends View {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Attributes such as radius or fill colour are ignored here.
        super(context, attrs);
    }
}
