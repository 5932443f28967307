/*
 * Calls a game web view provides for running scripts on the page and for posting work through its
 * handler.
 */
package com.mivivan.myapplication;

import android.os.Handler;

public interface IGameWebView {
    void setHandler(Handler handler);

    Handler getHandler();

    void evaluateJavascript(String script);
}
