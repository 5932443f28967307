/*
 * Receives the outcome of an order request: either the completed PayInfo or a call saying there is
 * no order.
 */
package com.mivivan.myapplication;

public interface ICpidListener {
    void onGetCpid(PayInfo info);

    /** No order: the server gave no answer, a malformed one or a nonzero code. */
    void onGetCpidFail();
}
