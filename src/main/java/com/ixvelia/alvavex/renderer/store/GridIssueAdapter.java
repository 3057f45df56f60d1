package com.ixvelia.alvavex.renderer.store;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.imageloader.ImageLoader;

/**
 * Adapter that generates GridView items on demand.
 */
public final class GridIssueAdapter extends StoreIssueAdapter {

	private GridView gridView;

	public GridIssueAdapter (Activity activity, ImageLoader imageLoader, GridView gridView) {
		super(activity, imageLoader);
		this.gridView = gridView;
	}

	/**
	 * Setup the UI for the requested issue.
	 */
	@Override
	public final View getView (int position, View convertView, ViewGroup parent) {
		// rootView must be set before super.getView, which builds or reads the holder through it.
		rootView = convertView;
		// Instantiate the view if it doesn't exist.
		if (convertView == null) rootView = inflater.inflate(LayoutIds.storeGridItem, null);
		return super.getView(position, convertView, parent);
	}	

	/**
	 * Forward clicks on item views as item clicks of the grid.
	 */
	@Override
	public final void onClick (final View v) {
		// The clicked view may be the buy button. getPositionForView maps it to its item, so both
		// reach the grid's item click listener.
		int pos = gridView.getPositionForView(v);
		gridView.performItemClick(v, pos, getItemId(pos));
	}

	/**
	 * Find the cover view tagged with the URL and set the bitmap.
	 */
	@Override
	public final void setCoverBitmap (String url, Bitmap bitmap) {
		// Only a view whose cover is tagged with this URL gets the bitmap. If several items share
		// the URL, only the first match gets it.
		coverView = (ImageView)gridView.findViewWithTag(url);
		super.setCoverBitmap(url, bitmap);
	}
}
