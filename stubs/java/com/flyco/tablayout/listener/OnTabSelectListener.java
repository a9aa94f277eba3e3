// Stand-in for the FlycoTabLayout tab strip library (com.flyco.tablayout): told when a tab is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped and is now current. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
