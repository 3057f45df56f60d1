/*
 * Orders image-variant file names so that the best fit for the current display comes first. Each
 * name is read as prefix_width_height_dpi.extension. Ranking uses the device's tablet flag, its
 * pixel size and its horizontal dpi, all read again on every compare.
 */
package com.ixvelia.alvavex.sort;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.util.AppUtils;

import java.util.Comparator;

public final class ScreenVariantComparator implements Comparator
{
	@Override
	public final int compare(final Object o1, final Object o2)
	{
		int result;
		
		int index;
		// The text before the first dot is split on underscores, so "bg_1280_800_160.png" gives
		// bg, 1280, 800 and 160. A name without a dot or with fewer than four fields throws.
		String str1 = (String) o1;
		index = str1.indexOf(".");
		str1 = str1.substring(0, index);

		String str2 = (String) o2;
		index = str2.indexOf(".");
		str2 = str2.substring(0, index);
		
		String[] fields1 = str1.split("_");
		String[] fields2 = str2.split("_");
		
		DisplayMetrics dm = ElMorroViewController.getInstance().getContext().getResources().getDisplayMetrics();
		
		int config = ElMorroViewController.getInstance().getContext().getResources().getConfiguration().orientation;

		// In portrait the two display sides are swapped, so width and height always hold the
		// landscape-orientation values.
		int width = 0;
		if (config == Configuration.ORIENTATION_LANDSCAPE)
		{
			width = dm.widthPixels;
		}
		else
		{
			width = dm.heightPixels;
		}
		
		int height = 0;
		if (config == Configuration.ORIENTATION_LANDSCAPE)
		{
			height = dm.heightPixels;
		}
		else
		{
			height = dm.widthPixels;
		}
		
		boolean deviceIsLargeScreen = AppUtils.isTablet(); 
		boolean str1IsLargeScreen = ScreenVariantComparator.isLargeScreen(Integer.valueOf(fields1[1]).intValue(), Integer.valueOf(fields1[2]).intValue(), Integer.valueOf(fields1[3]).intValue());
		boolean str2IsLargeScreen = ScreenVariantComparator.isLargeScreen(Integer.valueOf(fields2[1]).intValue(), Integer.valueOf(fields2[2]).intValue(), Integer.valueOf(fields2[3]).intValue());
		
		// A variant whose large-screen class matches the device sorts first. After that, the
		// smaller difference in width, then height, then dpi wins: with width 1280, a 1280-wide
		// variant beats a 1024-wide one.
		if (str1IsLargeScreen != str2IsLargeScreen)
		{
			if (deviceIsLargeScreen == str1IsLargeScreen)
			{
				result = -1;
			}
			else
			{
				result = 1;
			}
		}
		else if (Math.abs(width - Integer.valueOf(fields1[1]).intValue()) < Math.abs(width - Integer.valueOf(fields2[1]).intValue()))
		{
			result = -1;
		}
		else if (Math.abs(width - Integer.valueOf(fields1[1]).intValue()) > Math.abs(width - Integer.valueOf(fields2[1]).intValue()))
		{
			result = 1;
		}
		else if (Math.abs(height - Integer.valueOf(fields1[2]).intValue()) < Math.abs(height - Integer.valueOf(fields2[2]).intValue()))
		{
			result = -1;
		}
		else if (Math.abs(height - Integer.valueOf(fields1[2]).intValue()) > Math.abs(height - Integer.valueOf(fields2[2]).intValue()))
		{
			result = 1;
		}
		else if (Math.abs((int) dm.xdpi - Integer.valueOf(fields1[3]).intValue()) < Math.abs((int) dm.xdpi - Integer.valueOf(fields2[3]).intValue()))
		{
			result = -1;
		}
		else if (Math.abs((int) dm.xdpi - Integer.valueOf(fields1[3]).intValue()) > Math.abs((int) dm.xdpi - Integer.valueOf(fields2[3]).intValue()))
		{
			result = 1;
		}
		else
		{
			result = 0;
		}
		return result;
	}

	/**
	 * The diagonal in inches is the hypotenuse of width/dpi and height/dpi: 1280x800 at 160 gives
	 * 8 and 5, about 9.4, which exceeds 6.6.
	 */
	private static boolean isLargeScreen(final int width, final int height, final int dpi)
	{
		double x = (double) width / (double) dpi;
	    double y = (double) height / (double) dpi;
	    double screenDiagonal = Math.sqrt(x * x + y * y);
	    
	    return (screenDiagonal > 6.6);
	}
}
