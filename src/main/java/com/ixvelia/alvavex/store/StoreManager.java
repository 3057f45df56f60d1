package com.ixvelia.alvavex.store;

import android.app.Activity;

/**
 * Contract for a store backend, whose active instance is held in StoreRegistry. initialize() comes
 * before setup(). purchase() reports only an immediate failure, not the final outcome.
 */
public interface StoreManager
{
	/**
	 * @param activity the activity
	 * @param developerPayload the developer payload
	 * @param iapTrackingCallback the tracking callback for iap events
	 * <p/>
	 * Initializes the store manager
	 */
	public void initialize(
			final Activity activity,
			final String developerPayload,
			final String iapTrackingCallback);

	/**
	 * @param callback a callback that should be called when the setup is done.
	 * @return
	 * 		true if publication list is available for purchase, i.e. developerPayload has been sent to the googleplay. 
	 * 		false if developerPayload is not yet sent to googleplay.
	 */
	public boolean setup( final StoreCallback callback );

	/**
	 * Cleans up in this store manager
	 */
	public void dispose();

	/**
	 * @return true if the store manager is ready to use
	 */
	public boolean isReady();

	public boolean refresh( final StoreCallback callback );

	/**
	 * @param sku a string containing the google play sku
	 * @return true if the purchase didn't fail right away
	 */
	public boolean purchase( final String sku );

	public StoreType getStoreType();

	public boolean isSupported();

	public String getName();
}
