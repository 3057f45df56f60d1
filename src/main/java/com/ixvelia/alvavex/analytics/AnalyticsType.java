/*
 * Tracking backend picked in AnalyticsManager.initialize; NONE covers unrecognised type strings.
 */
package com.ixvelia.alvavex.analytics;

enum AnalyticsType
{
	NONE,
	FLURRY,
	LOCALYTICS,
	OMNITURE,
    GOOGLE,
}
