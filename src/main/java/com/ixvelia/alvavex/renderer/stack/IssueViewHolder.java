/*
 * Holds the views of one row, found once when the row is inflated and reused whenever the row is
 * recycled.
 */
package com.ixvelia.alvavex.renderer.stack;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelia.alvavex.renderer.widgets.TextProgressBar;

final class IssueViewHolder {
	protected TextView titleView;
	protected ImageView coverView;
	protected TextProgressBar progressBar;
	protected Button actionButton;
	
	final BaseIssueAdapter owner;

	IssueViewHolder(BaseIssueAdapter adapter) {
		super();
		owner = adapter;
	}
}
