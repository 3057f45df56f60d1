/*
 * Callbacks for a service result, a change of settings, and closing.
 */
package com.ixvelia.alvavex.service;

/**
 * Listens for the service results and settings changes that the store shows.
 */
public interface SettingsListener {
    void onServiceResult(ServiceResult result);

    void onSettingsChanged();

    void onClosed();
}
