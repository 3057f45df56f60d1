/*
 * Runs the store registration ahead of super.onCreate, so the reader's own start-up already finds
 * a manager. The hasManager check keeps whichever manager was set first.
 */
package com.alvavex.generic;

import android.os.Bundle;

import com.alvavex.generic.billing.StoreStandIn;
import com.ixvelia.alvavex.AlvaVexBrand;
import com.ixvelia.alvavex.store.StoreRegistry;

/**
 * The brand's launcher activity. It registers the app store with StoreRegistry before the reader
 * starts.
 */
public class BrandActivity extends AlvaVexBrand {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!StoreRegistry.hasManager()) {
            StoreRegistry.setManager(new StoreStandIn());
        }
        super.onCreate(savedInstanceState);
    }
}
