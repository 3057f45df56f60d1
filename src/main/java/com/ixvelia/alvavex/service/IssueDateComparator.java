/*
 * Orders Issue objects newest first: each release date is loaded into a Calendar and the natural
 * comparison is negated, so a later release sorts ahead of an earlier one.
 */
package com.ixvelia.alvavex.service;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Compares issue dates, newest first.
 */
final class IssueDateComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        Issue i1 = (Issue)o1;
        Issue i2 = (Issue)o2;
        Calendar d1 = Calendar.getInstance();
        d1.setTime(i1.getReleaseDate());
        Calendar d2 = Calendar.getInstance();
        d2.setTime(i2.getReleaseDate());

        return -1 * d1.compareTo(d2);
    }
}
