/*
 * Callbacks through which the issue list's owner reports each kind of change (reload, update,
 * delete, download, add, remove), each carrying that operation's ServiceResult.
 */
package com.ixvelia.alvavex.service;

import java.util.HashMap;

/**
 * Listens for changes of the issue list that AppSettings keeps.
 */
public interface IssueListener {
    /**
     * The issue list was loaded again; data is the raw map of the request, possibly empty.
     */
    void onIssuesLoaded(ServiceResult result, HashMap data);

    void onIssueUpdated(ServiceResult result);

    void onIssueDeleted(ServiceResult result);

    void onIssueDownloaded(ServiceResult result);

    void onIssueAdded(ServiceResult result);

    void onIssueRemoved(ServiceResult result);
}
