/*
 * Accept loop run on LocalUploadServer's thread, which hands each incoming connection to a new
 * ReviewerDownloadTask built with the server. A SocketException, which stop causes by closing the
 * server socket, returns and ends the thread. Other IO errors are printed and the loop keeps
 * accepting.
 */
package com.ixvelia.alvavex.reviewer;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * A runnable that accepts incoming uploads.
 *
 */
final class ServerAcceptRunnable implements Runnable {

	final LocalUploadServer server;
	
	ServerAcceptRunnable(final LocalUploadServer server) {
		
		this.server = server;
	}
	
	/**
	 * Accepts connections until the server socket is closed.
	 */
	@Override
	public final void run() {
		
		// Run until the server socket is closed.
		while (true) {

			try {
				// Block until a client connects
				Socket socket = server.serverSocket.accept();
				// When we have a socket, spawn a downloader. 
				ReviewerDownloadTask task = 
						new ReviewerDownloadTask(server);
				// The socket goes in the first slot of a three-slot array whose other two slots
				// are null.
				task.execute(new Socket[] {socket, null, null});
				
			} catch (SocketException e) {

				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}
