/*
 * Holds constant endpoint addresses. SdkWrap appends the package id to the login verification
 * address, and it hands the payment callback address to the SDK when paying.
 */
package com.mivivan.myapplication;

public class RequestAddress {
	// 登录验证地址
	public final static String verifyLoginUrl = "https://login.game.example/login-server/login/";
	// 支付结果回调地址
	public final static String payCallbackUrl = "https://login.game.example/login-server/pay/android-game";
	// 订单地址
	public final static String getOrderUrl = "https://login.game.example/login-server/order/";
	// 游戏审核模式地址
	public final static String auditStateUrl = "https://h5.platform.example/api/game/audit";
}
