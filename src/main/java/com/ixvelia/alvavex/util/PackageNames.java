/*
 * Two names share a parent when everything before their last dot matches: "a.b.C" and "a.b.D" do;
 * a name with no dot never does.
 */
package com.ixvelia.alvavex.util;

public final class PackageNames {
	
	public static boolean isSameParentPackage(String str1, String str2) {
		if (str1.lastIndexOf(".") < 0 || str2.lastIndexOf(".") < 0) {
			return false;
		}
		return (str1.subSequence(0, str1.lastIndexOf(".")).toString().equals(str2.subSequence(0, str2.lastIndexOf(".")).toString()));
	}
}
