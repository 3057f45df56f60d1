/*
 * Pairs an import status with the parsed issue; it defaults to ERROR with no issue.
 */
package com.ixvelia.alvavex.download;

import com.ixvelia.alvavex.model.IssueModel;

public final class MibResult {

    ImportStatus status = ImportStatus.ERROR;
    IssueModel issue = null;
}
