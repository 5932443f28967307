package com.mivivan.myapplication;

public interface ICpidListener {
    void onGetCpid(PayInfo info);
}
