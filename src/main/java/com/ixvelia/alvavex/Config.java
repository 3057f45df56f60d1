/*
 * Each field holds an integer resource id, not the setting itself, so a caller must resolve it
 * through Resources.getInteger. readTimeout names the same resource as
 * IntegerResources.readTimeout.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Integer settings: delays in ms, the read timeout in ms and the review upload port.
 */
public final class Config
{
    public static final int SCRUBBER_ANIMATION_DURATION = R.integer.scrubber_animation_duration;
    public static final int SCRUBBER_SEEK_TASK_DELAY = R.integer.scrubber_seek_task_delay;
    public static final int SCRUBBER_SPACING = R.integer.scrubber_spacing;
    public static final int drawerCloseDelay = R.integer.drawer_close_delay;
    public static final int port = R.integer.upload_port;
    public static final int readTimeout = R.integer.read_timeout;
}
