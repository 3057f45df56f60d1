/*
 * Routes the app's analytics calls to the single tracking backend chosen at startup. initialize
 * checks its arguments, builds the one shared instance and maps the type string to an
 * AnalyticsType, and getInstance returns null until such a call succeeds. startTracking must run
 * before stopTracking, tagScreen or trackEvent, because it creates the session or tracker objects
 * those methods use. Each public method switches on analyticsType and calls only the matching
 * backend, so a type without a case does nothing.
 */
package com.ixvelia.alvavex.analytics;

import android.app.Activity;

import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.util.Logger;
import com.ixvelia.sessions.TrackingSession;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.util.a_2;

import java.util.Map;

public final class AnalyticsManager
{
	/**
	 * Set only by a successful initialize; a later successful call replaces it, while a failed
	 * call leaves it as it was.
	 */
	private static AnalyticsManager instance = null;

	private String trackingKey;
	private String trackingServer;
	private Activity activity;
	private AnalyticsType analyticsType;
	private TrackingSession localyticsSession;
	private a_2 omnitureTracker;
    private GoogleAnalyticsTracker googleTracker;

	public static AnalyticsManager getInstance()
	{
		return instance;
	}

	/**
	 * Returns false and builds nothing if activity is null, the type or key is null or empty, or
	 * the type is omniture without a server. Type matching ignores case; a valid but unrecognised
	 * type such as "xyz" still returns true, with analyticsType left at NONE.
	 */
	public static boolean initialize(Activity activity, String analyticsType, String trackingKey, String trackingServer)
	{
		if ( activity != null  && analyticsType != null && analyticsType.length() != 0 && trackingKey != null && trackingKey.length() != 0 &&
				!( analyticsType.equalsIgnoreCase( "omniture" ) && ( trackingServer == null || trackingServer.length() == 0 ) ) )
		{
			instance = new AnalyticsManager();
			instance.trackingKey = trackingKey;
			instance.activity = activity;
			instance.trackingServer = trackingServer;

			instance.analyticsType = AnalyticsType.NONE;

			if ( analyticsType.equalsIgnoreCase( "flurry") )
			{
				instance.analyticsType = AnalyticsType.FLURRY;
			}
			else if ( analyticsType.equalsIgnoreCase( "localytics") )
			{
				instance.analyticsType = AnalyticsType.LOCALYTICS;
			}
			else if ( analyticsType.equalsIgnoreCase( "omniture") )
			{
				instance.analyticsType = AnalyticsType.OMNITURE;
			}
            else if ( analyticsType.equalsIgnoreCase( "google") )
            {
                instance.analyticsType = AnalyticsType.GOOGLE;
            }

			return true;
		}

		return false;
	}

	public final void startTracking()
	{
		Logger.log("ANALYTICS", "Starting analytics, type: " + analyticsType + ", key: " + trackingKey + ", trackingserver: " + trackingServer);

		switch ( analyticsType )
		{
			case FLURRY:
				FlurryAgent.onStartSession(activity, trackingKey);
				break;

			case LOCALYTICS:
				localyticsSession = new TrackingSession(activity, trackingKey);
				localyticsSession.open();
				localyticsSession.flush();
				break;

			case OMNITURE:
				// The tracker's fixed fields are set once here, and trackEvent later writes
				// per-event fields on this same object.
				omnitureTracker = new a_2( activity.getApplication() );
				omnitureTracker.O = trackingServer;
				omnitureTracker.w = trackingKey;
				omnitureTracker.y = true;
				omnitureTracker.z = 10000;
				omnitureTracker.Q = true;
				break;

            case GOOGLE:
                googleTracker = GoogleAnalyticsTracker.getInstance();
                googleTracker.startNewSession("UA-00000000-1", ElMorroViewController.getInstance().getActivity());
                break;

			default:
		}
	}

	public final void stopTracking()
	{
		Logger.log("ANALYTICS", "Stop analytics");

		// OMNITURE and NONE reach the empty default, so nothing is ended for them.
		switch ( analyticsType )
		{
		case FLURRY:
			FlurryAgent.onEndSession( this.activity );
			break;

		case LOCALYTICS:
			localyticsSession.flush();
			localyticsSession.close();
			break;

        case GOOGLE:
            googleTracker.b();
            googleTracker.d();
            break;

		default:
		}
	}

	/**
	 * Only LOCALYTICS records screens; every other type ignores the call.
	 */
	public final void tagScreen( String screenName )
	{
		switch ( analyticsType )
		{
			case LOCALYTICS:
				localyticsSession.tagScreen( screenName );
				break;
			default:
		}
	}

	/**
	 * FLURRY and LOCALYTICS forward every event with its properties, while OMNITURE and GOOGLE act
	 * only on the event names tested below and drop the rest.
	 */
	public final void trackEvent( String eventName, Map<String, String> properties )
	{
		switch ( analyticsType )
		{
			case FLURRY:
				FlurryAgent.a( eventName, properties );
				break;

			case LOCALYTICS:
				localyticsSession.tagEvent( eventName, properties );
				break;

			case OMNITURE:
			{
				if ( eventName.equalsIgnoreCase( "Article Viewed" ) )
				{
					String article = properties.get( "article" );

					omnitureTracker.ah = article;
					omnitureTracker.au = properties.get( "issue" );
					omnitureTracker.n();
				}
				else if ( eventName.equalsIgnoreCase( "LINK_INVOKED" ) )
				{
					String link = properties.get("link");
					String linkType = "internal";

					int protocolSplitter = link.indexOf("://");
					if ( protocolSplitter > 0 )
					{
						String protocol = link.substring(0, protocolSplitter );
						if ( protocol.equalsIgnoreCase( "media" ) )
						{
							linkType = "media";
						}
						else if ( protocol.equalsIgnoreCase( "http" ) )
						{
							linkType = "web";
						}
					}

					omnitureTracker.aF = properties.get( "article" );
					omnitureTracker.a( link, linkType, link);
					// aF is cleared right after the call, so the article is not left on the
					// tracker for the next event.
					omnitureTracker.aF = null;
				}
				else if ( eventName.equalsIgnoreCase( "Video Played" ) )
				{
					String videoUrl = properties.get( "video id" );
					omnitureTracker.aF = properties.get( "issue" );
					omnitureTracker.a( videoUrl, "media", videoUrl );
					omnitureTracker.aF = null;
				}
			}
			break;
            case GOOGLE:
            {
                if ( eventName.equalsIgnoreCase( "Article Viewed" ) )
                {
                    // Builds "/issue/article": issue i7 and article a3 give "/i7/a3", and an
                    // absent key is concatenated as the text null.
                    googleTracker.a( "/" + properties.get("issue") + "/" + properties.get("article") );
                }
                else if ( eventName.equalsIgnoreCase( "APPLICATION_EVENT" ) )
                {
                    // eventName keeps the caller's casing here, giving for example
                    // "APPLICATION_EVENT/i7/a3/".
                    googleTracker.a( eventName + "/" + properties.get("issue") + "/" + properties.get("article")+ "/");
                }
                else if( eventName.equalsIgnoreCase( "REVIEWER_EVENT" ) )
                {
                    googleTracker.a( properties.get("event"), properties.get("email") );
                    // There is no separator, so event "open" yields "REVIEWER_EVENTopen".
                    googleTracker.a( eventName + properties.get("event") );
                    googleTracker.b();
                }


            }
            break;

			default:
			break;
		}
	}
}
