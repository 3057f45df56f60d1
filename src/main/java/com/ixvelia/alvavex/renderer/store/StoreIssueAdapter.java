package com.ixvelia.alvavex.renderer.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelia.alvavex.DrawableIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.service.IssueState;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Common adapter for the ListView and GridView.
 */
public abstract class StoreIssueAdapter extends BaseAdapter implements View.OnClickListener {

	/** Context for animations. */
	Context context;
	
	/** The LayoutInflater for the View. */
	protected LayoutInflater inflater;
	
	/** The view that is reused by the list or grid adapter. */
	protected View rootView;
	
	/** The list of displayed issues. */
	List<Issue> issues = new ArrayList<Issue>();
	
	/** The cover image loader. */
	protected ImageLoader imageLoader;
	
	/** The cover image view that receives a loaded bitmap. */
	protected ImageView coverView;

	/** The default placeholder image. */
	private Bitmap placeholder;
	
	public StoreIssueAdapter (Activity activity, ImageLoader imageLoader) {
		context = activity;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(activity);
		// Decoded once and shared by every item whose cover URL is missing or not yet cached.
		placeholder = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.coverPlaceholder);
	}


	@Override
	public int getViewTypeCount () {
		return 1;
	}

	@Override
	public int getItemViewType (int position) {
		return 1;
	}

	@Override
	public int getCount () {
		return issues.size();
	}

	@Override
	public Object getItem (int position) {
		// position must be in 0..getCount()-1. The list is replaced on each setIssues call.
		return issues.get(position);
	}

	@Override
	public long getItemId (int position) {
		// Ids are positions, so the same issue can get another id after setIssues filters a new
		// list.
		return position;
	}

	
	/**
	 * Setup the UI for the requested issue.
	 */
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {

		// The requested issue.
		Issue issue = (Issue)getItem(position);

		// View holder.
		ViewHolder holder;

		// Set up a newly inflated view.
		if (convertView == null) {

			// Store the view for this item in the ListView or GridView.
			rootView.setOnClickListener(this);

			// View holder for this view.
			holder = new ViewHolder();
			// The subclass sets rootView to the new layout before calling this method. Clicks on
			// the item and on its buy button both go to onClick.
			holder.title = (TextView)rootView.findViewById(ViewIds.issueTitle);
			holder.subtitle = (TextView)rootView.findViewById(ViewIds.issueSubtitle);
			holder.cover = (ImageView)rootView.findViewById(ViewIds.issueCover);
			holder.badge = (ImageView)rootView.findViewById(ViewIds.issueBadge);
			holder.buyButton = (Button)rootView.findViewById(ViewIds.buyButton);
			holder.buyButton.setOnClickListener(this);
			holder.statusText = (TextView)rootView.findViewById(ViewIds.issueStatus);
			// Keeping the holder on the view lets a recycled convertView skip these lookups.
			rootView.setTag(holder);

		} else {

			// On reuse rootView is the convertView, so its tag is the holder stored when it was
			// inflated.
			holder = (ViewHolder)rootView.getTag();

		} // if.

		// Set issue info.
		holder.title.setText(issue.getTitle());
		holder.subtitle.setText(issue.getDescription());

		// Set the cover.
		final String coverUrl = issue.getThumbnailUrl();
		// The cover tag is the URL, and setCoverBitmap finds the view through it. It is cleared
		// when there is no URL so a recycled view does not match an old cover.
		if (coverUrl != null) {

			// Only update the image if the view shows another cover.
			if (!coverUrl.equals(holder.cover.getTag())) {

				// Check if the cover is in the local in-memory cache.
				Bitmap bitmap = imageLoader.getBitmap(coverUrl);

				// A cache miss shows the placeholder until setCoverBitmap is called for this URL.
				if (bitmap != null) {
					
					// Use the bitmap from the local cache.
					holder.cover.setImageBitmap(bitmap);
					
				} else {

					// Set the default placeholder image.
					holder.cover.setImageBitmap(placeholder);
					
				}
			}

			// Tag the view with the URL so we can ignore future requests.
			holder.cover.setTag(coverUrl);

		} else {

			// Set the default placeholder image.
			holder.cover.setImageBitmap(placeholder);

			// Clear the view's URL tag.
			holder.cover.setTag(null);

		} // if.

		// Hide/show the buy button depending on the issue state.
		holder.buyButton.setVisibility(View.GONE);
		// These are reset first because a recycled view may still show the button or status of an
		// issue in another state.
		holder.buyButton.setEnabled(true);
		holder.statusText.setVisibility(View.GONE);

		// Download and purchase states show only the status text. AVAILABLE shows only the button,
		// disabled when the product id is null or empty.
		switch (issue.getState()) {
		case ISSUE_STATE_UPGRADE:
		case ISSUE_STATE_BOUGHT:
		case ISSUE_STATE_DOWNLOADED:
		case ISSUE_STATE_DOWNLOADING:
		case ISSUE_STATE_IMPORTING:
			holder.statusText.setVisibility(View.VISIBLE);
			break;
		case ISSUE_STATE_AVAILABLE:
			holder.buyButton.setVisibility(View.VISIBLE);
			holder.buyButton.setText(StringIds.buy);
			String productId = issue.getStoreProductId();
			if (productId == null || productId.length() == 0) {
				holder.buyButton.setEnabled(false);
			} else {
				if (StoreRegistry.hasManager()) {
					StoreRegistry.getManager();
				}
			}
			break;
		default:
			break;
		}

		// Change the button label when the store reports the product as purchased.
		if (StoreRegistry.hasManager() && StoreRegistry.getManager().isPurchased(issue.getStoreProductId())) {
			holder.buyButton.setText(StringIds.purchased);
		}

		// Disable the buy button in case the store is not ready.
		if (!StoreRegistry.hasManager() || !StoreRegistry.getManager().isReady()) {
			holder.buyButton.setEnabled(false);
		}

		return rootView;
	}

	/**
	 * Set the list of issues to display.
	 * @param newIssues
	 */
	public final void setIssues (List<Issue> newIssues) {
		// The list is rebuilt on every call and newIssues must not be null. Only
		// ISSUE_STATE_AVAILABLE issues are kept, so if none match no items are shown.
		issues.clear();
		if (StoreRegistry.hasManager()) {
			StoreRegistry.getManager();
		}
		// Only issues available for purchase.
		for (Issue issue : newIssues) {
			// Only add AVAILABLE issues.
			if (issue.getState() == IssueState.ISSUE_STATE_AVAILABLE) {
				issues.add(issue);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Set the image loaded from ImageLoader.
	 */
	public void setCoverBitmap (String imageURL, Bitmap bitmap) {
		// coverView comes from the subclass's findViewWithTag. It is null when no attached item
		// carries this URL, and then the bitmap is not applied.
		if (imageURL != null && bitmap != null && coverView != null) {
			if (coverView != null) {
				coverView.setImageBitmap(bitmap);
				Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
				coverView.startAnimation(animation);

			}
		}
	}


}
