/*
 * Small helpers shared by the shell: debug logging gated by Gloable.debug, an HTTP POST with
 * retries, a whole-stream reader, and string storage in the codeAndData preferences. sendPost
 * builds its body once and sends the same bytes on every try. readAll also reads whole downloads
 * for WebViewUrlProtocol.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class GameUtils {
    private static final String TAG = "Game";

    public static void log(String msg) {
        // Nothing is logged unless appinfo.json turned debug on, which Gloable.load reads; until
        // load runs, debug is false.
        if (Gloable.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String tag, String msg) {
        // Joins tag and message with one space, so ("a", "b") logs "a b".
        log(tag + " " + msg);
    }

    /**
     * Posts data as a form ("form") or as a JSON object ("json"), trying up to tries times.
     * Returns the answer's body, or null when no try got an answer.
     */
    public static String sendPost(String url, TreeMap<String, String> data, int tries, String type) {
        String body;
        if ("json".equals(type)) {
            body = new JSONObject(data).toString();
        } else {
            StringBuilder form = new StringBuilder();
            try {
                // The TreeMap keeps its keys sorted, so form fields are always sent in key order.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Entries with a null value are left out of the form rather than sent empty.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // The separator is added only once the form already holds a field; for example
                    // {a=1, b="x y"} gives a=1&b=x+y.
                    form.append(form.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                // An encoding failure returns null before any connection is opened.
                return null;
            }
            body = form.toString();
        }
        // If tries is zero or less, no request is sent and the method returns null.
        for (int i = 0; i < tries; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Each try waits at most 5 seconds to connect and 5 seconds to read.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "json".equals(type)
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                // Any status other than 200 counts as a failed try, and the loop moves on without
                // logging it.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return new String(readAll(conn.getInputStream()), "UTF-8");
                }
            } catch (Exception e) {
                // A network error is logged and the next try starts at once, with no delay.
                log("sendPost " + url + " failed:", e.toString());
            }
        }
        return null;
    }

    /**
     * Reads the stream to its end into one array and then closes it, so the caller hands over the
     * stream.
     */
    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    public static void setCodeAndData(Context context, String key, String value) {
        // apply writes in the background: a read right after sees the new value in memory, though
        // it may not be on disk yet.
        context.getSharedPreferences("codeAndData", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getCodeAndData(Context context, String key) {
        // A key that was never set gives null.
        return context.getSharedPreferences("codeAndData", Context.MODE_PRIVATE).getString(key, null);
    }
}
