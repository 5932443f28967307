/*
 * Keeps the game's settings in static fields that load fills from assets/appinfo.json; the rest of
 * the shell reads values such as gameUrl from appinfo. load must run before anything reads these
 * fields. Calling it a second time adds to appinfo without clearing it.
 */
package com.mivivan.myapplication;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * The game's settings, read once at start from assets/appinfo.json.
 */
public class Gloable {
    public final static String APP_ID = "appid";
    public static Map<String, String> appinfo = new HashMap<String, String>();
    public static JSONObject orders = new JSONObject();
    public static boolean debug = false;

    public static void load(Context context) throws Exception {
        InputStream in = context.getAssets().open("appinfo.json");
        // The \A delimiter makes next() return the whole file as a single token; an empty file
        // makes next() throw.
        JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        JSONObject info = settings.getJSONObject("appinfo");
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value under appinfo must be readable as a string, or load throws and
            // MainActivity stops the app.
            appinfo.put(key, info.getString(key));
        }
        orders = settings.getJSONObject("orders");
        // optBoolean gives false when debug is absent.
        debug = settings.optBoolean("debug");
    }
}
