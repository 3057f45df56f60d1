/*
 * Adapter behind both library views: it turns a list of issues into rows showing a title, a cover,
 * an action button and a progress bar. Subclasses inflate or reuse a row into rowView and then
 * call this getView, which binds it through an IssueViewHolder kept in the row's tag. Download and
 * import progress are stored once for the whole adapter by setDownloadProgress and
 * setImportProgress, which do not notify, so callers must redraw the views afterwards. setCover
 * draws a loaded bitmap into coverView, which each subclass looks up just before calling it.
 */
package com.ixvelia.alvavex.renderer.stack;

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
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.widgets.TextProgressBar;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.service.IssueState;
import com.ixvelia.alvavex.util.PackageNames;
import com.ixvelia.alvavex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseIssueAdapter extends BaseAdapter 
implements View.OnClickListener {
	/**
	 * Raw list of Issue objects that getView casts back; setIssues replaces its contents rather
	 * than the list itself.
	 */
	List issues = new ArrayList();
	Context context;
	
	/**
	 * Row being bound; the subclass getView sets it to the recycled or newly inflated view, and
	 * this class returns it.
	 */
	protected View rowView;
	/**
	 * Target of setCover; subclasses assign it just before calling super.setCover, and it stays
	 * null if no matching view is found.
	 */
	protected ImageView coverView;

	protected ImageLoader imageCache;
	protected LayoutInflater inflater;
	protected Bitmap placeholderBitmap;
	protected String importingLabel;
	
	/**
	 * Download percent shared by every row in the downloading state; the bar's max is set to 100,
	 * so values are expected in 0 to 100.
	 */
	protected long progress = 0;
	protected long downloadedBytes = 0;
	protected long totalBytes = 0;
	
	/**
	 * Import counters shared by all importing rows; a zero total means progress is unknown and
	 * only the label is shown.
	 */
	protected long importProgress = 0;
	protected long importTotal = 0;
	
	public BaseIssueAdapter(Activity activity, ImageLoader imageLoader) {
		this.context = activity;
		this.imageCache = imageLoader;
		// Formats the importingFormat resource with "Importing" as its argument; the result
		// prefixes every import progress text.
		this.importingLabel = activity.getResources().getString(StringIds.importingFormat, "Importing");
		inflater = LayoutInflater.from(activity);
		// Decoded once and reused for every row that has no cover or no cached bitmap.
		placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.coverPlaceholder);
	}
	
	@Override
	public int getCount() {
		return issues.size();
	}

	@Override
	public Object getItem(int position) {
		return issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which the subclasses' onClick hands on to performItemClick.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	// rowView has to be set by the subclass before this is called
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		Issue issue = (Issue)getItem(position);
		IssueViewHolder holder;

		// A null convertView means the subclass has just inflated rowView, so click listeners and
		// a holder are attached once here; recycled rows get their holder back from the tag.
		if(convertView == null) {
			rowView.setOnClickListener(this);
			holder = new IssueViewHolder(this);
			holder.titleView = (TextView)rowView.findViewById(ViewIds.issueTitle);
			holder.coverView = (ImageView)rowView.findViewById(ViewIds.issueCover);
			holder.progressBar = (TextProgressBar)rowView.findViewById(ViewIds.issueProgress);
			holder.actionButton = (Button)rowView.findViewById(ViewIds.issueButton);
			holder.actionButton.setOnClickListener(this);

			rowView.setTag(holder);
		} 
		else {
			holder = (IssueViewHolder) rowView.getTag();
		}
	    
		final IssueState state = issue.getState();
	    String issueTitle = issue.getTitle();
		
	    holder.titleView.setText(issueTitle);
	    
	    String coverUrl = issue.getCoverUrl();
		if(coverUrl != null) {
			boolean needsLoading = false;
			// Avoid reloading the cover if the view already shows it
			if(!coverUrl.equals(holder.coverView.getTag())) {
				needsLoading = true;
			}
			
			if(needsLoading) {
				// A null result from the cache leaves the placeholder in place of the cover.
				Bitmap coverBitmap = imageCache.getBitmap(coverUrl);
				if(coverBitmap != null) {
					holder.coverView.setImageBitmap(coverBitmap);
				}
				else {
					holder.coverView.setImageBitmap(placeholderBitmap);
				}
			}
			// The URL tag lets a later bind of the same issue, such as after reloadIssues, skip
			// the cache lookup and keep the image shown.
			holder.coverView.setTag(coverUrl);		
		}
		else {
			// display a placeholder instead of the cover
			holder.coverView.setImageBitmap(placeholderBitmap);
			// Clearing the tag makes the next issue with a cover URL load it, even if this view is
			// recycled.
			holder.coverView.setTag(null);
		}
		
		holder.actionButton.setEnabled(true);
		// Available and bought show a download button, paused shows resume, downloaded and upgrade
		// show read, and downloading and importing hide the button in favour of the progress bar.
		switch(state) {							
		case ISSUE_STATE_AVAILABLE:
		case ISSUE_STATE_BOUGHT:
			holder.actionButton.setText(StringIds.downloadLabel);
			holder.actionButton.setBackgroundResource(DrawableIds.downloadButtonBackground);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		case ISSUE_STATE_PAUSED:
			holder.actionButton.setText(StringIds.resumeLabel);
			holder.actionButton.setBackgroundResource(DrawableIds.downloadButtonBackground);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		case ISSUE_STATE_UPGRADE:
		case ISSUE_STATE_DOWNLOADED:
			holder.actionButton.setText(StringIds.readLabel);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(DrawableIds.readButtonBackground);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setEnabled(false);
			break;
		case ISSUE_STATE_DOWNLOADING:
		case ISSUE_STATE_IMPORTING:
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			holder.actionButton.setText("?");
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		}
		
		IssueModel model = ElMorroViewController.getInstance().getIssue();
		if( model != null ) {
			PackageNames.isSameParentPackage(model.getIssueGuid(), issue.getGuid());
		}
		
		// Reset first so a recycled row from a downloading or importing issue does not keep its
		// old text or progress.
		holder.progressBar.setText("");
		holder.progressBar.setProgress(0);
		holder.progressBar.setIndeterminate(false);
		if(issue.getState() == IssueState.ISSUE_STATE_DOWNLOADING) {
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress((int)progress);
			// Whole megabytes by integer division: 5,242,880 downloaded of 20,971,520 gives "5 /
			// 20MB", and 1,572,864 bytes shows as 1.
			holder.progressBar.setText((int)(downloadedBytes / 1048576L) + " / " + totalBytes / 1048576L + "MB");
		}
		if(issue.getState() == IssueState.ISSUE_STATE_IMPORTING) {
			// The check on importTotal avoids dividing by zero before the importer has reported a
			// total.
			if(importTotal != 0) {
				holder.progressBar.setMax((int)importTotal);
				holder.progressBar.setProgress((int)importProgress);
				// Example: 3 of 8 items gives 0.375, shown as the label followed by " 37 %"
				// because the cast truncates.
				float percent = (float)importProgress/(float)importTotal;
				holder.progressBar.setText(importingLabel + " " + (int)(percent*100.0f) + " %");
			}
			else {
				holder.progressBar.setText(importingLabel);
			}
		}
		
		return rowView;
	}
	
	/**
	 * Copies each element into the internal list after clearing it, then notifies so the view
	 * rebinds every row.
	 */
	public final void setIssues(List issues) {
		this.issues.clear();
		Iterator issuesIterator = issues.iterator();
		while(issuesIterator.hasNext()) {
			Issue issue = (Issue)issuesIterator.next();
			this.issues.add(issue);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the values; nothing is redrawn until the views are rebuilt, which
	 * LibraryFragment does by calling reloadIssues.
	 */
	public final void setDownloadProgress(long progress, long downloadedBytes, long totalBytes) {
		this.progress = progress;
		this.downloadedBytes = downloadedBytes;
		this.totalBytes = totalBytes;
	}
	
	public final void setImportProgress(long importProgress, long importTotal) {
		this.importProgress = importProgress;
		this.importTotal = importTotal;
	}

	/**
	 * Does nothing unless both arguments are non-null and the subclass found a cover view;
	 * otherwise it swaps the bitmap and plays the platform fade-in animation.
	 */
	public void setCover(String guid, Bitmap bitmap) {
		if(guid != null && bitmap != null) {
			if(coverView != null) {
				if(coverView != null) {
					coverView.setImageBitmap(bitmap);
					Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					coverView.startAnimation(fadeIn);
				}
			}
		}
	}
}
