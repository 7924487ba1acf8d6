/*
 * Reads an HTTP reply body into a UTF-8 string; MainModule.postDetail calls readBody after writing
 * its request.
 */
package org.prinevex.android.crosswalkdemo.utill;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONSTRINGS {

    /**
     * HTTP GET; returns the reply body.
     */
    public static String getJSONFromUrl(String url) throws IOException {
        return readBody((HttpURLConnection) new URL(url).openConnection());
    }

    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Chunks are collected until read returns -1 and are then decoded together, so a
        // multi-byte character split between chunks stays whole.
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
