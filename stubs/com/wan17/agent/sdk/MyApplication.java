// Stand-in for the channel SDK's application class (the SDK is not served): a plain Application.
package com.wan17.agent.sdk;

import android.app.Application;

public class MyApplication extends Application {
}
