/*
 * Callbacks for a page being selected and a page being scrolled to.
 */
package com.ixvelia.alvavex.renderer;

public interface PageChangeListener {
	public void onPageSelected(int pageIndex);
	public void onPageScrolled(int pageNumber);
}
