// Stand-in for the RollViewPager banner library (com.jude.rollviewpager): what a page hint
// (dots, "2/5" text) shows; RollPagerView tells it the page count and the current page.
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
