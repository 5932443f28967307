/*
 * Starts the game. It loads the settings, builds the web view, then asks the SdkWrap singleton to
 * initialise, and it loads the game page only when init reports code 16. Login results come back
 * through the same listener and reach the page as a call to the function the page named. Every
 * lifecycle and system callback is passed on to SdkWrap after the Activity's own handling.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.json.JSONObject;

/**
 * The launcher: loads the settings, shows the game's WebView and starts the channel SDK.
 */
public class MainActivity extends Activity {
    GameSysWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The settings must be loaded first, because the URL protocol, the web view and the
            // SDK init all read values from Gloable.
            Gloable.load(this);
        } catch (Exception e) {
            // Without settings there is no game URL, so the app stops with an error at start.
            throw new RuntimeException("assets/appinfo.json cannot be read", e);
        }
        // getCachePath and downloads use the stored context, so it is set before any page is
        // loaded.
        WebViewUrlProtocol.init(this);
        mWebView = new GameSysWebView(this);
        // Work posted through the view's handler runs on the main thread.
        mWebView.setHandler(new Handler(Looper.getMainLooper()));
        setContentView(mWebView);
        SdkWrap.getInstance().init(this, new ISDKWrapListener() {
            @Override
            public void onInitResult(int code, String msg) {
                // Only code 16 counts as success: any other code shows msg to the player and
                // leaves the view without a page.
                if (code == 16) {
                    mWebView.loadUrl(Gloable.appinfo.get("gameUrl"));
                } else {
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLoginResult(final int code, final String data) {
                // The result may arrive on another thread, and calls into the WebView must run on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // quote turns data into a JavaScript string literal; for example, code 19
                        // with an empty string gives onLogin(19,"") when the callback is onLogin.
                        mWebView.evaluateJavascript(SdkWrap.getInstance().loginCallback
                                + "(" + code + "," + JSONObject.quote(data) + ")");
                    }
                });
            }

            @Override
            public void onSwitchAccount() {
                // After an account switch, the game starts over from gameUrl.
                mWebView.loadUrl(Gloable.appinfo.get("gameUrl"));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key never closes the activity directly: SdkWrap.onExit decides what
            // happens, and returning true skips the default handling.
            SdkWrap.getInstance().onExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkWrap.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkWrap.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkWrap.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkWrap.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkWrap.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkWrap.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkWrap.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkWrap.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkWrap.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkWrap.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkWrap.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkWrap.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
