package com.ixvelia.alvavex.renderer;

import android.widget.SeekBar;

/**
 * {@link SeekBar.OnSeekBarChangeListener} to forward the {@link SeekBar seekbar} progress set by the user to the {@link ElMorroViewController#scrubber PageScrubber}.
 */
final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Host.
     */
    final ElMorroViewController host;

    PageSeekBarListener(final ElMorroViewController host) {
        this.host = host;
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Unused.
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Unused.
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic setProgress calls also land here with fromUser false; only the user's own
        // drags reach the scrubber, so moving the bar in code never scrubs.
        if (fromUser) {
            this.host.scrubber.selectPage(progress);
        }
    }
}
