/*
 * Shows a list of files from the view controller's name-to-File mapping and plays them with one
 * MediaPlayer. create() keeps the dialog in a static field so other code can find it. The listener
 * classes in this package read and write its package-private fields (currentIndex, fileNames,
 * files, player, state) and start tracks through playFile(). ProgressRunnable shows progress,
 * posted every 100 ms on the controller's handler until removeCallbacks stops it. The title,
 * position and duration texts are kept in static fields, so a rebuilt view shows the last values.
 */
package com.ixvelia.alvavex.playlist;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistDialog extends DialogFragment {

    /**
     * Set by create() and cleared by releasePlayer(); isActive() reports whether it is set.
     */
    private static PlaylistDialog instance = null;
    /**
     * Created with the dialog and set to null by releasePlayer(). The listeners call it directly
     * without a null check.
     */
    MediaPlayer player = new MediaPlayer();

    private View view;
    /**
     * Index into fileNames of the current track; the list row of that track uses the same index.
     */
    int currentIndex = 0;
    PlaylistAdapter adapter;
    TextView durationView;
    TextView positionView;
    /**
     * Track names in the map's key iteration order. A list row's position indexes this list, and
     * through it the files map.
     */
    ArrayList fileNames;
    HashMap files;
    PlayerState state = PlayerState.Stopped;
    Runnable progressUpdater = new ProgressRunnable(this);
    TimeFormatter timeFormatter;
    /**
     * Static so that ProgressRunnable and SeekBarListener can reach it as PlaylistDialog.seekBar.
     * Each onCreateView replaces it.
     */
    static SeekBar seekBar;
    private ListView listView;
    private ImageButton next;
    private ImageButton previous;
    ToggleButton playToggle;
    private static String currentTitle;
    private TextView titleView;

    /**
     * Static so the values survive onPause and are shown again by the next onCreateView.
     */
    private static String positionText = "0:00";
    private static String durationText = "0:00";

    public static PlaylistDialog create() {
        // Each call replaces the stored instance with a new dialog.
        instance = new PlaylistDialog();
        return instance;
    }

    public static boolean isActive() {
        return instance != null;
    }

    public static PlaylistDialog getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutIds.playlistDialog, container, false);
        listView = (ListView) view.findViewById(ViewIds.playlistList);
        seekBar = (SeekBar) view.findViewById(ViewIds.playlistSeekBar);
        positionView = (TextView) view.findViewById(ViewIds.playlistPosition);
        durationView = (TextView) view.findViewById(ViewIds.playlistDuration);
        titleView = (TextView) view.findViewById(ViewIds.playlistTitle);
        titleView.setText(currentTitle);
        timeFormatter = new TimeFormatter();
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playToggle = (ToggleButton) view.findViewById(ViewIds.playlistPlayToggle);
        playToggle.setOnClickListener(new PlayToggleListener(this));
        next = (ImageButton) view.findViewById(ViewIds.playlistNext);
        next.setOnClickListener(new NextClickListener(this));
        previous = (ImageButton) view.findViewById(ViewIds.playlistPrevious);
        previous.setOnClickListener(new PreviousClickListener(this));
        // This mapping drives the whole list. An empty mapping leaves fileNames, the adapter and
        // the item listener unset.
        files = ElMorroViewController.getInstance().getMapping();

        if (!files.isEmpty()) {
            fileNames = new ArrayList(files.keySet());
            adapter = new PlaylistAdapter(this, ElMorroViewController.getInstance().getActivity(), LayoutIds.playlistItem, fileNames);
            listView.setOnItemClickListener(new ItemClickListener(this));
            listView.setAdapter(adapter);
        } else {
            // With no tracks there is nothing to play, so the controls stay off.
            playToggle.setEnabled(false);
            next.setEnabled(false);
            previous.setEnabled(false);
        }
        durationView.setText(durationText);
        positionView.setText(positionText);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StringIds.playlistDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Playlist");
        // Touching outside the dialog or pressing back closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * reset() runs first so setDataSource is called from the idle state, even when a track is
     * already loaded. prepare() blocks until the file is ready. On IOException the player is left
     * idle, so the state is Stopped and the toggle shows play.
     */
    void playFile(File file) {
        try {
            player.reset();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
            state = PlayerState.Playing;
            playToggle.setChecked(true);
            // Scrolls the list to the track, and the adapter below highlights its row, so the list
            // follows Next, Previous and completion.
            listView.setSelection(currentIndex);
            currentTitle = (String) fileNames.get(currentIndex);
            titleView.setText(currentTitle);
            scheduleProgressUpdate();
            adapter.setSelectedIndex(currentIndex);
            // Set again on every play, so the end of any track advances through
            // CompletionListener.
            player.setOnCompletionListener(new CompletionListener(this));
        } catch (IOException e) {
            state = PlayerState.Stopped;
            playToggle.setChecked(false);
        }
    }

    public void scheduleProgressUpdate() {
        // Posts once, but ProgressRunnable reposts itself on each run, so this starts a 100 ms
        // loop that lasts until removeCallbacks is called.
        ElMorroViewController.getInstance().handler.postDelayed(progressUpdater, 100);
    }

    public void releasePlayer() {
        // Updates are removed before the player is set to null, because ProgressRunnable calls the
        // player on every run.
        ElMorroViewController.getInstance().handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        instance = null;
    }

    @Override
    public void onPause() {
        // Saved so the texts shown at pause come back when the view is rebuilt.
        durationText = (String) durationView.getText();
        positionText = (String) positionView.getText();
        super.onPause();
    }
}
