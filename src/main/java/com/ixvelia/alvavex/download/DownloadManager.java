/*
 * Runs one app-wide coordinator for issue downloads and for asset and review imports. An issue
 * download saves state 1 with its URL, GUID and slug to shared preferences, then runs on a
 * DownloadTask, which fills a ".tmp" file in byte-range batches through downloadData. Saved state
 * 1 or 2 lets resumeDownload restart a download or rerun the import of a downloaded issue after
 * the manager is recreated or the network returns. The downloading and importing flags block a
 * second job, and the stopped flag, read inside the read loop, ends a transfer early. Progress
 * goes to a DownloadHandler as DownloadEvent messages, and status changes go to every registered
 * DownloadListener.
 */
package com.ixvelia.alvavex.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ixvelia.alvavex.BoolResourceIds;
import com.ixvelia.alvavex.StringResourceIds;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Also acts as the ProgressListener: onProgress turns import progress into events. The instance is
 * handed to each DownloadTask and ImportTask it starts.
 */
public final class DownloadManager implements ProgressListener {
    /**
     * The single shared manager; it stays null until init runs, so getInstance returns null before
     * then.
     */
    private static DownloadManager instance;
    /**
     * Package-visible context used for preferences, resources, assets and storage directories.
     */
    final Context context;
    /**
     * Set by stop. appendBatch reads it through the static instance after every buffer, and
     * clearPartialFiles and resumeIfNeeded clear it.
     */
    private boolean stopped;
    /**
     * True when a saved job could not start for lack of network, or after stop or markResumable.
     * Both resumeIfNeeded and isResumable require it.
     */
    private boolean resumePending;
    boolean downloading;
    /**
     * Together with downloading, this makes isBusy true and makes resumeDownload skip the saved
     * job.
     */
    boolean importing;
    private boolean suspended;
    private Handler handler;
    /**
     * Because this is a HashSet, adding an already registered listener changes nothing and returns
     * false. Notification order is unspecified.
     */
    Set<DownloadListener> listeners = new HashSet<DownloadListener>();

    /**
     * The flags are set before resumeDownload runs because it checks them. Resuming here lets a
     * job saved before the process ended continue once the manager exists.
     */
    private DownloadManager(Context context) {
        this.context = context;
        this.stopped = false;
        this.downloading = false;
        this.importing = false;
        this.suspended = false;
        this.handler = new DownloadHandler(this);
        this.resumeDownload();
    }

