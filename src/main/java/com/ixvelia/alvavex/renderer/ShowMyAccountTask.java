/*
 * Suited to a delayed or posted call. If no ElMorroViewController exists when it runs, the request
 * is dropped silently, with no retry.
 */
package com.ixvelia.alvavex.renderer;

/**
 * Opens the account screen, but only once ElMorroViewController has been created.
 */
final class ShowMyAccountTask implements Runnable
{

    ShowMyAccountTask(ContentFragment c)
    {
        fragment = c;
    }

    @Override
    public final void run()
    {
        if (ElMorroViewController.isCreated())
        {
            ElMorroViewController instance = ElMorroViewController.getInstance();
            instance.showMyAccount();
        }
    }

    final ContentFragment fragment;
}
