/*
 * Static helpers shared across the app: SDK level checks, zip extraction confined to a target
 * directory, recursive delete, a tablet check from screen size, color parsing, a stable device id,
 * network state, and readers for configuration resources. Network checks through isNetworkActive
 * also register a process-wide Wi-Fi signal receiver the first time they run, and that receiver
 * stays until unregisterWifiReceiver is called. Most helpers need a Context, and isTablet takes
 * its Context from ElMorroViewController, so that controller must already exist.
 */
package com.ixvelia.alvavex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alvavex.generic.R;
import com.ixvelia.alvavex.ConfigStrings;
import com.ixvelia.alvavex.download.ProgressListener;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.sort.ScreenVariantComparator;

import org.apache.commons.codec.binary.Hex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * This class contains various application utilities
 */
public final class AppUtils {

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean isIcsOrLater() {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	    }
	
	/**
	 * Returns true only when every entry was written; any IOException, including an entry that
	 * resolves outside outdir, stops extraction and returns false, leaving any files already
	 * written in place.
	 */
	public static boolean unzipArchive(File archive,File outdir, ProgressListener pl){
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		ZipFile zipfile = null;
		boolean result = false;
		try {
			Logger.info("ELMORRO", "Decompress to: "+ outdir);
			if (!outdir.exists()) {
			    outdir.mkdirs();
			}
			long startTime = System.currentTimeMillis();
			zipfile = new ZipFile (archive);
			// 400 KiB, that is 409600 bytes, used for the copy buffer and both stream buffers and
			// reused across entries.
			int bufferSize = 400*1024;
			byte[]	buff = new byte [bufferSize];
			// All entries are collected up front so the total count is known for progress reports.
			ArrayList<? extends ZipEntry> zipList = Collections.list(zipfile.entries());
			int size = zipList.size();
			int i = 0;
			for (ZipEntry ze : zipList) {
				 Log.d("DecompressFile", "Extracting: " + ze);
				if(pl!=null){
					// Reported before each entry, so indexes run from 0 to size minus 1 and the
					// final size of size is never sent.
					pl.onProgress(i, size);
					i++;
				}
				if(ze.isDirectory()){
					File file = entryFile(outdir, ze.getName());
					Logger.info("ELMORRO", "Create dirs : "+ file);
					file.mkdirs();
					continue;
				}
				
				// entryFile throws for a name that leaves outdir, which aborts the whole archive.
				File outFile = entryFile(outdir, ze.getName());
				File pFile = outFile.getParentFile();
				if(!pFile.exists()) pFile.mkdirs();
				input = new BufferedInputStream(zipfile.getInputStream(ze),bufferSize);

				output = new BufferedOutputStream(new FileOutputStream(outFile),bufferSize);
				int	n;
				while ((n = input.read(buff, 0, bufferSize)) != -1) {
						output.write(buff, 0, n);
				}
				output.flush();
				output.close();
				input.close();
				// Nulled after closing so the finally block does not close them a second time.
				output = null;
				input = null;
			}
			// Elapsed time in whole seconds, truncated.
			final long importTime = (System.currentTimeMillis() - startTime) / 1000;
			Log.d("MIBImport", "Import time: "+importTime+" sec");
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(zipfile != null){
				try {
					zipfile.close();
				} catch (IOException e1) {
				}
			}
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Compares canonical paths, so "." and ".." in the name are resolved first; with outdir
	 * /x/out, "../y" becomes /x/y and throws. The trailing separator keeps /x/outside from passing
	 * as a child of /x/out.
	 */
	private static File entryFile(File outdir, String name) throws IOException {
		File file = new File(outdir.getAbsolutePath()+File.separator+name);
		String base = outdir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String path = file.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return file;
	}
	
	/**
	 * Recursively delete {@code fileOrDir} and everything in it.
	 */
	public static boolean deleteRecursively(File fileOrDir) {
		// Children are deleted first because a directory must be empty to delete; the result
		// reflects only the top-level delete.
		boolean ret = false;
		if (fileOrDir.exists()) {
			if (fileOrDir.isDirectory()) {
				for (File child : fileOrDir.listFiles()) {
					deleteRecursively(child);
				}
			}
			ret = fileOrDir.delete();
		}
		return ret;
	}

	public static boolean isTablet() {
		DisplayMetrics dm = ElMorroViewController.getInstance().getContext()
				.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch gives inches per side.
		double x = dm.widthPixels/dm.xdpi;
		double y = dm.heightPixels/dm.ydpi;
		double screenInches = Math.sqrt(x*x+y*y);
		
		// Diagonal in inches: 1280 by 800 pixels at 160 dpi gives 8 by 5 inches, about 9.43, so
		// true.
		if (screenInches > 6.6) {
		    return true;
		}
		return false;
	}

	/**
	 * Parse color descriptions like "2,3,4"
	 */
	public static int parseColor(String colorString, int alpha, int defaultColor) {
		int color = defaultColor;
		if (colorString != null && colorString.length() != 0) {
			int k = colorString.indexOf(',');
			// The second comma is searched only after the first; "2,3,4" gives k = 1 and l = 3, so
			// r = 2, g = 3 and b = 4.
			int l = k > 0 ? colorString.indexOf(',', k + 1) : -1;
			// A string with fewer than two commas, or a leading comma, keeps defaultColor.
			if (k > 0 && l > 0) {
				// Each part must be a plain integer: "2, 3, 4" makes parseInt throw
				// NumberFormatException because of the spaces.
				int r = Integer.parseInt(colorString.substring(0, k));
				int g = Integer.parseInt(colorString.substring(k + 1, l));
				int b = Integer.parseInt(colorString.substring(l + 1,
						colorString.length()));
				// A negative alpha asks for an opaque color.
				if (alpha >= 0) {
					color = Color.argb(alpha, r, g, b);
				} else {
					color = Color.rgb(r, g, b);
				}
			}
		}
		return color;
	}
	

	//create a unique device id
	public static String getDeviceId(Context context) {

		// Tries the telephony device id, then the hex of the Wi-Fi MAC string, then ANDROID_ID,
		// taking the first that is present.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wManager  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String deviceId = telephonyManager.getDeviceId();

		if (deviceId == null) {
			String mac = wManager.getConnectionInfo().getMacAddress();
			if (mac != null) {
				deviceId = new String(Hex.encodeHex(mac.getBytes()));
				deviceId.replace(":", "");
			}

		}
		if (deviceId == null || deviceId.length()==0) {
			// for devices which have no telephone hardware
			deviceId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// generate a uuid if possible
		if (deviceId != null && deviceId.length() > 0) {
			try{
			// nameUUIDFromBytes is deterministic, so the same source id always yields the same
			// UUID string.
			return UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// we couldnt get a proper deviceId set as null
		deviceId = null;

		// null when no source gave a usable id.
		return deviceId;
	}
	
	/**
	 * Falls back to "0.1" when the package has no versionName or cannot be found.
	 */
	public static String getAppVersion(Context ctx) {
		String appVersion = "0.1";
		try {
			if (ctx.getPackageManager()
					.getPackageInfo(ctx.getApplicationInfo().packageName, 0).versionName!=null){
				appVersion = ctx.getPackageManager()
						.getPackageInfo(ctx.getApplicationInfo().packageName, 0).versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 return appVersion;
	}

	
	/**
	 * Checks only the mobile network type, so a device on Wi-Fi alone reports false.
	 */
	public synchronized static boolean isNetworkConnected(Context context){
		boolean connected = false;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return connected;
		}
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo!=null&&networkInfo.isAvailable()){
			connected = networkInfo.isConnected();
		}
		return connected;
	}

	/**
	 * Guards registerWifiReceiver so the receiver is registered at most once until it is
	 * unregistered.
	 */
	private static boolean wifiReceiverRegistered = false;
    private static BroadcastReceiver wifiReceiver = null;
	
	private synchronized static void registerWifiReceiver(Context context) {
		if (!wifiReceiverRegistered) {
            wifiReceiverRegistered = true;
            context.getSystemService(Context.WIFI_SERVICE);
            wifiReceiver = new WifiRssiReceiver();
            // Registered on the given context; unregisterWifiReceiver must be handed a context
            // that can unregister this same receiver.
            context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        }
	}
	
	/**
	 * Errors from unregistering are printed and the state is reset anyway, so the next
	 * isNetworkActive registers a fresh receiver.
	 */
	public synchronized static void unregisterWifiReceiver(Context context) {
		 if (wifiReceiverRegistered) {
	            try {
	            	context.unregisterReceiver(wifiReceiver);
	            } catch (Throwable e) {
	                e.printStackTrace();
	            }
	            wifiReceiver = null;
	            wifiReceiverRegistered = false;
	        }
	}
	
	/**
	 * True while a network is connected or still connecting; as a side effect, the first call
	 * registers the Wi-Fi receiver.
	 */
	public synchronized static boolean isNetworkActive(Context context){
		registerWifiReceiver(context);
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()));
	}
	
	 public static String optNonEmptyString(JSONObject jsonObject, String name) {
	        String value = jsonObject.optString(name, null);
	        // The literal "null" in any case counts as absent, but an empty string is returned as
	        // it is.
	        return ((value != null) && (value.equalsIgnoreCase("null"))) ? null : value;
	    }
	 
	 public static String getServiceUrl(Context context) {
		 return context.getResources().getString(ConfigStrings.service_url);
	 }

	 public static String getServiceName(Context context) {
		 return context.getResources().getString(ConfigStrings.service_name);
	 }
	 
	 public static String getServiceVersion(Context context) {
		 return context.getResources().getString(ConfigStrings.service_version);
	 }
	 
	 public static String getPublisherName(Context context) {
		 return context.getResources().getString(ConfigStrings.publisher_name);
	 }
	 public static String getProductName(Context context) {
		 return context.getResources().getString(ConfigStrings.product_name);
	 }
	 
	 public static String getBrandId(Context context) {
		 return context.getResources().getString(R.string.brand_id);
	 }

	 public static String getAppTitle(Context context) {
		 return context.getResources().getString(R.string.app_title);
	 }

	 public static int getBuildMajorVersion(Context context) {
		 return context.getResources().getInteger(R.integer.build_major_version);
	 }

	 public static int getBuildMinorVersion(Context context) {
		 return context.getResources().getInteger(R.integer.build_minor_version);
	 }

	 public static int getBuildNumber(Context context) {
		 return context.getResources().getInteger(R.integer.build_number);
	 }

	 public static boolean isLiveEnabled(Context context) {
		 return context.getResources().getBoolean(R.bool.live_enabled);
	 }

	 public static boolean isReviewMode(Context context) {
		 return context.getResources().getBoolean(R.bool.review_mode);
	 }

	 public static boolean isScaleToScreen(Context context) {
		 return context.getResources().getBoolean(R.bool.fit_pages_to_screen);
	 }

	 public static boolean isIssueTrackingDisabled(Context context) {
		 return context.getResources().getBoolean(R.bool.skip_issue_events);
	 }

	 public static boolean isDownloadOnDemand(Context context) {
		 return context.getResources().getBoolean(R.bool.download_on_demand);
	 }

	 public static boolean isStoreEnabled(Context context) {
	    	// Boolean.valueOf is true only for "true" in any case; any other text gives false.
	    	return Boolean.valueOf(context.getResources().getString(ConfigStrings.store_enabled,"true"));
	    }
	  
	 public static boolean isSharingEnabled(Context context) {
	    	return Boolean.valueOf(context.getResources().getString(ConfigStrings.sharing_enabled,"true"));
	    }
	 
	 public static boolean isDownloadEnabled(Context context) {
	    	return Boolean.valueOf(context.getResources().getString(ConfigStrings.download_enabled,"true"));
	    }
	 
	 public static boolean isNotificationEnabled(Context context) {
	    	return Boolean.valueOf(context.getResources().getString(ConfigStrings.notification_enabled,"true"));
	    }
	 
	 public static boolean isTrackingEnabled(Context context) {
		 return Boolean.valueOf(context.getResources().getString(ConfigStrings.tracking_enabled,"true"));
	 }
   
	 /**
	  * Lists the "demo" asset folder, sorts it with ScreenVariantComparator and takes the first
	  * name; an empty folder makes get(0) throw.
	  */
	 public static String getFirstDemoAssetPath(Context context){
		 AssetManager am = context.getResources().getAssets();
		 String[] list = null;
		 try {
				list = am.list("demo");
			} catch (IOException e) {
				e.printStackTrace();
			}
		 List<String>	l = Arrays.asList(list);
			Collections.sort(l,new ScreenVariantComparator());
		 return "demo/"+l.get(0);
	 }
	 
	 public static void openAppSettings(Activity ctx, String appName) {
			final Intent intent = new Intent();
			final int apiLevel = Build.VERSION.SDK_INT;

			// appName is used as the package name in the "package:" URI for the details screen.
			if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and later
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", appName, null));
			} else { // before 2.3
				// Before 2.3, the settings activity reads the package from an extra whose key is
				// "pkg" on 2.2 and the longer name on older levels.
				final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
						: "com.android.settings.ApplicationPkgName");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra(appPkgName, appName);
			}
			ctx.startActivity(intent);
		}
}
