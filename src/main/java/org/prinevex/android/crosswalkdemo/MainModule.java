/*
 * Posts device details as JSON and parses the JSON reply into ResponseRes with Gson; any exception
 * on the way ends in null.
 */
package org.prinevex.android.crosswalkdemo;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.prinevex.android.crosswalkdemo.pojo.PostDetailRes;
import org.prinevex.android.crosswalkdemo.pojo.ResponseRes;
import org.prinevex.android.crosswalkdemo.utill.JSONSTRINGS;

public class MainModule {

    /**
     * POSTs the details as JSON to url; returns the reply, or null on any failure.
     */
    public static ResponseRes postDetail(PostDetailRes objres, String url) {
        try {
            Gson gson = new Gson();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            // Gson names the keys after PostDetailRes's private fields, such as api_token, and
            // leaves out fields that are still null.
            out.write(gson.toJson(objres).getBytes("UTF-8"));
            out.close();
            // Reading the body completes the request; a status of 400 or above makes
            // getInputStream throw, so the caller gets null.
            return gson.fromJson(JSONSTRINGS.readBody(connection), ResponseRes.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
