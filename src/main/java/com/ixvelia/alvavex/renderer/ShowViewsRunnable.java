package com.ixvelia.alvavex.renderer;

import android.view.View;

final class ShowViewsRunnable implements Runnable {
    final IssueOpenTask task;

    ShowViewsRunnable(IssueOpenTask parent) {
        task = parent;
    }

    @Override
    public final void run() {
        // The HUD overlay is raised last so it ends above the issue view.
        task.host.issueView.setVisibility(View.VISIBLE);
        task.host.hud.setVisibility(View.VISIBLE);
        task.host.issueView.bringToFront();
        task.host.hud.bringToFront();
    }
}
