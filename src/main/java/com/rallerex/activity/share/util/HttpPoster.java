/*
 * Builds the whole multipart body in memory first (text parts, then file parts, then the closing
 * boundary) so its exact size can go in Content-Length. It then opens a plain socket to the URI's
 * host and wraps it in TLS for https. It writes an HTTP/1.0 request with Connection: close, reads
 * the answer to the end of the stream and strips the headers. Any exception on the way, from a
 * missing file to a timeout, becomes null.
 */
package com.rallerex.activity.share.util;

import com.rallerex.activity.share.SystemTrustSslSocketFactory;
import com.xiuba.sdk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a multipart form to a share platform's HTTP API, on the calling thread. https goes
 * through SystemTrustSslSocketFactory.
 */
public final class HttpPoster {
    /**
     * Opens each part and, with a trailing "--", closes the form.
     */
    private static final String BOUNDARY = "----ShareFormBoundary7MA4YWxk";
    /**
     * Milliseconds, used both for the connect and for every blocking read.
     */
    private static final int TIMEOUT = 15000;

    private HttpPoster() {
    }

    public static String post(String url, List<NameValuePair> params) {
        return post(url, params, new NameValuePair[0]);
    }

    /**
     * Each file param's value is a local file path, sent as a file part under the param's name.
     * Returns the answer's body, or null when the server can't be reached.
     */
    public static String post(String url, List<NameValuePair> params, NameValuePair[] fileParams) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (NameValuePair param : params) {
                // A null value goes out as an empty part rather than the text "null" that string
                // joining would give.
                String value = param.getValue() == null ? "" : param.getValue();
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + param.getName() + "\"\r\n\r\n" + value + "\r\n");
            }
            for (NameValuePair file : fileParams) {
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + file.getName() + "\"; filename=\"" + new File(file.getValue()).getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                FileInputStream in = new FileInputStream(file.getValue());
                byte[] buffer = new byte[8192];
                // The loop stops when read returns -1 at end of file; a zero-length file gives an
                // empty part.
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                in.close();
                write(body, "\r\n");
            }
            write(body, "--" + BOUNDARY + "--\r\n");

            URI uri = new URI(url);
            boolean https = "https".equals(uri.getScheme());
            int port = uri.getPort() > 0 ? uri.getPort() : (https ? 443 : 80);
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            if (https) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty keystore, which is what the factory is given.
                trustStore.load(null, null);
                socket = new SystemTrustSslSocketFactory(trustStore).createSocket(socket,
                        uri.getHost(), port, true);
            }
            try {
                // The request target keeps the path and query percent-encoded as they stood in the
                // URL.
                String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                OutputStream out = socket.getOutputStream();
                // HTTP/1.0 with Connection: close makes the server end the stream after its
                // answer, so reading to the end of the stream yields the full response.
                write(out, "POST " + path + " HTTP/1.0\r\nHost: " + uri.getHost()
                        + "\r\nContent-Type: multipart/form-data; boundary=" + BOUNDARY
                        + "\r\nContent-Length: " + body.size() + "\r\nConnection: close\r\n\r\n");
                body.writeTo(out);
                out.flush();
                String response = StringUtil.readString(socket.getInputStream());
                // The body starts after the first blank line, and an answer without one gives
                // null. The status code is not looked at, so an error page's body comes back like
                // any other.
                int headersEnd = response.indexOf("\r\n\r\n");
                return headersEnd < 0 ? null : response.substring(headersEnd + 4);
            } finally {
                // Runs on read and write failures too, before the outer catch turns them into
                // null.
                socket.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
