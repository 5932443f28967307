/*
 * Runs login, pay and file downloads against a local HTTPS login server. The server is started on
 * a new temporary folder of game files before each test and stopped after it. Login must finish
 * before paying, because the order uses the token and account that login stored in SdkWrap. Each
 * check waits on a condition, because the server calls run on background threads.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import loginserver.LoginServer;

/** Login, pay and downloads: what needs the game's login server (its stand-in, on this machine). */
public class LoginServerTest extends ShellTestBase {
    /**
     * Purchase JSON with slots for money, type and productId; the role fields stay fixed.
     */
    static final String PAY = "{\"money\":%d,\"type\":%d,\"productId\":\"%s\",\"productName\":\"gems\","
            + "\"server_id\":3,\"server_name\":\"s3\",\"role_name\":\"hero\",\"role_level\":40,\"role_id\":\"r9\"}";
    HttpsServer server;
    File gameFiles;

    @Before
    public void startServer() throws Exception {
        gameFiles = Files.createTempDirectory("game").toFile();
        // The server serves whatever is placed under gameFiles, so a test can add game files
        // before it requests them.
        server = LoginServer.start(gameFiles);
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    void login() throws Exception {
        bridge.login("onLogin");
        // String.valueOf turns a missing last script into "null", so the wait keeps going instead
        // of throwing.
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onLogin("));
    }

    @Test
    public void loginReachesThePageCallbackWithTheServersAnswer() throws Exception {
        login();
        String script = web.getLastEvaluatedJavascript();
        // Code 18 marks a successful login.
        assertTrue(script, script.startsWith("onLogin(18,"));
        // substring(11) skips the 11 characters of onLogin(18, and drops the closing parenthesis.
        // Wrapping the rest as the JSON value d unquotes it, and the inner text is then parsed as
        // the login data.
        JSONObject data = new JSONObject(new JSONObject("{\"d\":" + script.substring(11, script.length() - 1) + "}").getString("d"));
        assertEquals(SdkWrap.getInstance().sdkAccountid, data.getString("user_id"));
        assertFalse(data.getString("token").isEmpty());
        assertTrue(data.getLong("loginTime") > 0);
        assertEquals(0, data.getInt("needDot"));
    }

    @Test
    public void aRefusedLoginGives19() throws Exception {
        SdkWrap.getInstance().loginCallback = "onLogin";
        // Clearing the account makes the server refuse the login, and loginVerify is called
        // directly so the SDK login step is skipped.
        SdkWrap.getInstance().sdkAccountid = null;
        SdkWrap.getInstance().loginVerify();
        waitFor(() -> "onLogin(19,\"\")".equals(web.getLastEvaluatedJavascript()));
    }

    String payAndWait(int money, int type, String productId) throws Exception {
        // The list is cleared first, so the first recorded call is this pay.
        sdkCalls.clear();
        bridge.pay("onPay", String.format(PAY, money, type, productId));
        waitFor(() -> !sdkCalls.isEmpty());
        return sdkCalls.get(0);
    }

    @Test
    public void payMapsTheProductAndSendsTheOrderToTheSdk() throws Exception {
        login();
        String pay = payAndWait(3000, 5000001, "77");
        // money 3000 with type 5000001 is expected to reach the SDK as 30 with product id sdk1001.
        // Type 1 keeps product id 555, and money 600 becomes 6.
        assertTrue(pay, pay.matches("pay\\[\\d+, https://login.game.example/login-server/pay/android-game, 30, gems, sdk1001, 4001\\]"));
        assertTrue(payAndWait(600, 1, "555").contains(", 6, gems, 555, 4001]"));
    }

    @Test
    public void aRefusedOrderMakesNoSdkPayAndTellsThePlayer() throws Exception {
        // Without a game token the order request is refused, so the player sees the failure toast.
        SdkWrap.getInstance().mGameToken = null;
        bridge.pay("onPay", String.format(PAY, 600, 1, "101"));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A purchase that is missing its fields must not reach the SDK either.
        bridge.pay("onPay", "{\"money\":600}");
        idle();
        assertFalse(sdkCalls.toString(), sdkCalls.toString().contains("pay["));
    }

    @Test
    public void aMissingGameFileIsDownloadedAndThenServedFromTheCache() throws Exception {
        new File(gameFiles, "game/v3").mkdirs();
        Files.write(new File(gameFiles, "game/extra.txt").toPath(), "extra".getBytes());
        Files.write(new File(gameFiles, "game/v3/main.js").toPath(), "v3 code".getBytes());
        for (String file : new String[] {"extra.txt", "v3/main.js"}) {
            // A file missing from the cache is not served at first; the request starts a download
            // into the cache.
            assertNull(request(file));
            waitFor(() -> new File(WebViewUrlProtocol.getCachePath(file)).exists());
        }
        assertEquals("extra", read(request("extra.txt")));
        // The versioned file is recorded under gameVer only after its download has finished.
        waitFor(() -> "v3/main.js".equals(GameUtils.getCodeAndData(activity, "gameVer")));
        assertEquals("v3 code", read(request("v3/main.js")));
        GameUtils.setCodeAndData(activity, "gameVer", "v4/main.js");
        // Once gameVer names another version, the cached v3 file is no longer served.
        assertNull(request("v3/main.js"));
    }
}
