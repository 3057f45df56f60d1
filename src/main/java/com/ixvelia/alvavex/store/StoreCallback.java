package com.ixvelia.alvavex.store;

/**
 * Passed to StoreManager setup() and refresh(). onSetupComplete is meant for the end of setup.
 */
public interface StoreCallback
{
    void onSetupComplete();

    void onPurchaseResult(int tag);

    void onError(int tag );
}
