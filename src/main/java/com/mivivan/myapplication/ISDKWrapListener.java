/*
 * Results the SDK wrapper reports back to the activity: init, login and a switch of account.
 */
package com.mivivan.myapplication;

public interface ISDKWrapListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String data);

    void onSwitchAccount();
}
