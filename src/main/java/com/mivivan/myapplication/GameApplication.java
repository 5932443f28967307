/*
 * Starts the application: after the parent setup, it lets the Tencent X5 web core download without
 * Wi-Fi and turns on its private class loader option. It then begins X5 initialization with an
 * empty callback and passes the application to SdkWrap.
 */
package com.mivivan.myapplication;

import com.tencent.smtt.sdk.QbSdk;
import com.wan17.agent.sdk.MyApplication;

import java.util.HashMap;

public class GameApplication extends MyApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("use_private_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(getApplicationContext(), cb);
        SdkWrap.getInstance().applicationOnCreate(this);
    }
}
