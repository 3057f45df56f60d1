/*
 * Holds the state of a local upload server: a ServerSocket on the given port, a daemon thread
 * running ServerAcceptRunnable, a horizontal ProgressDialog and the signed-in login. The
 * constructor prepares the dialog and the thread without binding anything. start opens the socket
 * before starting the thread because the runnable reads serverSocket. stop closes the socket,
 * which ends the accept loop, and then joins the thread.
 */
package com.ixvelia.alvavex.reviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.ixvelia.alvavex.UiStrings;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * A class that hosts a server loop the reviewer uses to upload the 
 * content.
 *
 */
public final class LocalUploadServer {
	
	final Handler handler;
	final Context context;
	private final int port;
	private Thread thread;
	ServerSocket serverSocket;
	/**
	 * serverSocket is read by ServerAcceptRunnable; progressDialog is advanced by
	 * MultipartStripOutputStream as bytes arrive.
	 */
	ProgressDialog progressDialog;
	String login;
	
	/**
	 * Constructor.
	 * @param context - the application context.
	 * @param handler - the handler to pass messages to the main UI thread.
	 * @param port - the port number the server listens on.
	 */
	public LocalUploadServer(final Context context, final Handler handler, 
			final int port) {
		
		this.context = context;
		this.handler = handler;
		this.port = port;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setTitle(UiStrings.serverTitle);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(0);
		thread = new Thread(new ServerAcceptRunnable(this));
	}
	
	/**
	 * Start the server loop. Throws an exception if the serverSocket could not
	 * be started for any reason.
	 * @throws IOException 
	 */
	public final void start() throws IOException {
		
		serverSocket = new ServerSocket(port);
		// As a daemon, the thread does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Stop accepting. Closes the server socket and waits until the accepting
	 * thread has ended.
	 */
	public final void stop() {
		
		try {
			// Closing the socket makes the blocked accept throw a SocketException, which ends the
			// loop so join can return. start must have succeeded first, because serverSocket is
			// null until then.
			serverSocket.close();
			thread.join();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the login of the reviewer.
	 * @param userEmail - the e-mail used to sign in.
	 */
	public final void setLogin(String userEmail) {
		this.login = userEmail;
	}
		
}
