/*
 * Formats milliseconds as h:m:ss, with hours only when they are nonzero and minutes unpadded.
 */
package com.ixvelia.alvavex.playlist;

public final class TimeFormatter {

	public static String formatTime(long time) {
		String timeLabel = "";
		int hours = (int) (time / (3600000));
		int min = (int) ((time % (3600000)) / (60000));
		int sec = (int) (((time % (3600000)) % (60000)) / 1000);

		// 3725000 gives 1:2:05; 65000 gives 1:05.
		if (hours > 0) {
			timeLabel = timeLabel + hours + ":";
		}
		timeLabel += min;
		timeLabel += ":";
		if (sec < 10) {
			timeLabel += "0" + sec;
		} else {
			timeLabel += sec;
		}
		return timeLabel;
	}
}
