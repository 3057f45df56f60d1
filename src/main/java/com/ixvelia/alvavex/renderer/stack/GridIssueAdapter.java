/*
 * Grid version of the issue adapter: getView inflates or reuses a grid cell before the shared
 * binding runs. Clicks on a cell or its button are forwarded to the grid's item click listener.
 * setCover finds the target image by tag inside the grid.
 */
package com.ixvelia.alvavex.renderer.stack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.imageloader.ImageLoader;

public final class GridIssueAdapter extends BaseIssueAdapter 
implements View.OnClickListener {
	private GridView gridView;
	public GridIssueAdapter(Activity activity, ImageLoader imageLoader, GridView gridView) {
		super(activity, imageLoader);
		this.gridView = gridView;
	}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		// Sets rowView before super.getView, which reads it; a new cell is inflated only when
		// there is nothing to recycle.
		rowView = convertView;
		if(rowView == null) {
			rowView = inflater.inflate(LayoutIds.libraryGridItem, null);
		}
		return super.getView(position, convertView, parent);
	}
	
	@Override
	public final void onClick(View view) {
		// getPositionForView also resolves the action button inside a cell, so performItemClick
		// passes the button itself and the listener can tell it apart by its id.
		int pos = gridView.getPositionForView(view);
		gridView.performItemClick(view, pos, getItemId(pos));
	}
	
	@Override
	public final void setCover(String guid, Bitmap bitmap) {
		// Null when no view in the grid has this tag, in which case super.setCover does nothing.
		coverView = (ImageView)gridView.findViewWithTag(guid);
		super.setCover(guid, bitmap);
	}
}
