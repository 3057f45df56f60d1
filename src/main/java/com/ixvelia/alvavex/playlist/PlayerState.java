/*
 * Playback states kept in PlaylistDialog.state and changed by its listeners.
 */
package com.ixvelia.alvavex.playlist;

enum PlayerState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
