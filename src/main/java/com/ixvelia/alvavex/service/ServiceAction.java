package com.ixvelia.alvavex.service;

/**
 * Requests that the service task can perform.
 */
public enum ServiceAction {

	/**
	 * Passed as params[0] to ServiceRequestTask, which switches on it twice.
	 */
	INITIALIZE,
	APPCONFIG, 
	ENTITLEMENTS,
	ISSUES,
	RESTORE_DEVICE, 
	NOTIFY_DOWNLOAD_COMPLETE, 
	LOGIN

}
