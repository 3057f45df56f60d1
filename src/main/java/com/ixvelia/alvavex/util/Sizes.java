/*
 * Fixed layout size of 722 by 413, held in public mutable static fields.
 */
package com.ixvelia.alvavex.util;

public final class Sizes {
	
	public static int layoutWidth = 0;
	public static int layoutHeight = 0;
	
	static {
		layoutWidth = 722;
		layoutHeight = 413;
	}
}
