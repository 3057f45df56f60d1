/*
 * Downloads an issue archive to issue.mib in app storage on a background thread. Then, on the main
 * thread, it records the outcome in shared preferences, notifies listeners and, on success, chains
 * an ImportTask that reads the same file. The caller passes the URL, the overwrite flag, the guid,
 * the slug and an optional Issue as params, in that order. A failed download is reported as STOP
 * when the manager was stopped, RESUME when no network is active, and ERROR otherwise.
 */
package com.ixvelia.alvavex.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.util.AppUtils;

/**
 * AsyncTask to download data in background and give progress back to download activity.
 */
final class DownloadTask extends AsyncTask {

    String url;
    String guid, slug;
    /**
     * Metadata handed on to ImportTask, which copies the title, description, slug, base URL and
     * release date onto the imported issue; it stays null when params[4] is null.
     */
    Issue issueInfo;
    final DownloadManager manager;
    ProgressListener listener;

    @Override
    protected final Object doInBackground(Object[] params) {
        url = (String) params[0];
        // Unboxing means params[1] must be a non-null Boolean.
        boolean overwrite = (Boolean) params[1];
        guid = (String) params[2];
        slug = (String) params[3];
        if (params[4] != null) {
            issueInfo = (Issue) params[4];
        }

        String rootDir;
        // External app storage is used only when it is mounted, otherwise the internal files dir.
        // ImportTask and MibImporter choose the same way, so all of them agree on where issue.mib
        // lives.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = manager.context.getExternalFilesDir(null).toString();
        } else {
            rootDir = manager.context.getFilesDir().toString();
        }
        File file = new File(rootDir + File.separator + "issue.mib");

        // The Boolean returned here reaches onPostExecute as result.
        return manager.downloadData(url, file.getAbsolutePath(), overwrite, guid, slug);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unregister this task.
        DownloadManager.onTaskFinished(manager);

        // Unboxing requires downloadData to have returned a non-null Boolean.
        Boolean downloaded = (Boolean) result;
        if (downloaded) {
            // Store download state.
            SharedPreferences preferences = manager.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("download_manager_state", 2);
            editor.putString("download_manager_lasturl", "");
            editor.putString("download_manager_lastSlug", "");
            editor.apply();

            // Notify listeners.
            manager.notifyListeners(DownloadStatus.SUCCESS, DownloadOperation.DOWNLOAD, guid, slug, false);

            // Start import task.
            if (!manager.isSuspended()) {
                // Set import flag on DownloadManager.
                manager.importing = true;

                // The importing flag is set before the task starts, so the manager reports an
                // import from the moment it is queued. issueInfo goes in as params[3], which
                // ImportTask reads on its download path.
                ImportTask importTask = new ImportTask(manager, listener);
                // Where supported, the pool executor lets the import run alongside other
                // AsyncTasks instead of queuing behind them on the serial default executor.
                if (AppUtils.isHoneycombMr1OrLater()) {
                    importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ImportSource.DOWNLOAD, guid, slug, issueInfo);
                } else {
                    importTask.execute(ImportSource.DOWNLOAD, guid, slug, issueInfo);
                }
            }
        } else if (manager.isStopped()) {
            // Notify listeners.
            manager.notifyListeners(DownloadStatus.STOP, DownloadOperation.DOWNLOAD, guid, slug, true);
        } else {
            // Reached only when the download failed without a stop, because the stop check comes
            // first. With no active network the saved URL is kept for a later resume; any other
            // failure clears it.
            if (!AppUtils.isNetworkActive(manager.context)) {
                // Make download resumable.
                manager.markResumable();

                // Notify listeners.
                manager.notifyListeners(DownloadStatus.RESUME, DownloadOperation.DOWNLOAD, guid, slug, true);
            } else {
                // Reset state; no resume possible.
                SharedPreferences preferences = manager.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Writes state 0 and clears the stored URL, guid and slug, so nothing is left to
                // resume.
                editor.putInt("download_manager_state", 0);
                editor.putString("download_manager_lasturl", "");
                editor.putString("download_manager_lastGuid", "");
                editor.putString("download_manager_lastSlug", "");
                editor.apply();

                // Notify listeners.
                manager.notifyListeners(DownloadStatus.ERROR, DownloadOperation.DOWNLOAD, guid, slug, true);
            }
        }
    }

    /**
     * Instantiates new DownloadTask object.
     *
     * @param manager  Related DownloadManager object.
     * @param listener ProgressListener that should receive progress events.
     */
    public DownloadTask(DownloadManager manager, ProgressListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }
}
