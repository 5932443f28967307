// Stand-in for the channel's sign-in and billing SDK, which is not served: no screens and no
// server. It answers through the callbacks the game registers, posted to the main thread as the
// SDK does after its own screens, and keeps each call it is given in `calls`. Billing answers
// unpaid.
package com.wan17.agent.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wan17.agent.othersdk.ExitCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YqwSdk {
    private static YqwSdk instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SdkCallBack sdkCallBack;
    private int sessions = 0;
    public final List<String> calls = new ArrayList<String>();

    public static YqwSdk getInstance(Context context) {
        if (instance == null) {
            instance = new YqwSdk();
        }
        return instance;
    }

    private void keep(String name, Object... args) {
        calls.add(name + (args.length > 0 ? Arrays.toString(args) : ""));
    }

    public void callBack(SdkCallBack callBack, String gkid) {
        keep("callBack", gkid);
        sdkCallBack = callBack;
    }

    public void outInitLaunch(Activity activity, boolean landscape, final CallBackListener listener) {
        keep("outInitLaunch", landscape);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.callback(0, false);
            }
        });
    }

    public void init(String cpid, String gameid, String gameKey, String gamename) {
        keep("init", cpid, gameid, gameKey, gamename);
        final boolean given = !empty(cpid) && !empty(gameid) && !empty(gameKey) && !empty(gamename);
        main.post(new Runnable() {
            @Override
            public void run() {
                sdkCallBack.initback(given ? "0" : "1");
            }
        });
    }

    public void login(Activity activity, final String customString, String gkid) {
        keep("login", customString, gkid);
        final boolean given = !empty(gkid);
        final int session = ++sessions;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (given) {
                    sdkCallBack.loginback("session" + session, "account" + session, "0", customString);
                } else {
                    sdkCallBack.loginback(null, null, "1", customString);
                }
            }
        });
    }

    public void outLogout(Activity activity) {
        keep("outLogout");
        main.post(new Runnable() {
            @Override
            public void run() {
                sdkCallBack.loginback(null, null, "2", null);
            }
        });
    }

    public void pay(Activity activity, final String cpOrderId, String notifyUrl, String money,
                    final String productName, String payGearId, String appid) {
        keep("pay", cpOrderId, notifyUrl, money, productName, payGearId, appid);
        main.post(new Runnable() {
            @Override
            public void run() {
                sdkCallBack.payback(cpOrderId, "", "", "1", productName, "unpaid");
            }
        });
    }

    public void outQuitCallBack(Activity activity, final ExitCallBack exitCallBack) {
        keep("outQuitCallBack");
        main.post(new Runnable() {
            @Override
            public void run() {
                exitCallBack.callback(true);
            }
        });
    }

    public void outInGame(String data) {
        keep("outInGame", data);
    }

    public void outQuit(Activity activity) {
        keep("outQuit");
    }

    public void outOnCreate(Activity activity) {
        keep("outOnCreate");
    }

    public void outOnStart(Activity activity) {
        keep("outOnStart");
    }

    public void outOnPause(Activity activity) {
        keep("outOnPause");
    }

    public void outOnResume(Activity activity) {
        keep("outOnResume");
    }

    public void outOnStop(Activity activity) {
        keep("outOnStop");
    }

    public void outRestart(Activity activity) {
        keep("outRestart");
    }

    public void outNewIntent(Activity activity, Intent intent) {
        keep("outNewIntent", intent);
    }

    public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        keep("outActivityResult", requestCode, resultCode);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
