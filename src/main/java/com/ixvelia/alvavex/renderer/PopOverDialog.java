package com.ixvelia.alvavex.renderer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvelia.alvavex.DimenIds;
import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.ViewIds;

/**
 * Base for dialogs whose content goes into the shared pop-over layout, sized to dialogWidth.
 */
public abstract class PopOverDialog extends DialogFragment
{
	/**
	 * Taken again by each dialog constructed, so a reader created later (the next start of the
	 * activity) is the one every dialog uses.
	 */
	public static ElMorroViewController appInstance = ElMorroViewController.getInstance(); // The ElMorroViewController this dialog will use.
	/**
	 * Static, so every dialog sees the context of the most recently constructed one.
	 */
	protected static Context appContext;

	protected boolean lowDensity;
	protected int dialogWidth;
	
	/**
	 * Resize dialog window sizes.
	 *
	 * @param orientation 	Target orientation
	 */
	protected void applyWindowSize(int orientation)
	{
		// no action on high density (240 and 320 dpi) devices
		if (!lowDensity)
		{
			// Skipped until the dialog window exists. Landscape uses the screen height; other
			// orientations use the issue height and do nothing without an issue.
			Dialog dialog = getDialog();
			if (dialog != null && dialog.getWindow() != null)
			{
				switch (orientation)
				{
					case	Configuration.ORIENTATION_LANDSCAPE:
						dialog.getWindow().setLayout(dialogWidth, ElMorroViewController.getInstance().getScreenHeight());
						break;
		
					case	Configuration.ORIENTATION_PORTRAIT:
					default:
						if (ElMorroViewController.getInstance().getIssue() != null)
							dialog.getWindow().setLayout(dialogWidth, ElMorroViewController.getInstance().getIssue().getHeight());
						break;
				}
			}
		}
	}
	
	/**
	 * With a non-null container, inflate attaches the layout and returns the container, so the
	 * content area is searched within that container.
	 */
	protected static View inflateWithContent(LayoutInflater inflater, ViewGroup container, View content)
	{
		View dialogView = inflater.inflate(LayoutIds.popoverDialog, container);
		
		RelativeLayout contentLayout = (RelativeLayout)dialogView.findViewById(ViewIds.popoverContent);
		contentLayout.addView(content);
		
		return dialogView;
	}
	
	public PopOverDialog(Context context)
	{
		appContext = context;
		appInstance = ElMorroViewController.getInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int styleId = 0;
		
		// Kindle Fire gets its own style
		if (Build.MODEL.equalsIgnoreCase("Kindle Fire"))
			styleId = StringIds.kindleFireStyle;

		// styleId stays 0 on other models.
		setStyle(STYLE_NORMAL, styleId);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// logic for dialog sizing
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// lowDensity is true exactly for high and extra-high density, so applyWindowSize resizes
		// only on other densities.
		switch (metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_HIGH:
			case DisplayMetrics.DENSITY_XHIGH:
				lowDensity = true;
				break;
	
			default:
				lowDensity = false;
				break;
		}

		Resources resources = getResources();
		dialogWidth = (int)resources.getDimension(DimenIds.popoverWidth);

		// Keep the dialog narrower than the screen.
		int screenWidth = ElMorroViewController.getInstance().getScreenWidth();
		if ( dialogWidth > screenWidth )
			dialogWidth = (int)(screenWidth * 0.9f);
		
		applyWindowSize(resources.getConfiguration().orientation);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Resize for the new orientation
		applyWindowSize(newConfig.orientation);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// The dialog is gone with its view, so subclasses free what it held
		release();
	}
	
	/**
	 * Frees the resources the dialog's view held. Nothing to free here; subclasses override it.
	 */
	public void release()
	{
	}
}
