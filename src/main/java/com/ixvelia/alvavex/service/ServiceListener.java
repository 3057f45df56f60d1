/*
 * Callback interface through which service client results are delivered, with one method per kind
 * of outcome and one that also carries a data map.
 */
package com.ixvelia.alvavex.service;

import java.util.HashMap;

/**
 * Listens for service client events.
 */
public interface ServiceListener {
    void onResult(ServiceResult result);

    void onResultWithData(ServiceResult result, HashMap data);

    void onAppConfig(ServiceResult result);

    void onIssuesUpdated(ServiceResult result);

    void onRestoreDevice(ServiceResult result);

    void onEntitlements(ServiceResult result);
}
