/*
 * Mirrors the scrubber's selected thumbnail in its seek bar and position label; clearing the
 * selection changes nothing.
 */
package com.ixvelia.alvavex.renderer;

import android.view.View;
import android.widget.AdapterView;

final class ScrubberItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ScrubberView scrubber;

    ScrubberItemSelectedListener(ScrubberView scrubber) {
        this.scrubber = scrubber;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        scrubber.seekBar.setProgress(position);
        // The label is one-based over max + 1 items, so position 0 with max 9 reads 1/10. seekBar
        // and positionLabel must already be set.
        scrubber.positionLabel.setText(
                position + 1 + "/" + (scrubber.seekBar.getMax() + 1));
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
