/*
 * Sends a byte array to a URL with POST and returns the status with the raw response bytes. Each
 * call opens a new connection and disconnects it at the end.
 */
package com.dravalor.liblite.internal;

import com.dravalor.nix.api.io.HttpResponse2;
import com.dravalor.nix.api.io.HttpTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The API client's transport: a binary POST over HttpURLConnection.
 */
public class HttpClient implements HttpTransport {

    @Override
    public HttpResponse2 send(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits up to 30 s to connect and 60 s for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // Closing the output completes the body before getResponseCode reads the reply.
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so HTTP errors come back
            // as a response rather than an IOException. That stream can be null, which gives an
            // empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse2(status, response.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
