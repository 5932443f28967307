/*
 * Drives the running shell through the page bridge, the web view client and the activity, then
 * checks what reaches the SDK, the screen and the file cache. The base class provides the activity
 * and its controller, the shadowed web view as web, the bridge, the game folder's URL as ROOT, and
 * sdkCalls, a list that records each SDK call. idle runs posted tasks, waitFor waits for a
 * condition, and expectExit runs an action that is expected to quit the app.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.dy.csj.s.guopan.R;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class GameShellTest extends ShellTestBase {
    /**
     * Role JSON with a %d slot for evenType. role_level is a string and role_sex is 1, while the
     * report is expected to carry roleSex 0.
     */
    static final String ROLE = "{\"evenType\":%d,\"server_id\":3,\"server_name\":\"s3\",\"role_vip\":2,"
            + "\"role_level\":\"40\",\"role_id\":\"r9\",\"role_name\":\"hero\",\"createTime\":\"1700000000\","
            + "\"curMoney\":500,\"power\":12345,\"role_sex\":1}";

    @Test
    public void startLoadsTheGamePageWithTheBridgeAfterSdkInit() {
        // The game page is loaded only after SDK init reports success, so its URL shows that init
        // went through.
        assertEquals(ROOT + "index.html", web.getLastLoadedUrl());
        assertTrue(bridge != null && activity.getApplication() instanceof GameApplication);
        // The init call must be recorded with these four arguments, in this order.
        assertTrue(sdkCalls.contains("init[3001, 2001, key2001, game]"));
        assertTrue(sdkCalls.contains("outOnCreate"));
        // Pages loaded from file URLs must not reach local files or other origins.
        assertFalse(activity.mWebView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(activity.mWebView.getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void linksOfTheGameOpenInTheViewAndOthersInTheBrowser() {
        WebViewClient client = web.getWebViewClient();
        // A link under ROOT returns true and loads in the same view. Any other link also returns
        // true, but it starts a browser intent and leaves the view's URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, ROOT + "page2.html"));
        assertEquals(ROOT + "page2.html", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "https://news.example/"));
        assertEquals(ROOT + "page2.html", web.getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.example/"), browser.getData());
    }

    @Test
    public void initFailureTellsThePlayerAndLoadsNoPage() {
        // cpid is emptied before idle runs the queued work. The test expects that to fail the
        // init, show its message and load no page in the second activity.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        Gloable.appinfo.put("cpid", "");
        idle();
        assertEquals("init fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second.mWebView).getLastLoadedUrl());
    }

    @Test
    public void switchAccountLoadsTheGamePageAgain() {
        // The view is moved off the game page first, so the reload can be seen.
        activity.mWebView.loadUrl("about:blank");
        bridge.switchAccount();
        idle();
        assertEquals(ROOT + "index.html", web.getLastLoadedUrl());
    }

    @Test
    public void loginFailureOfTheSdkShowsTheToast() {
        // An empty gkid makes the SDK login fail, and the test checks the toast text the shell
        // shows for that.
        Gloable.appinfo.put("gkid", "");
        bridge.login("onLogin");
        idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleEventsReportTheirSceneValueToTheSdk() throws Exception {
        // evenType 6 is the case expected to be reported, carrying sceneValue 1, the role id as
        // playerId and roleSex 0.
        bridge.analysisLogEvent(String.format(ROLE, 6));
        idle();
        // Only the last SDK call is checked, so the report must be the final call made.
        String report = sdkCalls.get(sdkCalls.size() - 1);
        assertTrue(report, report.startsWith("outInGame") && report.contains("\"sceneValue\":\"1\"")
                && report.contains("\"playerId\":\"r9\"") && report.contains("\"roleSex\":\"0\""));
    }

    @Test
    public void roleEventsWithoutAReportedTypeOrAFieldReportNothing() {
        int before = sdkCalls.size();
        // Type 3 is not reported, type 7 without power is dropped, an empty string is ignored, and
        // roleInfo makes no SDK call for this input; the count must stay the same.
        bridge.analysisLogEvent(String.format(ROLE, 3));
        bridge.analysisLogEvent(String.format(ROLE, 7).replace("\"power\":12345,", ""));
        bridge.analysisLogEvent("");
        bridge.roleInfo(String.format(ROLE, 7));
        idle();
        assertEquals(before, sdkCalls.size());
    }

    @Test
    public void closeUserCenterHidesTheFloat() {
        // The flag is static on SdkWrap, so the test sets it first to see closeUserCenter clear
        // it.
        SdkWrap.isShowFloat = true;
        bridge.closeUserCenter();
        idle();
        assertFalse(SdkWrap.isShowFloat);
    }

    @Test
    public void backKeyShowsTheGameExitDialogAndCancelKeepsPlaying() {
        // The back key goes through SdkWrap.onExit, which here shows the shell's own exit dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog: the activity keeps running and the SDK's
        // quit is never called.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(sdkCalls.contains("outQuit"));
    }

    @Test
    public void exitFromThePageQuitsTheSdkAndTheAppOnOk() {
        bridge.exit();
        idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        expectExit(new Runnable() {
            @Override
            public void run() {
                // The positive button both calls the SDK's quit and finishes the activity;
                // wrapping it in expectExit lets that happen inside the test.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
        });
        assertTrue(sdkCalls.contains("outQuit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkExitBoxClosesTheAppWhenItAnswersTrue() {
        // With sdkHasExitBox set, the SDK's own exit box handles the exit. The finally block
        // resets the shared singleton so the other tests are not affected.
        SdkWrap.getInstance().sdkHasExitBox = true;
        try {
            bridge.exit();
            expectExit(new Runnable() {
                @Override
                public void run() {
                    idle();
                }
            });
        } finally {
            SdkWrap.getInstance().sdkHasExitBox = false;
        }
        // The app must close through the SDK's quit callback.
        assertTrue(sdkCalls.contains("outQuitCallBack"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // The controller drives the lifecycle steps in their real order, and each step must show
        // up as its SDK call.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        activity.onActivityResult(7, 1, null);
        assertTrue(sdkCalls.containsAll(Arrays.asList("outOnPause", "outOnStop", "outRestart", "outOnStart",
                "outOnResume", "outNewIntent[Intent {  }]", "outActivityResult[7, 1]")));
    }

    /**
     * Writes a file into the cache folder that the URL protocol serves from, creating any folders
     * it needs.
     */
    static void writeCache(String file, String text) throws Exception {
        File target = new File(WebViewUrlProtocol.getCachePath(file));
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void gameFilesComeFromAssetsThenFromTheCache() throws Exception {
        // With no cached copy, main.js and index.html come from the assets, and the query part of
        // the URL is ignored.
        assertTrue(read(request("main.js?v=1")).contains("window.game"));
        assertTrue(read(request("index.html")).contains("native.login"));
        assertEquals("text/html", request("index.html").getMimeType());
        writeCache("index.html", "cached page");
        // Once a cached copy exists, it is served instead of the asset.
        assertEquals("cached page", read(request("index.html")));
        // URLs outside the game folder are not intercepted, so the view loads them on its own.
        assertNull(web.getWebViewClient().shouldInterceptRequest(activity.mWebView, "https://other.example/a.js"));
    }

    @Test
    public void versionedFilesComeFromTheCacheOnlyWhileTheirVersionIsRecorded() throws Exception {
        writeCache("v1/main.js", "old code");
        writeCache("v2/main.js", "new code");
        // The recorded gameVer names v2 as the version to serve from the cache.
        GameUtils.setCodeAndData(activity, "gameVer", "v2/main.js");
        assertEquals("new code", read(request("v2/main.js")));
        // A request for another version drops the recorded one and its folder.
        request("v1/main.js");
        // The record is set to an empty string rather than removed, since getCodeAndData returns
        // "" here and not null.
        assertEquals("", GameUtils.getCodeAndData(activity, "gameVer"));
        assertFalse(new File(WebViewUrlProtocol.getCachePath("v2/main.js")).exists());
        // A versioned file not in the cache clears its record.
        GameUtils.setCodeAndData(activity, "preloadVer", "v1/preload.ss");
        request("v2/preload.ss");
        assertEquals("", GameUtils.getCodeAndData(activity, "preloadVer"));
    }

    @Test
    public void anIndexErrorOffersRetryAndQuit() {
        WebViewClient client = web.getWebViewClient();
        // A host lookup error on the main-frame index page brings up the retry tip.
        client.onReceivedError(activity.mWebView, indexRequest(), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no network"; }
        });
        idle();
        final Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ConnectNetTip && tip.isShowing());
        // Retry must reload the page once and close the tip.
        tip.findViewById(R.id.tip_yes).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertFalse(tip.isShowing());

        // An HTTP error on the index page, passed with no response, brings up the tip again.
        client.onReceivedHttpError(activity.mWebView, indexRequest(), null);
        idle();
        final Dialog again = ShadowDialog.getLatestDialog();
        expectExit(new Runnable() {
            @Override
            public void run() {
                // Choosing quit ends the app.
                again.findViewById(R.id.tip_no).performClick();
            }
        });
        assertTrue(activity.isFinishing());
    }

    /**
     * A main-frame GET of the game's index page, the request both error callbacks are given.
     */
    static WebResourceRequest indexRequest() {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(ROOT + "index.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loginWithNoAnswerRetriesThenFails() throws Exception {
        bridge.login("onLogin");
        // With no login server running, the login check gets no answer, and once its tries are
        // used up the page receives code 19 with an empty string.
        waitFor(() -> "onLogin(19,\"\")".equals(web.getLastEvaluatedJavascript()));
    }
}
