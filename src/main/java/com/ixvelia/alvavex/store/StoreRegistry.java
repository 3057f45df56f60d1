/*
 * Holds the single process-wide StoreManager; setManager replaces it, and getManager returns null
 * until one is set.
 */
package com.ixvelia.alvavex.store;

public final class StoreRegistry
{
	private static StoreManager manager = null; 
	
	/**
	 * @param manager the new store manager
	 */
	public static void setManager(final StoreManager manager)
	{
		StoreRegistry.manager = manager;
	}
	
	public static boolean hasManager()
	{
		return (StoreRegistry.manager != null);
	}
	
	public static StoreManager getManager()
	{
		return StoreRegistry.manager;
	}
}
