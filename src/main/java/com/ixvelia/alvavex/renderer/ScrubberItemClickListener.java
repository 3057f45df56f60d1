/*
 * Reacts to a tap on a scrubber thumbnail by moving the seek bar to it and, after the configured
 * delay, showing that index in the reader.
 */
package com.ixvelia.alvavex.renderer;

import android.view.View;
import android.widget.AdapterView;

final class ScrubberItemClickListener implements AdapterView.OnItemClickListener {
    final ScrubberView scrubber;

    ScrubberItemClickListener(ScrubberView scrubber) {
        this.scrubber = scrubber;
    }


    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        // getItem returns null for a negative position or one above the item count, so such taps
        // are ignored.
        if (scrubber.adapter.getItem(position) != null) {
            if (scrubber.seekBar != null) {
                scrubber.seekBar.setProgress(position);
            }
            scrubber.postDelayed(new ScrubberSeekRunnable(this, position), scrubber.delay);
        }
    }
}
