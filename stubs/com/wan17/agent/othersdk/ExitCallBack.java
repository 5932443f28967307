// Stand-in for the channel SDK's exit callback (the SDK is not served): see YqwSdk.
package com.wan17.agent.othersdk;

public interface ExitCallBack {
    void callback(boolean confirmed);
}
