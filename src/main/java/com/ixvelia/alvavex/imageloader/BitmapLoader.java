package com.ixvelia.alvavex.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.ixvelia.alvavex.Config;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

final class BitmapLoader implements Runnable {
		// reference to ImageLoader instance
		final ImageLoader loader;

		// which url to load
		String url;
		
		// contains the loaded image
		Bitmap bitmap;

		// indicate if load was successfully.
		int loadState;

		/**
		 * Create new BitmapLoader instance.
		 * 
		 * @param loader ImageLoader instance
		 * @param url URL (http) or location (file)
		 */
		public BitmapLoader(final ImageLoader loader, final String url) {
			this.loader = loader;
			this.url = url;
			this.loadState = -1;
			bitmap = null;
		}

		/**
		 * Load bitmap from specified url (or file) and return result to ImageLoader instance by the message handler
		 */
		public final void run() {
			// Runs one step below normal priority so image loading competes less with
			// normal-priority threads.
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

			// A cache hit (memory or disk) skips both the file and network paths and still reports
			// success below.
			bitmap = loader.bitmapCache.get(url);
			if (bitmap == null) {
				// No image in the cache, attempt to fetch either from file or by HTTP fetch
				if (!url.startsWith("http")) {
					// load from file
					File cacheFile = new File(url);
					// A missing file leaves bitmap null, so loadState stays -1, but the handler is
					// still notified.
					if (cacheFile.exists()) {
						FileInputStream fis = null;
						try {
							byte[] bytes = new byte[(int) cacheFile.length()];
							fis = new FileInputStream(cacheFile);
							fis.read(bytes);
							bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

							if (bitmap != null) {
								// Only bytes that decode to a bitmap are cached, so undecodable
								// data is never stored or reused.
								loader.bitmapCache.put(url, bytes);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
								}
							}
						}
					}
				} else {
					// load from http
					if (AppUtils.isNetworkActive(loader.context)) {
						byte[] bytes = downloadBytes();
						if (bytes != null) {
							this.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							if (bitmap != null) {
								loader.bitmapCache.put(url, bytes);
							}
						}
					}
				}
			}

			// loadState stays at its initial -1 for every failure path; 0 means a bitmap is
			// available.
			if (bitmap != null) {
				loadState = 0;
			}

			// notify ImageLoader object
			Message message = loader.handler.obtainMessage(0, this);
			// Sent on every path, success or failure, with this loader as the message object so
			// the handler can read url, bitmap and loadState.
			loader.handler.sendMessage(message);
		}

		/**
		 * Download specified URL to byte array.
		 * 
		 * @return byte array or null if cannot be downloaded
		 */
		private byte[] downloadBytes() {
			URL url;
			HttpURLConnection conn = null;
			InputStream is = null;
			byte[] imageData = null;

			try {
				url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", AppSettings.getInstance().getUserAgent());
				conn.setReadTimeout(loader.context.getResources().getInteger(Config.readTimeout));

				// A response without a declared length (-1) is not downloaded at all and yields
				// null.
				int length = conn.getContentLength();
				if (length < 0) {
					return null;
				}
				is = new BufferedInputStream(conn.getInputStream());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count = 0;
				int read = 0;
				// Each read is capped at the bytes still expected, so at most length bytes are
				// kept. For example, length 20000 reads 8192, 8192, then 3616. An early end of
				// stream returns a shorter array.
				while (count < length && (read = is.read(buffer, 0, Math.min(buffer.length, length - count))) != -1) {
					out.write(buffer, 0, read);
					count += read;
				}
				imageData = out.toByteArray();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			return imageData;
		}
	};
