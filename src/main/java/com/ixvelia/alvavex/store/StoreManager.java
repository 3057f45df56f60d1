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
	 * @param activity the activity that starts the purchase
	 * @param sku a string containing the google play sku
	 * @param developerPayload the issue slug, read back from the order when it is purchased
	 * @return true if the purchase didn't fail right away
	 */
	public boolean purchase( final Activity activity, final String sku, final String developerPayload );
	/**
	 * @param sku a string containing the google play sku
	 * @return true if the store reports the sku as purchased
	 */
	public boolean isPurchased( final String sku );
	/**
	 * Registers a callback for the store's results; the callbacks passed to setup() and refresh()
	 * hear them too.
	 */
	public void addListener( final StoreCallback callback );
	public void removeListener( final StoreCallback callback );

	public StoreType getStoreType();

	public boolean isSupported();

	public String getName();
}
