/*
 * Runs one HTTP upload exchange off the UI thread. onPreExecute posts a progress dialog to the
 * host's handler, doInBackground reads a POST body from the given socket into review.mib in the
 * app's external downloads directory, and onPostExecute closes the dialog, reports failure, sends
 * an analytics event and hands the file on. The host LocalUploadServer supplies the context,
 * handler, progress dialog and login used across these steps, and reviewFile carries the path from
 * the background step to the UI step.
 */
package com.ixvelia.alvavex.reviewer;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;

import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

final class ReviewerDownloadTask extends AsyncTask {
	
	/**
	 * Set only after a POST body has been accepted, so it stays null for other methods or when
	 * reading the request fails first.
	 */
	private File reviewFile;
	
	final LocalUploadServer host;
	
	ReviewerDownloadTask(LocalUploadServer host) {
		this.host = host;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// The array must be a Socket[] at runtime for this cast to succeed, and receiveReview
		// reads only its first element.
		return this.receiveReview((Socket [])params);
	}
	
	@Override
	protected final void onPostExecute(Object arg0) {
		Boolean result = (Boolean)arg0;
		Log.d("ReceiverTask", "done");
		 //dismiss the progress dialog once the transfer has finished
		if(host.progressDialog != null)
			host.progressDialog.dismiss();
		// False covers rejected methods and any I/O or HTTP failure, and the alert is not
		// cancelable, so only its OK button closes it.
		if(!(result)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(host.context);
		    builder.setMessage("Download failed, please retry!");
		    builder.setCancelable(false);
		    builder.setPositiveButton("OK",
		    		new CancelClickListener(this));
		    final AlertDialog alert = builder.create();
		    alert.show();
		}
    	// The event is sent whether or not the upload succeeded, tagged with the host's login.
    	if(AnalyticsManager.getInstance() != null) {
    		Map<String,String> params = new HashMap<String,String>();
    		params.put("issue_id","Reviewer_Issue");
    		params.put("event","MIB-Reviewed");
    		params.put("email",host.login);
    		AnalyticsManager.getInstance().trackEvent("REVIEWER_EVENT", params);
    	}
    	// only a file received whole is passed on; a failed upload may have left part of one
    	if(result && this.reviewFile != null) {
	    	// With a pending resume the path goes straight to the view controller; otherwise a
	    	// review download is started from the local file.
	    	if(!ElMorroViewController.getInstance().resumePending())
	    		DownloadManager.getInstance().downloadReview("review", "", this.reviewFile.getAbsolutePath());
	    	else
	    		ElMorroViewController.getInstance().setReviewFile(this.reviewFile.getAbsolutePath());
    	}
	}
	
	@Override
	protected final void onPreExecute() {
		   // Posted through the host's handler so the dialog is reset and shown on the handler's
		   // thread before the background work starts.
		   host.handler.post(new ShowProgressRunnable(this));
	}
	
	// Accepts a single POST upload on the socket, stores its body as review.mib and answers the client
	private Boolean receiveReview(Socket ... params) {

		OutputStream writeStream = null;
		HttpEntity entity = null;

		Socket socket = params[0];
		DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
		// If a runtime exception escapes the catches below, the finally block still sends this 500
		// reply.
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_INTERNAL_SERVER_ERROR, "Internal error");
		boolean result;
		try {
			HttpRequest request;
			serverConnection.bind(socket, new BasicHttpParams());
			request = serverConnection.receiveRequestHeader();
			// Upper-casing first makes the check case-insensitive, so "post" is accepted too.
			String method = request.getRequestLine().getMethod().toUpperCase();
			if (!method.equals("POST"))
			{
				result = false;
				response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_METHOD_NOT_ALLOWED, "Not allowed");
			} else {
				// The body is bound to the request before review.mib is opened, so a failure here
				// leaves the previous file untouched.
				serverConnection.receiveRequestEntity((HttpEntityEnclosingRequest) request);
		        File operationPath = host.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS); 
		        reviewFile = new File(operationPath,"review.mib");
				// Opening the stream replaces any earlier review.mib at the same path.
				writeStream = new BufferedOutputStream(new FileOutputStream(reviewFile));
				Log.d("ReviewerTask", reviewFile.getAbsolutePath());
				entity = ((HttpEntityEnclosingRequest) request).getEntity();
				long entityLength = entity.getContentLength();
				Log.d("ReceiverTask",  "Receving "+Long.valueOf(entityLength).toString()+" bytes");
				host.progressDialog.setProgress(0);
				// The cast keeps lengths up to Integer.MAX_VALUE, and an unknown length arrives as
				// -1.
				host.progressDialog.setMax((int)entityLength);
				result = true;
				// result is set true before writing; an IOException raised while streaming is
				// turned into false and a 507 reply by the catch below.
				entity.writeTo(new MultipartStripOutputStream(host, writeStream));
				response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
			response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_INTERNAL_SERVER_ERROR, "Internal error");
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
			// Every IOException, including a dropped connection, is reported to the client as
			// insufficient storage (507).
			response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_INSUFFICIENT_SPACE_ON_RESOURCE, "Not enough storage");
		} catch (HttpException e) {
			e.printStackTrace();
			result = false;
			response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_METHOD_NOT_ALLOWED, "Not allowed");
		}
		finally {
			try {
				// Draining the entity and closing the file happen before the reply, so the client
				// is answered only after the body is consumed and flushed.
				if (entity != null)
					entity.consumeContent();
				if (writeStream != null)
					writeStream.close();
				// Every outcome gets the same short body, with only the status line differing.
				response.setEntity(new StringEntity("thanks"));
				serverConnection.sendResponseHeader(response);
				serverConnection.sendResponseEntity(response);
				serverConnection.close();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
