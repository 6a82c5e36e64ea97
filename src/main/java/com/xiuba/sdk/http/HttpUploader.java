package com.xiuba.sdk.http;

import com.xiuba.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a file's bytes as the body of a POST and keeps the server's answer.
 */
public final class HttpUploader {
	private HttpUploader() {
	}

	/** The answer, or null when the upload failed. */
	public static UploadResponse upload(String url, InputStream data) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = data.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			data.close();
			try {
				return new UploadResponse(StringUtil.readString(connection.getInputStream()).getBytes("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static final class UploadResponse {
		private final byte[] mContent;

		UploadResponse(byte[] content) {
			mContent = content;
		}

		public InputStream getContent() {
			return new ByteArrayInputStream(mContent);
		}
	}
}
