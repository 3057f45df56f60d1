/*
 * Contract for code that places, removes or hides a layout on an ElMorroAbsoluteLayout, with one
 * variant that takes a layout file and an active flag.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;

import java.io.File;

public interface LayoutHandler {
	public void attachLayout(Context context, ElMorroAbsoluteLayout editor);
	public void attachLayoutFile(Context context, ElMorroAbsoluteLayout editor, boolean isActive, File layoutFile);
	public void detachLayout(Context context, ElMorroAbsoluteLayout editor);
	public void hideLayout(Context context, ElMorroAbsoluteLayout editor);
}
