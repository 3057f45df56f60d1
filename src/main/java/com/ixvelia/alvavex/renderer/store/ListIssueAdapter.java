/*
 * List version of StoreIssueAdapter: it inflates the list row layout, turns row and buy-button
 * clicks into list item clicks, and finds loaded covers by their URL tag.
 */
package com.ixvelia.alvavex.renderer.store;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.imageloader.ImageLoader;

public final class ListIssueAdapter extends StoreIssueAdapter {

	private ListView listView;

	public ListIssueAdapter (Activity activity, ImageLoader imageLoader, ListView listView) {
		super(activity, imageLoader);
		this.listView = listView;
	}

	@Override
	public final View getView (int position, View convertView, ViewGroup parent) {
		// The base getView fills rootView, so it must be set first; the unchanged convertView is
		// passed on so the base decides whether to build a ViewHolder.
		rootView = convertView;
		// Instantiate the view if it doesn't exist.
		if (convertView == null) rootView = inflater.inflate(LayoutIds.storeListItem, null);
		return super.getView(position, convertView, parent);
	}

	@Override
	public final void onClick (View v) {
		int pos = listView.getPositionForView(v);
		listView.performItemClick(v, pos, getItemId(pos));
	}

	@Override
	public final void setCoverBitmap (String url, Bitmap bitmap) {
		// Covers are tagged with their URL in getView; with no such row, coverView is null and
		// nothing happens.
		coverView = (ImageView)listView.findViewWithTag(url);
		super.setCoverBitmap(url, bitmap);
	}

}
