/*
 * Decides how a game URL is served. urlStr2FilePath turns the URL into a path under gameUrl's
 * folder, isResFile sorts that path, getCachePath places it under the app's files, and
 * addAsyncTask downloads a missing file to that place. init must run before getCachePath or any
 * download, because both use the stored context. Versioned files are tracked through the names
 * stored under gameVer, dataVer and preloadVer.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.Gloable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Maps the game's URLs to files: the cache on storage, and downloads into it.
 */
public class WebViewUrlProtocol {
    private static Context context;

    public static void init(Context appContext) {
        // The application context is stored so that this static field never holds on to an
        // activity.
        context = appContext.getApplicationContext();
    }

    /** The path of a game file relative to the folder of gameUrl, without the query; null outside it. */
    public static String urlStr2FilePath(String url) {
        String gameUrl = Gloable.appinfo.get("gameUrl");
        // The root is everything up to and including the last slash of gameUrl; for example
        // a/b/index.html gives a/b/.
        String root = gameUrl.substring(0, gameUrl.lastIndexOf('/') + 1);
        if (url == null || !url.startsWith(root)) {
            return null;
        }
        // The query and fragment are cut off, so root + "v1/main.js?v=3#x" gives v1/main.js. The
        // root alone gives an empty path, which is returned as null.
        String file = url.substring(root.length()).split("[?#]")[0];
        return file.isEmpty() ? null : file;
    }

    /** 1: a versioned code or data file, 2: another game file, 3: not served. */
    public static int isResFile(String file) {
        if (file == null) {
            return 3;
        }
        // The match looks for the name anywhere in the path, so v2/main.js and x/main.js.map both
        // count as versioned.
        if (file.contains("main.js") || file.contains("data.ss") || file.contains("preload.ss")) {
            return 1;
        }
        return 2;
    }

    public static String getCachePath(String file) {
        // Every cached file lives in the gamecache folder of the app's files, keeping the game's
        // own subfolders.
        return new File(context.getFilesDir(), "gamecache/" + file).getPath();
    }

    public static InputStream getInputStreamFromStorage(String path) {
        try {
            // A missing or unreadable file gives null instead of an exception, so the caller can
            // fall back to another source.
            return new FileInputStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteDir(String path) {
        File dir = new File(path);
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only the delete runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        // Children are removed first, because a folder can only be deleted once it is empty; a
        // failed delete is ignored.
        dir.delete();
    }

    public static String getMIMEType(String url) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // An unknown or missing extension falls back to a generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Downloads url into path in the background; a versioned file's name is then recorded under
     * gameVer, dataVer or preloadVer, so that it is served from the cache.
     */
    public static void addAsyncTask(final String url, final String path) {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    // The whole file is read into memory before anything is written, so a download
                    // that fails partway creates no file.
                    byte[] bytes = GameUtils.readAll(new URL(url).openStream());
                    // Any missing folders of the target are created, for example gamecache/v3 for
                    // v3/main.js.
                    new File(path).getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(path);
                    out.write(bytes);
                    out.close();
                    return true;
                } catch (Exception e) {
                    GameUtils.log("download failed: " + url, e.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                String file = urlStr2FilePath(url);
                if (!done) {
                    return;
                }
                // The version is recorded on the main thread, and only after the file is fully
                // written; the first name that matches decides the key.
                if (file.contains("main.js")) {
                    GameUtils.setCodeAndData(context, "gameVer", file);
                } else if (file.contains("data.ss")) {
                    GameUtils.setCodeAndData(context, "dataVer", file);
                } else if (file.contains("preload.ss")) {
                    GameUtils.setCodeAndData(context, "preloadVer", file);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
