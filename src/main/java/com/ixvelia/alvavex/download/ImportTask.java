/*
 * Imports an issue archive on a background thread and reports the result on the main thread.
 * runImport picks the archive by ImportSource: ASSET copies a bundled asset to issue.mib, REVIEW
 * reads a file path or content URI, and DOWNLOAD reads the issue.mib that DownloadTask wrote. Each
 * path runs MibImporter, inserts the issue into the database only when the status is OK, and
 * deletes its XML files. onPostExecute then clears the stored download state, deletes the archive,
 * maps ImportStatus to DownloadStatus for listeners and clears manager.importing.
 */
package com.ixvelia.alvavex.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.service.Issue;

/**
 * Asynchronous task reading, converting and inserting issue data into the database.
 */
final class ImportTask extends AsyncTask {

    /**
     * Set from params[0] in runImport and read again in onPostExecute to tag the listener
     * notification.
     */
    ImportSource source;
    /**
     * Archive to delete after the import. Only the ASSET and DOWNLOAD paths set it, so on the
     * REVIEW path it stays null and no file is deleted.
     */
    File mibFile;
    /**
     * These start as the caller's values and are replaced in onPostExecute by the parsed issue's
     * guid and slug when an issue was parsed.
     */
    String guid;
    String slug;
    final DownloadManager manager;
    ProgressListener listener = null;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on a worker thread. The returned MibResult, or null after an exception, is handed
        // to onPostExecute.
        return runImport(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        MibResult mibResult = (MibResult) result;

        // State is reset before the outcome is examined, so every import, successful or not, ends
        // with the stored state at 0 and the last guid and slug cleared.
        SharedPreferences preferences = manager.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("download_manager_state", 0);
        editor.putString("download_manager_lastGuid", "");
        editor.putString("download_manager_lastSlug", "");
        editor.apply();

        // The archive is no longer read once MibImporter has extracted it, whatever the outcome.
        if (mibFile != null) {
            mibFile.delete();
        }

        // runImport returns null only from its catch blocks, so any thrown exception is reported
        // as ERROR with the caller's guid and slug.
        if (result == null) {
            manager.notifyListeners(source, DownloadStatus.ERROR, guid, slug);
            manager.importing = false;
        } else {
            // Delegate import result to listeners, if any.
            if (mibResult.issue != null) {
                // Listeners receive the guid and slug from issue.xml rather than the ones passed
                // in. On the ASSET path this guid is the default from AppSettings.
                guid = mibResult.issue.getIssueGuid();
                slug = mibResult.issue.getSlug();
            }

            // Any status other than OK and ERROR_MIB_VERSION falls back to ERROR.
            switch (mibResult.status) {
                case OK:
                    manager.notifyListeners(source, DownloadStatus.SUCCESS, guid, slug);
                    break;
                case ERROR_MIB_VERSION:
                    manager.notifyListeners(source, DownloadStatus.ERROR_MIB_VERSION, guid, slug);
                    break;
                case ERROR:
                default:
                    manager.notifyListeners(source, DownloadStatus.ERROR, guid, slug);
                    break;
            }

            manager.importing = false;
        }
    }

