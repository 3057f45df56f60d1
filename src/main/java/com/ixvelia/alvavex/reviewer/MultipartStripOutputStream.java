/*
 * Reduces an uploaded multipart body to the file bytes as each buffer is written, and advances the
 * server's progress dialog by each count. The work moves through three stages kept in flags. First
 * it learns the boundary from the first buffer that has one. Then it drops everything up to the
 * octet-stream part header. Finally it passes bytes on until the closing boundary, after which
 * nothing more is written.
 */
package com.ixvelia.alvavex.reviewer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * An OutputStream that strips away multipart headers and footers from
 * any bytes written to or acted upon it.
 *
 */
final class MultipartStripOutputStream extends FilterOutputStream {

	/**
	 * The boundary we need to strip away.
	 */
	private String boundary = null;
	/**
	 * Becomes true once the part header has been cut off; until then every buffer is searched for
	 * the header.
	 */
	private boolean headerSkipped = false;
	private boolean bodyWritten = false;
	/**
	 * Records whether the boundary came from the two-dash form, which decides how many dashes are
	 * cut before the closing boundary.
	 */
	private boolean shortBoundary = false;
	final LocalUploadServer server;

	/**
	 * Constructor for this OutputStream
	 * @param out - the target output stream. The final file
	 * destination.
	 */
	public MultipartStripOutputStream(LocalUploadServer server,
			OutputStream out) {

		super(out);
		this.server = server;
	}

	/**
	 * Strips away multipart header and footer from the bytes provided
	 * and writes the rest to the stream given in the constructor.
	 */
	@Override
	public final void write(byte[] buffer, int offset, 
			int count) throws IOException {

		// ISO-8859-1 maps each byte to one char, so indexes in str equal indexes in buffer.
		String str = new String(buffer, Charset.forName("iso-8859-1"));
		
		server.progressDialog.setProgress(
				server.progressDialog.getProgress() + count);

		if (boundary == null) { // find boundary

			// In the long form, the boundary is up to 30 chars after twelve dashes; dashes found
			// at index 5 give substring(17, 47) when the buffer is that long.
			int index = str.lastIndexOf("------------");

			if (index > 0) { // Boundary found

				boundary = str.substring(index + 12, Math.min(index + 12 + 30, str.length()));

			} else { // boundary not found, try the short form

				// The short form takes up to 43 chars after the last two dashes, and is tried only
				// when no twelve-dash run is found past index 0.
				index = str.lastIndexOf("--");

				if (index >= 0) {

					shortBoundary = true;
					boundary = str.substring(index + 2, Math.min(index + 2 + 43, str.length()));
				}
			}
		}

		if (!headerSkipped) { // skip multipart header
		
			int index = str.lastIndexOf("application/octet-stream");
			
			if (index > 0) {
				
				// 24 is the length of the matched content-type name and 4 covers the CRLF CRLF
				// after it; a match at index 100 makes the file bytes start at 128.
				int nextBoundary = index + "\r\n\r\n".length() + 24;
				// If the header ends at or beyond count, nothing is written and headerSkipped
				// stays false, so the next buffer is searched again.
				if(nextBoundary < count){
					byte[] subAttachment = Arrays.copyOfRange(buffer, nextBoundary, count);
					super.write(subAttachment, offset, subAttachment.length);
					headerSkipped = true;
				}
			} else {
				// Just write, we didn't find the header
				super.write(buffer, offset, count);
			}
		} else {

			int index = str.indexOf(boundary);
			if(index > 0 && !bodyWritten){
				// Write subarray
				int len = (shortBoundary ? 2 : 12);
				byte[] attachment = Arrays.copyOfRange(buffer, offset, index - len);
				super.write(attachment, offset, attachment.length);
				bodyWritten = true;
			} else if (!bodyWritten){
				// Just write because no boundary was found
				super.write(buffer, offset, count);
			}
		}
	}
}
