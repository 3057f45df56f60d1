/*
 * List version of the issue adapter: getView inflates or reuses a list row before the shared
 * binding in the base class. Row and button clicks are passed on to the list's item click
 * listener. setCover looks up the cover image by tag inside the list.
 */
package com.ixvelia.alvavex.renderer.stack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.imageloader.ImageLoader;

public final class ListIssueAdapter extends BaseIssueAdapter 
implements View.OnClickListener {

	private ListView listView;
	
	public ListIssueAdapter(Activity activity, ImageLoader imageLoader, ListView listView) {
		super(activity, imageLoader);
		this.listView = listView;
	}

	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		// The base getView reads rowView, so it must be set here first; inflation happens only
		// when no row can be recycled.
		rowView = convertView;
		if(rowView == null) {
			rowView = inflater.inflate(LayoutIds.libraryListItem, null);
		}
		return super.getView(position, convertView, parent);
	}
	
	@Override
	public final void onClick(View view) {
		// getPositionForView works for the nested button too, so performItemClick passes the
		// button itself and the listener can tell it apart by its id.
		int pos = listView.getPositionForView(view);
		listView.performItemClick(view, pos, getItemId(pos));
	}
	
	@Override
	public final void setCover(String guid, Bitmap bitmap) {
		// findViewWithTag returns null when no view in the list has this tag, which makes
		// super.setCover skip drawing.
		coverView = (ImageView)listView.findViewWithTag(guid);
		super.setCover(guid, bitmap);
	}
}
