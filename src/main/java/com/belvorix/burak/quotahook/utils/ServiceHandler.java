package com.belvorix.burak.quotahook.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page and hands its body to the listener, or null when the fetch fails. It blocks, so
 * callers run it off the main thread.
 */
public class ServiceHandler {
    Listener listener;

    public interface Listener {
        void onDataFetched(String res);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Method 1 is a GET, the only request the callers make.
     */
    public void makeServiceCall(String url, int method) {
        // Stays null on any failure, so the listener learns of an error only by getting null.
        String response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 15 s, so a stalled server ends as null instead
            // of blocking the thread for good.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200 skips the body and leaves null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // Decoded as UTF-8 whatever charset the server declares.
                response = body.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called on the fetching thread in every case; setListener must have run first.
        listener.onDataFetched(response);
    }
}
