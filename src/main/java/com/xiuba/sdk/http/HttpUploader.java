/*
 * Opens a connection to the URL, streams the input into the POST body as octet-stream, reads the
 * whole answer into memory and returns its status with those bytes; any I/O error gives null.
 */
package com.xiuba.sdk.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a file to the server as the body of a POST, on the calling thread.
 */
public final class HttpUploader {
	private HttpUploader() {
	}

	/** The server's answer, or null when it could not be reached. */
	public static UploadResponse upload(String url, InputStream data) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = connection.getOutputStream();
				// Copies in 8 KB chunks until read reports the end of the stream.
				copy(data, out);
				out.close();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// An error status makes getInputStream throw, so such answers also come back as
				// null.
				copy(connection.getInputStream(), body);
				return new UploadResponse(connection.getResponseCode(), body.toByteArray());
			} finally {
				// The caller's stream is closed here whether or not the upload worked.
				data.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	public static final class UploadResponse {
		private final int mStatus;
		private final byte[] mBody;

		UploadResponse(int status, byte[] body) {
			mStatus = status;
			mBody = body;
		}

		public int getStatus() {
			return mStatus;
		}

		/**
		 * Each call gives a new stream over the same bytes, so the body can be read more than
		 * once.
		 */
		public InputStream getBody() {
			return new ByteArrayInputStream(mBody);
		}
	}
}
