package com.ixvelia.alvavex.renderer;

final class ShowViewsRunnable implements Runnable {
    final IssueOpenTask task;

    ShowViewsRunnable(IssueOpenTask parent) {
        task = parent;
    }

    @Override
    public final void run() {
        // 0 is View.VISIBLE. The HUD overlay is raised last so it ends above the issue view.
        task.host.issueView.setVisibility(0);
        task.host.hud.setVisibility(0);
        task.host.issueView.bringToFront();
        task.host.hud.bringToFront();
    }
}
