/*
 * Builds MainActivity under Robolectric before each test and hands subclasses its WebView shadow
 * and the JSBridge registered as "native". Tests fetch game files through the WebView client's
 * interception hook, poll conditions while draining the main looper, and trap System.exit.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.wan17.agent.aidl.YqwSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app from its launcher activity, as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
    static final String ROOT = "https://h5.game.example/game/";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowWebView web;
    JSBridge bridge;
    /**
     * This is the same list the SDK singleton appends to, so start() clears it before each test;
     * without that, entries would carry over from earlier tests.
     */
    List<String> sdkCalls = YqwSdk.getInstance(null).calls;

    @Before
    public void start() {
        sdkCalls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the callbacks the SDK stub posted to the main looper while the activity was being
        // set up.
        idle();
        web = shadowOf(activity.mWebView);
        bridge = (JSBridge) web.getJavascriptInterface("native");
    }

    WebResourceResponse request(String file) {
        return web.getWebViewClient().shouldInterceptRequest(activity.mWebView, ROOT + file);
    }

    static String read(WebResourceResponse response) throws Exception {
        return new String(GameUtils.readAll(response.getData()), "UTF-8");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the looper each round so that posted callbacks
        // can make the condition true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs action, which must end in System.exit. */
    static void expectExit(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // Allowing every other permission keeps only exit blocked; the thrown exception leaves
        // System.exit and lands in the catch below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            // The catch below does not take this error, so an action that returns normally fails
            // the test.
            throw new AssertionError("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }
}
