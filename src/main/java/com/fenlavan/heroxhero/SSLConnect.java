package com.fenlavan.heroxhero;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts to the game server over HTTPS on a thread of its own, so callers on the main thread do
 * not wait, and logs the response code or the failure.
 */
public class SSLConnect
{
    public void postHttps(final String url, final int connectTimeout, final int readTimeout)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().close();
                    Log.d("heroNative", "SSLConnect " + url + " : " + conn.getResponseCode());
                } catch (IOException e) {
                    Log.e("heroNative", "SSLConnect " + url + " failed : " + e);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }
}
