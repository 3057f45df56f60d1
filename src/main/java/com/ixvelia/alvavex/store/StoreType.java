/*
 * Kinds of store a StoreManager reports through getStoreType.
 */
package com.ixvelia.alvavex.store;

public enum StoreType {
    UNKNOWN,
    GOOGLE_PLAY,
    AMAZON
}
