// Stand-in for the channel SDK's launch callback (the SDK is not served): see YqwSdk.
package com.wan17.agent.aidl;

public interface CallBackListener {
    void callback(int initcall, boolean agreement);
}
