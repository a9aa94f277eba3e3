package com.ellevex.shop.pulltorefresh;

/**
 * Each direction is answered on its own, so both checks may return true at the same time.
 */
public interface Pullable
{

	/**
	 * @return true if the view can currently be pulled down
	 */
	boolean canPullDown();

	/**
	 * @return true if the view can currently be pulled up
	 */
	boolean canPullUp();
}
