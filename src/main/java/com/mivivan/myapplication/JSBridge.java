/*
 * Each method keeps no state of its own; it posts a task that calls the SdkWrap singleton.
 * setHandler must be called before the page makes any call, because every method posts through
 * mHandler and a null handler throws a NullPointerException. The context passed to the constructor
 * is not kept.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The page's `native` object. The page calls it on a WebView thread, so each call runs its
 * SdkWrap work on the handler's (UI) thread.
 */
public class JSBridge {
    private Handler mHandler = null;

    public JSBridge(Context context) {
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @JavascriptInterface
    public void login(final String callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback name is stored before login starts, because MainActivity later
                // sends the login result to the page by calling the function with that name.
                SdkWrap.getInstance().loginCallback = callback;
                SdkWrap.getInstance().login();
            }
        });
    }

    @JavascriptInterface
    public void switchAccount() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkWrap.getInstance().switchAccount();
            }
        });
    }

    @JavascriptInterface
    public void pay(final String callback, final String extdata) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback name and the purchase JSON are passed on exactly as the page gave
                // them, with no checks here.
                SdkWrap.getInstance().pay(callback, extdata);
            }
        });
    }

    @JavascriptInterface
    public void roleInfo(final String extdata) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkWrap.getInstance().roleInfo(extdata);
            }
        });
    }

    @JavascriptInterface
    public void analysisLogEvent(final String extdata) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkWrap.getInstance().analysisLogEvent(extdata);
            }
        });
    }

    @JavascriptInterface
    public void closeUserCenter() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkWrap.getInstance().closeUserCenter();
            }
        });
    }

    @JavascriptInterface
    public void exit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An exit from the page goes through the same onExit that MainActivity uses for
                // the back key.
                SdkWrap.getInstance().onExit();
            }
        });
    }
}
