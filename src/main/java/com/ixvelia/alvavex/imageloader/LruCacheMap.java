/*
 * An access-ordered LinkedHashMap that drops its least recently used entry once it holds more than
 * the owning cache's limit.
 */
package com.ixvelia.alvavex.imageloader;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruCacheMap extends LinkedHashMap {

	final BitmapCache owningCache;

	LruCacheMap(BitmapCache owningCache) {

		super(16, 0.75F, true);

		this.owningCache = owningCache;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {

		// With a limit of 15, the 16th distinct put evicts the entry read or written longest ago.
		return size() > owningCache.maxMemoryEntries;
	}
}
