// Stand-in for the AutoLayout screen-scaling library (com.zhy.autolayout): sizes are left as the
// layouts give them.
package com.zhy.autolayout.utils;

import android.view.View;

/**
 * autoSize changes nothing in this stub, unlike AutoLayout, which scales a view's sizes to the
 * screen.
 */
public class AutoUtils {

    /** Leaves the view's sizes as they are. */
    public static void autoSize(View view) {
    }
}
