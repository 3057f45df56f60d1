/*
 * Shows the issue's first table-of-contents vertical inside a pop-over and sizes the pop-over
 * window from the issue's TOC dimensions. onCreateView builds a VerticalViewController around an
 * inflated VerticalView and hands that view to inflateWithContent. applyWindowSize receives the
 * current orientation. When both TOC dimensions equal the Sizes layout markers, the base sizing is
 * kept; otherwise each dimension equal to its marker falls back to a computed value, and the other
 * is taken from the issue as it is.
 */
package com.ixvelia.alvavex.renderer.toc;

import android.os.Bundle;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.model.Vertical;
import com.ixvelia.alvavex.renderer.PopOverDialog;
import com.ixvelia.alvavex.renderer.VerticalView;
import com.ixvelia.alvavex.renderer.VerticalViewController;
import com.ixvelia.alvavex.util.Sizes;

/**
 * The dialog that shows the Table Of Contents.
 *
 */
public class TableOfContentsDialog extends PopOverDialog {
	
	/**
	 * This constructor is used by the framework to create this object.
	 */
	public TableOfContentsDialog() {
		
		super(appContext);
	}
	
	private TableOfContentsDialog(Context context) {
		
		super(context);
	}
	
	/**
	 * Creates the dialog.
	 * @param context - the context.
	 * @return - a fully populated dialog, not shown.
	 */
	public static TableOfContentsDialog create(Context context) {
		
		return new TableOfContentsDialog(context);
	}
	
	/**
	 * Creates the vertical view, the content of the pop-over.
	 * @param inflater - a layout inflater.
	 * @param container - the parent view group.
	 * @return what will be displayed.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		Vertical vertical = appInstance.getIssue().getFirstTocVertical();
		VerticalViewController controller = 
			new VerticalViewController(appInstance);
		// Inflated with a null parent, so no layout params from the container are applied here;
		// the view is passed to inflateWithContent below.
		VerticalView verticalView = (VerticalView) inflater.inflate(
				LayoutIds.tableOfContents, null);
		// The vertical is set first, then attached to the inflated view, then shown, so
		// showVertical works on a controller that already has both.
		controller.setVertical(vertical);
		controller.attachVertical(verticalView);
		controller.showVertical();
		
		return inflateWithContent(inflater, container, verticalView);
	}
	
	/**
	 * The overridden version of this method. It needs to handle both the 
	 * toc specific width and height.
	 * @param orientation - the orientation of the layout.
	 */
	@Override
	protected final void applyWindowSize(int orientation) {
		
		IssueModel issue = appInstance.getIssue();
		
		if ((issue.getTocHeight() == Sizes.layoutHeight)
				&& (issue.getTocWidth() == Sizes.layoutWidth)) { // Use defaults
			super.applyWindowSize(orientation);
			
		} else { // Defaults need to be overridden
			int height;
			// Only a marker height falls back: landscape uses the full screen height, and portrait
			// or any other value uses the issue's height. For example, a TOC width of 400 with a
			// marker height in portrait gives a window 400 wide and as tall as the issue.
			if (issue.getTocHeight() == Sizes.layoutHeight) {
				switch (orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:
					height = appInstance.getScreenHeight();
					break;
				case Configuration.ORIENTATION_PORTRAIT:
				default:
					height = appInstance.getIssue().getHeight();
				}
			} else {
				height = issue.getTocHeight();
			}
			int width;
			if (issue.getTocWidth() == Sizes.layoutWidth) {
				// A marker width takes dialogWidth from the pop-over base.
				width = dialogWidth;
			} else {
				width = issue.getTocWidth();
			}
			// Both values are applied in one call, so a custom width never comes with the base
			// height or the other way round.
			getDialog().getWindow().setLayout(width, height);
		}
	}
	
}
