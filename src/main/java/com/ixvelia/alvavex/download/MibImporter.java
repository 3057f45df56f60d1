/*
 * Turns an issue archive into a stored issue directory and an IssueModel. importMib extracts the
 * archive into MIBs/temp, parses issue.xml there and checks the mib version against a supported
 * range. It then loads the verticals and renames the temp directory to MIBs/.<guid>. The
 * constructor fixes the storage root and creates temp if it is missing; a successful import moves
 * temp away, and the next constructor call recreates it.
 */
package com.ixvelia.alvavex.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.AppUtils;

/**
 * Importer for MAG+ issue (mib) archives.
 */
public final class MibImporter {

    private Context context;
    private File tempDir;
    /**
     * Parent of the temp directory and of every imported issue directory, and the boundary that
     * isInsideMibDir enforces.
     */
    private String mibDirPath;

    /**
     * Constructs a MIB importer for the specified context.
     *
     * @param context Application context.
     */
    public MibImporter(Context context) {
        this.context = context;
        String rootDir;
        // Uses the same storage choice as DownloadTask and ImportTask.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = this.context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            rootDir = this.context.getFilesDir().getAbsolutePath();
        }
        mibDirPath = rootDir + File.separator + "MIBs";

        // Create temp directory.
        tempDir = new File(mibDirPath + File.separator + "temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
    }

    /**
     * Imports a specified mib file and returns it as an Issue.
     *
     * @param file           File to import.
     * @param progressUpdate Interface compatible object to get progress update.
     * @param isEllejournal  If true, the issue guid is replaced by the one stored in the settings.
     * @return MibResult object which encapsulates status and resulting object.
     */
    public final MibResult importMib(File file, ProgressListener progressUpdate, boolean isEllejournal) {
        MibResult result = new MibResult();

        // An archive that cannot be unzipped ends here as ERROR with no issue.
        if (!extractToTemp(file, progressUpdate)) {
            result.status = ImportStatus.ERROR;
        } else {
            IssueXmlParser parser = new IssueXmlParser(tempDir);
            IssueModel issue = parser.parseIssue();
            if (issue == null) {
                result.status = ImportStatus.ERROR;
            } else {
                // This runs before the version check and the directory naming, so the settings
                // guid decides the issue's directory.
                if (isEllejournal) {
                    issue.setIssueGuid(AppSettings.getInstance().getDefaultIssueGuid());
                }

                // Check supported mib versions here, as versions: 2.10 comes after 2.9.
                int minMibVersion = versionNumber("2.10");
                // Both bounds are inclusive. With versionNumber, 2.10 is 2010 and 4.3 is 4003, so
                // 2.9 (2009) and 4.4 (4004) are rejected, while 3.0 (3000) and 4.3 itself pass.
                int maxMibVersion = versionNumber("4.3");
                int mibVersion = versionNumber(issue.getMibVersion());
                boolean unsupportedMibVersion = mibVersion < minMibVersion || mibVersion > maxMibVersion;
                if (!unsupportedMibVersion) {
                    // Load verticals data.
                    issue.linkVerticals(new VerticalXmlParser(tempDir, issue).loadVerticals());

                    // The directory name is a dot followed by the guid, for example .abc123 under
                    // MIBs.
                    File issueDir = new File(mibDirPath + File.separator + "." + issue.getIssueGuid());
                    // The guid comes from the archive or from settings, so a value like /../../x
                    // would resolve above MIBs. Such a directory is rejected as ERROR before
                    // anything is deleted or renamed.
                    if (!isInsideMibDir(issueDir)) {
                        result.status = ImportStatus.ERROR;
                        return result;
                    }
                    // Importing the same guid again replaces the earlier directory instead of
                    // merging into it.
                    if (issueDir.exists()) {
                        AppUtils.deleteRecursively(issueDir);
                    }
                    // Moves the whole extracted tree into the issue directory, so temp no longer
                    // exists afterwards.
                    tempDir.renameTo(issueDir);
                    issue.setDirectory(issueDir.getAbsolutePath());

                    result.issue = issue;
                    result.status = ImportStatus.OK;
                } else {
                    // The issue is still returned so the caller can report its guid and slug. The
                    // extracted files stay in temp until the next extraction clears them.
                    result.status = ImportStatus.ERROR_MIB_VERSION;
                    result.issue = issue;
                }
            }
        }

        return result;
    }

    /**
     * Returns a "major.minor" version as one number that orders as the versions do.
     *
     * @param version Version such as "4.3".
     * @return major * 1000 + minor.
     */
    public static int versionNumber(String version) {
        // Splits on a literal dot, and a missing minor part counts as 0. For example, "4" gives
        // 4000, and "2.10" gives 2*1000+10 = 2010, which is above "2.9" at 2009. Non-numeric parts
        // throw NumberFormatException, and a third part, such as the 1 in 4.3.1, is ignored.
        String[] parts = version.trim().split("\\.");
        return Integer.parseInt(parts[0]) * 1000 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    /**
     * Checks whether the given directory lies within the MIBs directory.
     *
     * @param dir Directory to check.
     * @return true if the directory is located below the MIBs directory.
     */
    private boolean isInsideMibDir(File dir) {
        try {
            // Canonical paths resolve .. and links before the comparison. The trailing separator
            // keeps a sibling such as MIBs2 from matching the MIBs prefix.
            String base = new File(mibDirPath).getCanonicalPath() + File.separator;
            return dir.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts contents of the given mib file to the specified temporary location.
     *
     * @param file           File to extract.
     * @param progressUpdate Progress listener.
     * @return true on success, false on error.
     */
    private boolean extractToTemp(File file, ProgressListener progressUpdate) {
        // Make sure we have a clean target dir.
        if (tempDir.listFiles() != null) {
            // listFiles is non-null only when temp exists as a directory. In that case temp is
            // removed and recreated empty, so files from an earlier import cannot mix in.
            AppUtils.deleteRecursively(tempDir);
            tempDir.mkdir();
        }

        // Attempt to extract file.
        boolean retVal = false;
        try {
            // Any exception from unzipping is printed and reported as false instead of
            // propagating.
            retVal = AppUtils.unzipArchive(file, tempDir, progressUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }

        return retVal;
    }
}
