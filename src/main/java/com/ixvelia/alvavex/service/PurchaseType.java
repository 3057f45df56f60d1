package com.ixvelia.alvavex.service;

/**
 * The two types of purchases the user can do.
 * 
 */
public enum PurchaseType {

	/**
	 * The user purchased a subscription
	 */
	SUBSCRIPTION, 
	/**
	 * The user purchased an issue
	 */
	SINGLE
	
}
