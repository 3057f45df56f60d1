package com.ixvelia.alvavex.service;

/**
 * Enum of possible Service results.
 */
public enum ServiceResult {

	/**
	 * Action completed successfully
	 */
	SUCCESS, 
	/**
	 * An error occured
	 */
	ERROR, 
	/**
	 * Action has not yet been completed
	 */
	PENDING, 
	/**
	 * Action was cancelled
	 */
	CANCELLED, 
	/**
	 * The service is busy
	 */
	BUSY }
