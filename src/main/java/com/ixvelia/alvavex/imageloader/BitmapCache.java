/*
 * Keeps image bytes in a two-level cache: a memory map keyed by URI, and a write-through directory
 * of files on external or internal storage. put writes the file first and then stores the bytes in
 * memory. get looks in memory, then on disk, and on a disk hit puts the bytes back in memory so
 * the next get skips the file. Memory holds raw bytes, so every hit decodes a new Bitmap. The
 * constructor runs initDiskCache before any disk access, since that method sets cacheDirectory and
 * may turn the disk level off.
 */
package com.ixvelia.alvavex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class BitmapCache {

	protected String cacheDirectory;
	/**
	 * Access-ordered map capped at maxMemoryEntries and wrapped in a synchronized map; it is the
	 * memory level whenever useSoftReferences is false.
	 */
	private Map lruMemoryCache;
	/**
	 * Package-private so LruCacheMap can read it on every insert; a new value takes effect at the
	 * next put.
	 */
	int maxMemoryEntries;
	private String cacheName;
	private Context context;
	/**
	 * Age limit for disk files, in minutes: 20160 minutes is 14 days.
	 */
	private long expirationMinutes;
	private boolean diskEnabled;
	/**
	 * Holds SoftReference wrappers around byte arrays, which the garbage collector may clear under
	 * memory pressure; used only when useSoftReferences is true.
	 */
	private Map softMemoryCache;
	private boolean useSoftReferences;

	public BitmapCache(Context context, String cacheName) {
		diskEnabled=true;
		
		this.cacheName = cacheName;
		expirationMinutes = 20160;
		this.context = context;
		this.maxMemoryEntries = 15;
		// Every branch that touches memory picks its map from this flag; while it is false, the
		// LRU map is used.
		this.useSoftReferences = false;
		this.softMemoryCache = Collections
				.synchronizedMap(new HashMap());
		this.lruMemoryCache = Collections
				.synchronizedMap(new LruCacheMap(this));

		// diskEnabled was just set true, so the directory is always set up here; initDiskCache may
		// turn it off again.
		if (this.diskEnabled) {
			this.initDiskCache();
		}

	}
	
	
	public void put(final String uri, final byte[] imageContent) {
		// The disk write comes first and its errors are only printed, so the memory copy is stored
		// even when the file is not.
		writeToDisk(uri, imageContent);
		if (useSoftReferences) {
			softMemoryCache.put(uri,new SoftReference(imageContent));
		} else {
			lruMemoryCache.put(uri, imageContent);
		}

	}
	
	public Bitmap get(final String uri) 
	{
		// A null or empty key is a miss, without touching memory or disk.
		if (uri == null || uri.length() == 0) return null;
		if (useSoftReferences) {
			SoftReference softReference = ((SoftReference) (softMemoryCache.get(uri)));
			if (softReference != null) {
				byte[] returnValue = ((byte[]) (softReference.get()));
				if (returnValue != null) {
					return BitmapFactory.decodeByteArray(returnValue, 0,returnValue.length);
				}
				// The referent was collected: drop the dead wrapper and fall through to the disk
				// lookup.
				softMemoryCache.remove(uri);
			}
		} else {
			byte[] returnValue = ((byte[]) (lruMemoryCache.get(uri)));

			if (returnValue != null) {
				return BitmapFactory.decodeByteArray(returnValue, 0,returnValue.length);
			}
		}
		// On a memory miss, read the file; null here means the file is absent, expired,
		// unreadable, or the disk level is off.
		return readFromDisk(uri);
	}

	private void cleanExpiredFiles() {
		File cacheDir = new File(cacheDirectory);

		File[] allFiles = cacheDir.listFiles();
		if (allFiles != null) {
			for (File f : allFiles) {
				final long timestamp = f.lastModified();
				final Date currentDate = new Date();
				// Age in whole minutes, truncated: a file modified 90 seconds ago counts as 1
				// minute.
				final long dt = (currentDate.getTime() - timestamp) / 60000;

				if (dt >= this.expirationMinutes) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Builds the same path as writeToDisk, so a key written by put is read back under the same
	 * file name.
	 */
	private synchronized File fileFor(final String uri) {
		String filename = cacheDirectory + "/" + sanitizeKey(uri);
		return new File(filename);
	}

	private synchronized Bitmap readFromDisk(String uri)
	{
		Bitmap bitmap = null;
		if (!diskEnabled)
			return bitmap;
		File file = fileFor(uri);
		if(!file.exists()) return null;
		// Expiry is checked only while a network is active; offline, an old file is still
		// returned.
		if(AppUtils.isNetworkActive(this.context))
		{
			final long timestamp = file.lastModified();
			final Date exp = new Date();
			final long dt = (exp.getTime() - timestamp) / 60000;
			if (dt >= this.expirationMinutes)
			{
				Logger.debug(this.cacheName, "DISK cache expiration for file "+file.toString());
				file.delete();
				return null;
			}
		}
		
		Logger.debug(this.cacheName, "DISK cache hit for "+uri);
		byte[] fileBytes;
		try {
			fileBytes = readFile(file);
			if (fileBytes==null)
				return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Logger.debug("CoverCache", "Fetched issue from disk cache:"+uri);
		
		// Promote the file bytes into memory so the next get for this URI is served without
		// reading the disk.
		if(useSoftReferences)
		{
			softMemoryCache.put(uri, new SoftReference(fileBytes));
		}
		else
		{
			lruMemoryCache.put(uri, fileBytes);
		}
		bitmap = BitmapFactory.decodeByteArray(fileBytes,0, fileBytes.length);
		return bitmap;
	}

	/**
	 * Uses <external storage>/Android/data/<package>/cache when external storage is mounted,
	 * otherwise the app's internal cache directory, and then appends cacheName.
	 */
	private synchronized boolean initDiskCache() {
		Context appCtx = context.getApplicationContext();
		String cacheDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/" + appCtx.getPackageName() + "/cache";
		} else {
			File cDir = appCtx.getCacheDir();
			
			if (cDir == null) {
				diskEnabled = false;
				return diskEnabled;// Cache dir doesn't exist.
			}
			cacheDir = cDir.getAbsolutePath();
		}
		cacheDirectory = cacheDir + "/" + cacheName;
		File cache = new File(cacheDirectory);
		// mkdirs returns true only when it creates the directory, so .nomedia is added only on
		// first creation; failing to add it is just logged.
		if (cache.mkdirs()) {
			File nomedia = new File(cacheDirectory, ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Logger.warn("CoverCache", "Failed creating .nomedia file");
			}
		}
		// The disk level stays on whether the directory already existed or was just made.
		diskEnabled = cache.exists();
		
		if (diskEnabled)
		{
			Logger.debug(this.cacheName, "enabled write through to "+this.cacheDirectory);
			Logger.debug(this.cacheName, "sanitize DISK cache");
			// Expired files are purged at startup only when a network is active, matching the rule
			// in readFromDisk.
			if (AppUtils.isNetworkActive(context)) {
				this.cleanExpiredFiles();
			}
		} else
		{
			Logger.error("CoverCache", "Failed creating disk cache directory "
																												+ this.cacheDirectory);
		}
		return diskEnabled;
	}

	/*
	 * Replace characters not cool for file system like /,:, etc.
	 */
	private static String sanitizeKey(String key) {
		// Encoded, so different keys never share a file: "a/b" becomes "a%2Fb", "a.b" stays.
		return URLEncoder.encode(key);
	}

	/**
	 * Reads the whole file into an array sized from its length; an empty file gives an empty
	 * array, and a file over Integer.MAX_VALUE bytes throws.
	 */
	private static byte[] readFile(File file) throws IOException {
		BufferedInputStream buffer = null;
		byte[] fileBytes;
		try {
			buffer = new BufferedInputStream(new FileInputStream(file));
			long fileLength = file.length();
			if (fileLength > Integer.MAX_VALUE) {
				throw new IOException("Cannot read files larger than "
						+ Integer.MAX_VALUE + " bytes");
			}
			fileBytes = new byte[(int) fileLength];
			buffer.read(fileBytes, 0, fileBytes.length);
		} finally {
			if (buffer != null)
				buffer.close();
		}
		return fileBytes;
	}

	/**
	 * Writes the bytes under the URL-encoded key, replacing any earlier file for the same URI.
	 */
	private synchronized void writeToDisk(final String uri,
			final byte[] bitmapBytes) {
		if (diskEnabled) {
			File f = new File(this.cacheDirectory + "/" + sanitizeKey(uri));
			try {
				f.createNewFile(); 
				// Marks the file for deletion when the virtual machine exits normally.
				f.deleteOnExit();
				BufferedOutputStream ostream = null;
				try
				{
					ostream = new BufferedOutputStream(new FileOutputStream(f));
					ostream.write(bitmapBytes);
				} finally
				{	if(ostream!=null)
					ostream.close();
				}
				
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written file would later be served as a whole one.
				f.delete();
			}

		}
	}
	
}
