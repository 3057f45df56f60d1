package com.ixvelia.alvavex.store;

/**
 * Passed to StoreManager setup() and refresh(). onSetupFinished is meant for the end of setup.
 */
public interface StoreCallback
{
    void onSetupFinished();

    void onSuccess(int tag);

    void onFailure(int tag );
}
