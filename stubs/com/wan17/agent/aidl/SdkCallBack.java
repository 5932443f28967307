// Stand-in for the channel SDK's event callback (the SDK is not served): see YqwSdk.
package com.wan17.agent.aidl;

public interface SdkCallBack {
    void initback(String code);

    void loginback(String wanuchanel, String wanuformal, String wanutype, String customString);

    void payback(String wanuorder, String wanuchanel, String wanuformal, String wanutype, String productinfo, String extdata);

    void queryback(String event, String msgid, String orderid, String state);
}
