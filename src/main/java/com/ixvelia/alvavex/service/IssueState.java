package com.ixvelia.alvavex.service;

/**
 * Possible states of an issue in the app.
 * 
 */
public enum IssueState {
	
	/**
	 * The state of this issue is unset
	 */
	ISSUE_STATE_NONE, 
	/**
	 * This issue is available for purchase
	 */
	ISSUE_STATE_AVAILABLE, 
	/**
	 * This issue has been bought
	 */
	ISSUE_STATE_BOUGHT, 
	/**
	 * The issue is downloading
	 */
	ISSUE_STATE_DOWNLOADING, 
	/**
	 * The downloaded issue is being imported to the app.
	 */
	ISSUE_STATE_IMPORTING, 
	/**
	 * The issue has been downloaded
	 */
	ISSUE_STATE_DOWNLOADED, 
	/**
	 * This issue requires an upgrade
	 */
	ISSUE_STATE_UPGRADE, 
	/**
	 * The download of this issue is paused
	 */
	ISSUE_STATE_PAUSED 
	
}