    /**
     * Instantiates new ImportTask object.
     *
     * @param manager  Related DownloadManager object.
     * @param listener ProgressListener that should receive progress events.
     */
    public ImportTask(DownloadManager manager, ProgressListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    private MibResult runImport(Object... params) {
        source = (ImportSource) params[0];
        guid = (String) params[1];
        slug = (String) params[2];
        // Set on the worker thread as well, so the flag is on for every source and not only for
        // imports chained from DownloadTask.
        manager.importing = true;

        MibResult mibResult;
        if (source == ImportSource.ASSET) {
            try {
                // For ASSET, params[3] is the asset name rather than an Issue.
                String assetName = (String) params[3];

                String rootDir;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    rootDir = manager.context.getExternalFilesDir(null).toString();
                } else {
                    rootDir = manager.context.getFilesDir().toString();
                }

                File targetFile = new File(rootDir + File.separator + "issue.mib");
                // Removes an earlier issue.mib so only the freshly copied asset is imported.
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                DownloadManager.copyAsset(manager.context, assetName, targetFile.getAbsolutePath());

                mibFile = new File(rootDir + File.separator + "issue.mib");

                MibImporter importer = new MibImporter(manager.context);
                // Passing true makes MibImporter replace the archive's guid with the default issue
                // guid from AppSettings.
                mibResult = importer.importMib(mibFile, listener, true);

                // Save mib issue to storage.
                if (mibResult != null && mibResult.issue != null) {
                    // On ERROR_MIB_VERSION the issue is not stored, but its XML files are still
                    // deleted below.
                    if (mibResult.status == ImportStatus.OK) {
                        // Insert issue into database.
                        mibResult.issue.insert(IssueDatabase.getInstance().getDatabase());
                    }

                    mibResult.issue.deleteXmlFiles();
                }

                return mibResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (source == ImportSource.REVIEW) {
            try {
                String filename = (String) params[3];

                // Parsing lets one string carry a content URI, a file URI or a bare path. A bare
                // path has no scheme and is used as given.
                Uri streamUri = Uri.parse(filename);

                if (streamUri.getScheme() != null) {
                    if (streamUri.getScheme().equalsIgnoreCase("content")) {
                        // A content URI cannot be opened as a File, so its stream is copied to
                        // review.mib in the same storage root that holds issue.mib.
                        filename = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                                ? manager.context.getExternalFilesDir(null) : manager.context.getFilesDir()) + File.separator + "review.mib";
                        // try-with-resources closes both streams even if copyStream throws.
                        try (InputStream input = manager.context.getContentResolver().openInputStream(streamUri);
                             FileOutputStream output = new FileOutputStream(filename)) {
                            // Copy stream content into local file.
                            DownloadManager.copyStream(input, output);

                            output.flush();
                        }
                    } else if (streamUri.getScheme().equals("file")) {
                        // Any other scheme leaves filename unchanged, so the full URI string is
                        // tried as a path.
                        filename = streamUri.getPath();
                    }
                }

                File file = new File(filename);
                MibImporter importer = new MibImporter(manager.context);
                // Passing false keeps the guid from the archive.
                mibResult = importer.importMib(file, listener, false);

                // Save mib issue to storage.
                if (mibResult != null && mibResult.issue != null) {

                    if (mibResult.status == ImportStatus.OK) {
                        // Insert issue into database.
                        mibResult.issue.insert(IssueDatabase.getInstance().getDatabase());
                    }

                    mibResult.issue.deleteXmlFiles();
                }

                return mibResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // Issue info passed on by DownloadTask.
                Issue info = null;
                // params[3] is null when DownloadTask was started without Issue info.
                if (params[3] != null) {
                    info = (Issue) params[3];
                }

                String rootDir;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    rootDir = manager.context.getExternalFilesDir(null).toString();
                } else {
                    rootDir = manager.context.getFilesDir().toString();
                }

                // This is the same path DownloadTask downloaded to, chosen by the same storage
                // check.
                mibFile = new File(rootDir + File.separator + "issue.mib");

                MibImporter importer = new MibImporter(manager.context);
                mibResult = importer.importMib(mibFile, listener, false);

                // Save mib issue to storage.
                if (mibResult != null && mibResult.issue != null) {
                    if (mibResult.status == ImportStatus.OK) {
                        // Server metadata overrides the values parsed from issue.xml; without info
                        // the parsed values are kept.
                        if (info != null) {
                            mibResult.issue.setTitle(info.getTitle());
                            mibResult.issue.setDescription(info.getDescription());
                            mibResult.issue.setSlug(info.getSlug());
                            mibResult.issue.setBaseAssetsUrl(info.getBaseUrl());
                            mibResult.issue.setReleasedAt(info.getReleasedAt());
                        }

                        // Insert issue into database.
                        mibResult.issue.insert(IssueDatabase.getInstance().getDatabase());
                    }

                    mibResult.issue.deleteXmlFiles();
                }

                return mibResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached only after an exception was caught and printed.
        return null;
    }
}
