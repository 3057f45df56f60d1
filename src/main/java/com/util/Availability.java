/*
 * Declares one check, isAvailable, through which an implementation reports whether it is
 * available.
 */
package com.util;

public interface Availability {
	// returns true if available
	public boolean isAvailable();
}