    /**
     * Only the first call creates the manager and keeps its context; later calls just clear the
     * suspended flag.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }

        instance.suspended = false;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns the GUID saved by downloadIssue, or null if no download was ever recorded.
     */
    public final String getLastGuid() {
        return this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).getString("download_manager_lastGuid", null);
    }

    /**
     * State 0 does nothing. State 1 restarts the saved URL with resume=true, but only if the URL
     * is non-empty and the network is up; otherwise it marks the job pending. State 2 reruns the
     * import of the downloaded issue; its Issue is null when AppSettings is not initialized.
     */
    private void resumeDownload() {
        // This is cleared first so that downloadIssue below sees isResumable as false and starts a
        // task, instead of calling resumeIfNeeded again.
        this.resumePending = false;
        if (!this.downloading && !this.importing) {
            SharedPreferences prefs = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
            int state;
            if ((state = prefs.getInt("download_manager_state", 0)) != 0) {
                String value;
                Issue issue;
                ImportTask importTask;
                switch (state) {
                    case 1:
                        value = prefs.getString("download_manager_lasturl", "");
                        if (value.length() > 0) {
                            if (AppUtils.isNetworkActive(this.context)) {
                                this.downloadIssue(value, true, prefs.getString("download_manager_lastGuid", ""), prefs.getString("download_manager_lastSlug", ""));
                            } else {
                                this.resumePending = true;
                            }
                        }
                        break;
                    case 2:
                        value = prefs.getString("download_manager_lastGuid", "");
                        String slug = prefs.getString("download_manager_lastSlug", "");
                        issue = null;
                        if (AppSettings.isInitialized()) {
                            issue = AppSettings.getInstance().getIssue(value);
                        }

                        importTask = new ImportTask(this, this);
                        // From Honeycomb MR1 on, tasks run on the parallel thread pool; older
                        // systems use plain execute.
                        if (AppUtils.isHoneycombMr1OrLater()) {
                            importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{ImportSource.DOWNLOAD, value, slug, issue});
                        } else {
                            importTask.execute(new Object[]{ImportSource.DOWNLOAD, value, slug, issue});
                        }
                }
            }
        }

    }

    /**
     * Acts only when a resume is pending and no download runs. With saved state 0 it does nothing
     * and leaves the pending flag set.
     */
    public final void resumeIfNeeded() {
        if (this.resumePending && !this.downloading) {
            SharedPreferences prefs = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
            int state = prefs.getInt("download_manager_state", 0);
            // Both flags are reset so that the busy check in resumeDownload passes.
            this.downloading = false;
            this.importing = false;
            // Case 1 with an active network falls through into case 2. Either way stopped is
            // cleared and resumeDownload dispatches on the saved state again.
            switch (state) {
                case 1:
                    if (!AppUtils.isNetworkActive(this.context)) {
                        this.resumePending = true;
                        return;
                    }
                case 2:
                    this.stopped = false;
                    this.resumeDownload();
            }
        }

    }

    /**
     * The task arguments are (source, guid, slug, path), while resumeDownload passes an Issue in
     * the last slot. Only ASSET and REVIEW start the created task.
     */
    private void startTask(ImportSource source, String guid, String slug, String path) {
        ImportTask importTask = new ImportTask(this, this);
        switch(source) {
            case ASSET:
                if (AppUtils.isHoneycombMr1OrLater()) {
                    importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{ImportSource.ASSET, guid, slug, path});
                    break;
                }

                importTask.execute(new Object[]{ImportSource.ASSET, guid, slug, path});
                break;
            case REVIEW:
                if (AppUtils.isHoneycombMr1OrLater()) {
                    importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{ImportSource.REVIEW, guid, slug, path});
                    break;
                }

                importTask.execute(new Object[]{ImportSource.REVIEW, guid, slug, path});
        }

    }

    /**
     * This neither touches the busy flags nor saves state, so it is not blocked by isBusy and is
     * not resumed after a restart.
     */
    public final void downloadAsset(String guid, String slug, String path) {
        this.startTask(ImportSource.ASSET, guid, slug, path);
    }

    public final void downloadReview(String guid, String slug, String path) {
        this.startTask(ImportSource.REVIEW, guid, slug, path);
    }

    /**
     * Returns true only when a new DownloadTask starts. If a resumable job is saved, it resumes
     * that job instead, possibly with a different URL, and returns false. It also returns false
     * while busy.
     */
    public final boolean downloadIssue(String url, boolean resume, String guid, String slug) {
        Logger.debug("DownloadManager", "Download MIB, GUID: " + guid);
        Issue issue = null;
        if (AppSettings.isInitialized()) {
            issue = AppSettings.getInstance().getIssue(guid);
        }

        if (this.isResumable()) {
            this.resumeIfNeeded();
            return false;
        } else if (!this.isBusy()) {
            // Set before the task starts, so an immediate second call is rejected.
            this.downloading = true;
            SharedPreferences.Editor editor = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).edit();
            // State 1 and the job's details are saved before the task runs, so resumeDownload can
            // restart it with resume=true after the process dies.
            editor.putInt("download_manager_state", 1);
            editor.putString("download_manager_lasturl", url);
            editor.putString("download_manager_lastGuid", guid);
            editor.putString("download_manager_lastSlug", slug);
            editor.apply();
            DownloadTask downloadTask = new DownloadTask(this, this);
            if (AppUtils.isHoneycombMr1OrLater()) {
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{url, resume, guid, slug, issue});
            } else {
                // The task receives (url, resume, guid, slug, issue); issue may be null.
                downloadTask.execute(new Object[]{url, Boolean.valueOf(resume), guid, slug, issue});
            }
            return true;
        } else {
            return false;
        }
    }

    public final boolean isBusy() {
        return this.downloading || this.importing;
    }

    public final boolean isDownloading() {
        return this.downloading;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    /**
     * appendBatch sees the flag after its next buffer and returns -1. Setting resumePending lets a
     * later downloadIssue or resumeIfNeeded continue from the saved ".tmp" file.
     */
    public final void stop() {
        this.stopped = true;
        this.resumePending = true;
    }

    public final boolean isImporting() {
        return this.importing;
    }

    /**
     * For example, after stop with state 1 saved this returns true. After clearPartialFiles it
     * returns false whatever the preferences hold.
     */
    public final boolean isResumable() {
        SharedPreferences prefs = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
        return this.resumePending && prefs.getInt("download_manager_state", 0) != 0;
    }

    public final void markResumable() {
        this.resumePending = true;
    }

    public final void suspend() {
        this.suspended = true;
    }

    public final boolean isSuspended() {
        return this.suspended;
    }

    public final boolean addListener(DownloadListener listener) {
        return this.listeners.add(listener);
    }

    public final boolean removeListener(DownloadListener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * Clears only the downloading flag; the importing flag and the saved state are left as they
     * are.
     */
    static void onTaskFinished(DownloadManager manager) {
        manager.downloading = false;
    }

    /**
     * Download results. The flag is false on success and true otherwise.
     */
    final void notifyListeners(DownloadStatus status, DownloadOperation operation, String guid, String slug, boolean interrupt) {
        notifyListeners(status, operation, guid, slug, interrupt, ImportSource.DOWNLOAD);
    }

    /**
     * Import results. The flag is set for imports of downloaded issues, whose hosts ask before
     * opening the issue or report a failure.
     */
    final void notifyListeners(ImportSource source, DownloadStatus status, String guid, String slug) {
        notifyListeners(status, DownloadOperation.IMPORT, guid, slug, source == ImportSource.DOWNLOAD, source);
    }

    /**
     * Listeners must not add or remove listeners inside onStatusChanged, because the set is
     * iterated directly and its iterator is fail-fast.
     */
    private void notifyListeners(DownloadStatus status, DownloadOperation operation, String guid, String slug, boolean interrupt, ImportSource source) {
        Iterator<DownloadListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            iterator.next().onStatusChanged(status, operation, guid, slug, interrupt, source);
        }

    }

    private void postProgress(DownloadOperation operation, String guid, String slug, long totalBytes, long downloadedBytes, long percent) {
        // The DownloadEvent constructor takes percent before the byte counts. The two trailing
        // zeros are the import current/total that onProgress fills in instead.
        Message message = this.handler.obtainMessage(0, new DownloadEvent(this, operation, guid, slug, percent, totalBytes, downloadedBytes, 0L, 0L));
        this.handler.sendMessage(message);
    }

    /**
     * Overwrites targetPath with the named asset. Returns true after a full copy, and false with a
     * stack trace on any exception, such as a missing asset or an unwritable path.
     */
    static boolean copyAsset(Context context, String assetName, String targetPath) {
        AssetManager assets = context.getAssets();

        try {
            InputStream input = assets.open(assetName);
            OutputStream output = new FileOutputStream(targetPath);
            Logger.info("ELMORRO", "Copy: " + assetName + ", " + targetPath);
            copyStream(input, output);
            input.close();
            output.flush();
            output.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; the caller closes both streams.
     */
    static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];

        int read;
        while((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }

    }

    /**
     * Looks in the external files directory when storage is mounted, otherwise in internal
     * storage, and deletes only the one fixed file name. Resetting both flags makes the next
     * downloadIssue start fresh instead of resuming.
     */
    public final void clearPartialFiles() {
        String storageState = Environment.getExternalStorageState();
        File directory;
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            directory = this.context.getExternalFilesDir(null);
        } else {
            directory = this.context.getFilesDir();
        }

        File partialFile;
        if ((partialFile = new File(directory + File.separator + "issue.mib.tmp")).exists()) {
            partialFile.delete();
        }

        this.resumePending = false;
        this.stopped = false;
    }

    /**
     * Returns true only after every byte up to the reported total is in the ".tmp" file and the
     * file is renamed to path. Each failure path returns false and keeps the ".tmp" file for a
     * later resume.
     */
    public final boolean downloadData(String url, final String path, final boolean resume, final String guid, final String slug) {
        FileOutputStream output = null;

        try {
            Logger.info("ELMORRO", "downloading data: " + url);
            this.postProgress(DownloadOperation.DOWNLOAD, guid, slug, 0L, 0L, 0L);
            this.onProgress(0, 0);
            File tempFile = new File(path + ".tmp");
            long offset = 0L;
            // Resuming continues at the existing temp length, and the stream below opens in append
            // mode. Without resume, offset stays 0 and the file is truncated.
            if (resume && tempFile.exists()) {
                offset = tempFile.length();
            }

            URL sourceUrl = new URL(url);
            URL locationUrl = sourceUrl;
            // On large-screen devices the 302 target is resolved first and used for every range
            // request.
            if (this.context.getResources().getBoolean(BoolResourceIds.LARGE_SCREEN)) {
                locationUrl = resolveRedirect(sourceUrl);
            }

            long totalSize;
            // Asks for bytes 0 to 10,000,000 only to learn the total from Content-Range. A value
            // of 0 or less means no 206 reply or an unparseable header.
            if ((totalSize = probeRange(locationUrl, 10000000L)) <= 0L) {
                return false;
            }

            long batchSize;
            // This yields the batch size. Example: total 25,000,000 and batch 10,000,000 give
            // batches ending at offsets 10,000,001, then 20,000,002, then 25,000,000.
            if ((batchSize = findMaxRange(locationUrl, 10000000L)) <= 0L) {
                return false;
            }

            output = new FileOutputStream(tempFile.getAbsolutePath(), resume);
            Logger.debug("Download Manager", "Start append batch, locationUrl: " + locationUrl);
            // Counts consecutive failed batches and is reset to 5 after each batch that succeeds.
            int retriesLeft = 5;

            // The loop ends on -1 (stopped, or appendBatch ran out of its own retries), on
            // reaching the total, or after 5 failures in a row.
            while (offset != -1L && offset < totalSize && retriesLeft != 0) {
                try {
                    Logger.debug("Download Manager", "append batch, numOfRetry = " + retriesLeft);
                    offset = this.appendBatch(locationUrl, output, offset, batchSize, totalSize, guid, slug);
                    retriesLeft = 5;
                } catch (IOException batchError) {
                    // The resolved location may have expired; ask for a fresh one
                    Logger.debug("Download Manager", "append batch, locationUrl expired!");

                    try {
                        // This replaces the location with sourceUrl's redirect target, even on
                        // devices that began with sourceUrl itself.
                        locationUrl = resolveRedirect(sourceUrl);
                    } catch (IOException redirectError) {
                        redirectError.printStackTrace();
                        return false;
                    }

                    Logger.debug("Download Manager", "Start append batch, New URL! : " + locationUrl);
                    --retriesLeft;
                }
            }

            // Stopped, out of retries, or 5 failed batches in a row before the last byte.
            if (offset == -1L || offset < totalSize) {
                return false;
            }

            // The rename happens only once offset has reached totalSize.
            tempFile.renameTo(new File(path));
            Logger.info("ELMORRO", "downloading finished");
            return true;
        } catch (SocketTimeoutException e) {
            Logger.info("ELMORRO", "exception in downloadData");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Logger.info("ELMORRO", "exception in downloadData");
            e.printStackTrace();
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException closeError) {
                }
            }

        }
    }

    /**
     * Sends Basic authorization built from string resources and the app user agent, without
     * following redirects, using 5-second timeouts. Returns the Location of a 302 reply; any other
     * code or an empty Location gives null. This requires AppSettings to be initialized.
     */
    private URL resolveRedirect(URL url) throws IOException {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection)url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            Resources resources;
            String credentials = (resources = this.context.getResources()).getString(StringResourceIds.AUTH_USERNAME) + ":" + resources.getString(StringResourceIds.AUTH_PASSWORD);
            // credentials.getBytes uses the platform default charset before Apache Commons Codec
            // Base64 encoding.
            connection.setRequestProperty("Authorization", "Basic " + new String(org.apache.commons.codec.binary.Base64.encodeBase64(credentials.getBytes())));
            connection.setRequestProperty("User-Agent", AppSettings.getInstance().getUserAgent());

            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
                return null;
            } else {
                String location;
                if ((location = connection.getHeaderField("location")) != null && location.length() != 0) {
                    connection.disconnect();
                    url = new URL(location);
                    return url;
                } else {
                    return null;
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }
    }

    // Downloads one byte range and appends it to the output; returns the new offset, or -1 when stopped or out of retries
    private long appendBatch(URL url, FileOutputStream output, long offset, long batchSize, long totalSize, String guid, String slug) throws IOException {
        BufferedInputStream input = null;
        HttpURLConnection connection = null;
        int retriesLeft = 5;

        while(retriesLeft > 0) {
            try {
                int read;
                int percent = 0;
                long startTime = System.currentTimeMillis();
                connection = (HttpURLConnection)url.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setDoOutput(false);
                connection.setAllowUserInteraction(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDefaultUseCaches(false);

                // HTTP ranges include their end byte, so each full batch returns batchSize+1
                // bytes. The last batch asks up to totalSize, one past the last byte index.
                if (offset + batchSize < totalSize) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + batchSize));
                } else {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-" + totalSize);
                }

                connection.connect();
                // A 409,600-byte buffer is used both for the stream and for each read.
                input = new BufferedInputStream(connection.getInputStream(), 409600);
                Logger.info("ELMORRO", "Download partial connect time=" + (System.currentTimeMillis() - startTime));
                byte[] buffer = new byte[409600];

                while((read = input.read(buffer)) != -1) {
                    retriesLeft = 5;
                    // Offset advances as bytes are written, so a retry after a mid-stream failure
                    // requests only the remaining bytes.
                    offset += (long)read;
                    output.write(buffer, 0, read);
                    // Progress is posted only when the whole percent changes. Example: 5,000,000
                    // of 25,000,000 bytes posts 20. Percent restarts at 0 on each attempt, so the
                    // first read of each attempt always posts.
                    if (percent != (int)((double)offset / (double)totalSize * 100.0D)) {
                        percent = (int)((double)offset / (double)totalSize * 100.0D);
                        Logger.info("ELMORRO", "Progress = " + percent);
                        this.postProgress(DownloadOperation.DOWNLOAD, guid, slug, totalSize, offset, (long)percent);
                    }

                    if (instance.stopped) {
                        Logger.info("ELMORRO", "Download stopped");
                        offset = -1L;
                        break;
                    }

                    retriesLeft = 5;
                }

                // A stream that ends early still returns the offset reached; the caller then
                // requests the rest from there.
                return offset;
            } catch (ConnectException e) {
                Logger.info("ELMORRO", "Connect exception, retires left=" + retriesLeft);
                --retriesLeft;

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interrupted) {
                }
            } catch (SocketException e) {
                Logger.info("ELMORRO", "Socket exception, retries left=" + retriesLeft);
                --retriesLeft;
            } catch (SocketTimeoutException e) {
                Logger.info("ELMORRO", "Socket timeout exception, retries left=" + retriesLeft);
                --retriesLeft;
            } catch (EOFException e) {
                e.printStackTrace();
                --retriesLeft;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException closeError) {
                    }

                    input = null;
                }

            }
        }

        // Five consecutive failed attempts give -1, which ends the caller's loop and makes
        // downloadData return false.
        return -1L;
    }

    // Halves the requested range until the server accepts it
    private static long findMaxRange(URL url, long rangeSize) {
        if (10000000L == -1L) {
            return -1L;
        } else {
            // Example from 10,000,000: it tries 10,000,000, 5,000,000, 2,500,000, 1,250,000,
            // 625,000, 312,500 and 156,250, then stops at 78,125, which is not above 100,000.
            for(long size = rangeSize; size > 100000L; size /= 2L) {
                if (probeRange(url, size) > 0L) {
                    return size;
                }
            }

            return -1L;
        }
    }

    // Requests a partial range and returns the total length reported by the server, or -1
    private static long probeRange(URL url, long rangeEnd) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Range", "bytes=0-" + rangeEnd);
            connection.setInstanceFollowRedirects(true);
            connection.setDoOutput(false);
            connection.setAllowUserInteraction(true);
            connection.connect();
            // Only a 206 reply counts; a 200 with the full body gives -1. For "bytes
            // 0-9999999/25000000" the result is 25,000,000.
            return connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL ? -1L : parseContentRange(connection.getHeaderField("Content-Range"));
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }

        return -1L;
    }

    /**
     * Returns 0 when the header is null, has no single slash, or has a non-numeric total such as
     * "*". probeRange callers treat 0 or less as failure.
     */
    private static long parseContentRange(String contentRange) {
        long totalLength = 0L;
        if (contentRange != null) {
            String[] parts;
            try {
                if ((parts = contentRange.split("/")).length == 2) {
                    totalLength = Long.parseLong(parts[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return totalLength;
    }

    @Override
    public final void onProgress(int current, int total) {
        Message message = this.handler.obtainMessage(0, new DownloadEvent(this, DownloadOperation.IMPORT, null, null, 0L, 0L, 0L, current, total));
        this.handler.sendMessage(message);
    }
}
