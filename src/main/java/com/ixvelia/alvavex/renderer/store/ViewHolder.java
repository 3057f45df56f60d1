package com.ixvelia.alvavex.renderer.store;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds references to the views inside an issue item layout.
 */
public final class ViewHolder {
	/** The issue title. */
	public TextView title;
	/** The sub-title. */
	public TextView subtitle;
	/** The cover image. */
	public ImageView cover;
	/** The Buy button. */
	public Button buyButton;
	/** Shows the issue status */
	public TextView statusText;
	/** The issue badge. */
	public ImageView badge;
}
