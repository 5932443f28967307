/*
 * Bridges the game to the YqwSdk. init stores the Activity context and the listener, then InitSDK
 * registers callbacks and starts SDK initialization, whose outcome reaches the listener as code 16
 * or 17. A successful SDK login callback stores the session and account ids and runs loginVerify,
 * which posts them to the login server on a worker thread and hands the returned user id, token
 * and login time to the listener as code 18, or 19 on failure. pay later uses those stored values
 * to get an order id before starting the SDK payment, and the lifecycle methods forward Activity
 * events to the SDK.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.wan17.agent.aidl.CallBackListener;
import com.wan17.agent.aidl.SdkCallBack;
import com.wan17.agent.aidl.YqwSdk;
import com.wan17.agent.othersdk.ExitCallBack;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the login state: loginVerify's worker thread writes it and pay reads
 * it.
 */
public class SdkWrap {
    private Context mContext = null;
    private ISDKWrapListener mSDKWrapListener = null;
    private static SdkWrap instance;
    public  String loginCallback = null;
    public  String payCallback = null;
    public  String mUserId;
    public  long mLoginTime;
    public  String mSession;
    public  String mGameToken;
    public  String mGameUserId;
    public  int mNeedDot;
    public  int mNeedRealNameAuth;			//是否需要实名认证
    public  String mIdNo;
    SdkCallBack sdkCallBack = null;
    public String sdkSessionid=null;
    public String sdkAccountid=null;
    public String sdkCustomstring=null;
    /**
     * Set from the agreement flag that the SDK's launch callback reports; onExit uses it to choose
     * between the SDK's quit flow and the local confirmation dialog.
     */
    boolean sdkHasExitBox = false;
    public static Boolean isShowFloat = true;
    /**
     * Retry counter and wait time for loginVerify. The counter is reset when the SDK reports a
     * new login, and after a successful one.
     */
    int tryTimes = 0;
    int connectDelay = 0;
    private SdkWrap(){}

    /**
     * Created on the first call and reused afterwards; the private constructor stops other code
     * from making a second one.
     */
    public static SdkWrap getInstance(){
        if(instance == null){
            instance = new SdkWrap();
        }
        return instance;
    }

    /**
     * Must run before any other method here, because every SDK call below takes mContext and most
     * cast it to Activity, so the context passed in has to be an Activity. InitSDK starts at once,
     * so the listener must already be able to receive init and login results.
     */
    protected void init(Context context, ISDKWrapListener listener) {
        mContext = context;
        mSDKWrapListener = listener; 
        InitSDK();
    }

    protected void applicationOnCreate(Application base) {

    }

    /**
     * Uses the activity passed in rather than mContext, unlike the other lifecycle forwards.
     */
    protected void onCreate(Context activity) {

        YqwSdk.getInstance(mContext).outOnCreate((Activity) activity);
    }

    protected void onStart() {

        YqwSdk.getInstance(mContext).outOnStart((Activity) mContext);
    }

    protected void onPause() {

        YqwSdk.getInstance(mContext).outOnPause((Activity) mContext);
    }

    protected void onResume() {

        YqwSdk.getInstance(mContext).outOnResume((Activity) mContext);
    }

    protected void onStop() {

        YqwSdk.getInstance(mContext).outOnStop((Activity) mContext);
    }

    protected void onDestroy() {

    }

    protected void onRestart() {
        YqwSdk.getInstance(mContext).outRestart((Activity) mContext);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    protected void onSaveInstanceState(Bundle outState) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    protected void onNewIntent(Intent intent) {
        YqwSdk.getInstance(mContext).outNewIntent((Activity) mContext,intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        YqwSdk.getInstance(mContext).outActivityResult((Activity) mContext,requestCode,resultCode,data);
    }

    //支付接口
    public void pay(String callback, String extdata) {
    		// Holding the instance lock keeps concurrent pay calls from interleaving while
    		// payCallback is replaced and the order request is built.
    		synchronized (this) {
	        payCallback = callback;
	        PayInfo payInfo = new PayInfo();
	        try {
	            // A missing or mistyped field throws JSONException, which skips the SDK call
	            // entirely and tells the player. payCallback has already been replaced by then.
	            JSONObject game_data = new JSONObject(extdata);
	
	            //必传字段
	            payInfo.setUserId(mGameUserId);
	            payInfo.setAmount(game_data.getInt("money"));
	            payInfo.setModuleType(game_data.getInt("type"));
	            payInfo.setProductId(game_data.getString("productId"));		//游戏商品ID
	            payInfo.setProductName(game_data.getString("productName"));
	            payInfo.setProductInfo("购买" + game_data.getString("productName"));
	            payInfo.setServerId(game_data.getInt("server_id"));
	            payInfo.setServerName(game_data.getString("server_name"));
	            payInfo.setRoleName(game_data.getString("role_name"));
	            payInfo.setRoleLevel(game_data.getInt("role_level"));
	            payInfo.setRoleId(game_data.getString("role_id"));
	            payInfo.setGameToken(mGameToken);
	            payInfo.setLoginTime(mLoginTime + "");		//string类型
	
	            CpOrder cporder = new CpOrder();
	            // requestCpid fills in the order id and hands the completed PayInfo back through
	            // onGetCpid, and only then is the SDK payment started; onGetCpidFail just shows a
	            // toast.
	            cporder.requestCpid(payInfo, new ICpidListener() {		//获取CPOrderID
	                @Override
	                public void onGetCpid(PayInfo info) {
	                    Log.e("Tag", "payinfo:" + info.toString());
	                    // Integer division drops the remainder, so an amount of 650 is sent as "6"
	                    // and 99 as "0".
	                    String money = String.valueOf(info.getAmount()/100);
	                    String appid = Gloable.appinfo.get(Gloable.APP_ID);
	                    String payGearId = info.getProductId();
	                    String cpOrderId = info.getCpOrderId();

	                    // The product id doubles as the SDK's gear id, and the fixed payment
	                    // callback address from RequestAddress goes with every order.
	                    YqwSdk.getInstance(mContext).pay((Activity)mContext,cpOrderId,RequestAddress.payCallbackUrl,money,info.getProductName(),payGearId,appid);
	                }

	                @Override
	                public void onGetCpidFail() {
	                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
	                }
	            });
	        } catch (JSONException e) {
	            e.printStackTrace();
	            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
	        }
    		}
    }

    //上传角色信息接口
    public void roleInfo(String extdata) {
    }

    /**
     * Reads the event type from the "evenType" key. Types 7, 6 and 2 map to scene values "0", "1"
     * and "2", any other type reports nothing, and a malformed string or a missing key is only
     * logged.
     */
    public void analysisLogEvent(String extdata) {
        if(extdata==null || extdata.isEmpty()){
            return;
        }
        try {
            JSONObject game_data = new JSONObject(extdata);
            int eventType = game_data.getInt("evenType");
            // 事件类型转换为SDK的场景值
            switch (eventType){
                case 7:
                    reportUserInfo(game_data,"0");
                    break;
                case 6:
                    reportUserInfo(game_data,"1");
                    break;
                case 2:
                    reportUserInfo(game_data,"2");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Every field read here is required: one missing or wrongly typed key throws before anything
     * is sent, so the whole report is dropped.
     */
    public void reportUserInfo(JSONObject gameData, String sceneValue){
        try {
            int serverId = gameData.getInt("server_id");
            String serverName = gameData.getString("server_name");
            int vipLevel = gameData.getInt("role_vip");
            String playLevel = gameData.getString("role_level");
            String roleId = gameData.getString("role_id");
            String roleName = gameData.getString("role_name");
            String roleCTime = gameData.getString("createTime");
            int curMoney = gameData.getInt("curMoney");
            int power = gameData.getInt("power");
            // A role_sex of 1 becomes "0"; every other number becomes "1".
            String roleSex = gameData.getInt("role_sex") == 1 ? "0" : "1"; //性别

            // Numeric values are sent as strings, and the fields the game does not supply are sent
            // as empty strings.
            JSONObject sdkdata = new JSONObject();
            sdkdata.put("ingot", String.valueOf(curMoney));  //元宝数量
            sdkdata.put("playerId", roleId);   //角色ID
            sdkdata.put("vipLevel", String.valueOf(vipLevel));		//角色当前VIP等级
            sdkdata.put("serverName", serverName);	//区服名称
            sdkdata.put("playerLevel", playLevel);		//角色当前的等级
            sdkdata.put("serverId", String.valueOf(serverId));		//区服ID
            sdkdata.put("playerName", roleName);		//角色名字
            sdkdata.put("roleSex", roleSex);		//性别
            sdkdata.put("roleCTime", roleCTime);		//角色创建时间

            sdkdata.put("sceneValue", sceneValue);    //场景值
            sdkdata.put("experience", String.valueOf(power));
            sdkdata.put("coin", "");
            sdkdata.put("payment", "");
            sdkdata.put("careerId", "");		//职业ID
            sdkdata.put("campId", "");		//阵营ID
            sdkdata.put("factionName", "");		//帮会名称
            Log.e("Tag", "reportUserInfo:"+sdkdata.toString());
            YqwSdk.getInstance(mContext).outInGame(sdkdata.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the public static isShowFloat flag.
     */
    public void closeUserCenter() {
        isShowFloat = false;

    }

    public void onExit() {
        // With sdkHasExitBox set, the SDK shows its own prompt and the app finishes only when the
        // player confirms. Otherwise a local dialog asks, and its confirm button calls outQuit
        // before finishing.
        if (sdkHasExitBox){
            YqwSdk.getInstance(mContext).outQuitCallBack((Activity) mContext, new ExitCallBack() {
                @Override
                public void callback(boolean confirmed) {
                    if (confirmed){
                        ((Activity) mContext).finish();
                        // System.exit ends the whole process, not just this Activity.
                        System.exit(0);
                    }

                }
            });
        }else {
            AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            ad.setTitle("提示");
            //要显示的 信息
            ad.setMessage("您确定退出游戏吗？");
            //点击 确定后的操作
            ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
		    YqwSdk.getInstance(mContext)
			    .outQuit((Activity) mContext);
                    //在游戏中退出游戏的时候
                    ((Activity) mContext).finish();
                    System.exit(0);

                }

            });
            //点击 取消后的操作
            ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the back key or a touch outside cannot close it; the player must
            // pick a button.
            ad.setCancelable(false);

            ad.create().show();

        }

    }

    /**
     * Reads gkid from the app config; the result comes back through loginback in the callback that
     * InitSDK registered.
     */
    public void login(){
        String gkid = Gloable.appinfo.get("gkid");
        Log.e("Tag","login gkid:"+gkid);
        YqwSdk.getInstance(mContext).login((Activity) mContext,"login",gkid);
    }

    //登陆验证接口
    public void loginVerify() {
    		// The lock covers building the form and starting the worker; the HTTP request and the
    		// result handling run outside it on the new thread.
    		synchronized (this) {
	        // Built from the current session and account fields on each call, so a retry sends
	        // whatever loginback stored most recently. TreeMap keeps the keys in sorted order.
	        TreeMap<String, String> postKV = new TreeMap<String, String>();
	        postKV.put("accountid", sdkAccountid);
	        postKV.put("sessionid", sdkSessionid);
	        postKV.put("gameid", Gloable.appinfo.get("gameid"));
	        postKV.put("auditState", Gloable.appinfo.get("auditState"));
	        postKV.put("packageId", Gloable.appinfo.get("packageId"));
	        postKV.put("subPkgId", Gloable.appinfo.get("subPkgId"));
	        
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                // Posts to the verify address with the package id appended. A null or empty
	                // reply goes to the retry branch, not the parse branch.
	                String postResult = GameUtils.sendPost(RequestAddress.verifyLoginUrl+Gloable.appinfo.get("packageId"), postKV, 3, "json");
	                if (postResult != null && postResult.length() > 0) {
	                    try {
	                        JSONObject resultObject = new JSONObject(postResult);
	                        int responseCode = resultObject.getInt("code");
	                        // Any code other than 0 is a rejection and is reported as 19 without a
	                        // retry.
	                        if (responseCode == 0) {
	                            //登录成功
	                            JSONObject dataObject = new JSONObject();
	                            mGameUserId = resultObject.getString("uid");
	                            mGameToken = resultObject.getString("token");
	                            mLoginTime = resultObject.getLong("loginTime");
	                            mNeedDot = resultObject.getInt("needDot");

	                            // The test is on the raw response text, so these optional fields
	                            // are copied only when their key name appears somewhere in the
	                            // body. If it appears but the value cannot be read as the expected
	                            // type, the JSONException path reports 19.
	                            if(postResult.contains("needRealNameAuth")){
	                            	mNeedRealNameAuth = resultObject.getInt("needRealNameAuth");
	                            	dataObject.put("needRealNameAuth", mNeedRealNameAuth);
	                            }
	                            if(postResult.contains("idNo")){
	                            	mIdNo = resultObject.getString("idNo");
	                            	dataObject.put("idNo", mIdNo);
	                            }
	                            
	                            dataObject.put("user_id", mGameUserId);
	                            dataObject.put("token", mGameToken);
	                            dataObject.put("loginTime", mLoginTime);
	                            dataObject.put("needDot", mNeedDot);
	                            // Runs on this worker thread, so the listener must switch threads
	                            // itself for any UI work.
	                            mSDKWrapListener.onLoginResult(18, dataObject.toString());
	                            tryTimes = 0;
	                        } else {
	                            //验证失败
	                            GameUtils.log("登陆验证失败," + postResult);
	                            mSDKWrapListener.onLoginResult(19, "");
	                        }
	                    } catch (JSONException jsone) {
	                        //json解析异常
	                        jsone.printStackTrace();
	                        GameUtils.log("登录结果Json解析异常," + postResult);
	                        mSDKWrapListener.onLoginResult(19, "");
	                    }
	                } else {
	                    // 请求无结果时延迟重试
	                    if ( tryTimes <= 1){
	                        connectDelay = 500;
	                    }else if(tryTimes > 1 && tryTimes < 3){
	                        connectDelay = 1500;
			    } else {
	                        mSDKWrapListener.onLoginResult(19, "");
	                        return;
			    }
	                    tryTimes++;
		    
	                    // Each retry sleeps on its own thread and then calls loginVerify again,
	                    // which starts yet another request thread.
	                    new Thread(new Runnable() {
	                        @Override
	                        public void run() {
	                            try {
	                                Thread.sleep(connectDelay);
				    loginVerify();
	                            } catch (InterruptedException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }).start();
		}
	            }
	        }).start();
    		}
    }
    
    public void switchAccount() {
        YqwSdk.getInstance(mContext).outLogout((Activity)mContext);
    }

    /**
     * Launch is requested first, then the callbacks are registered with gkid, then outOnCreate is
     * forwarded. The init call with the app keys runs only inside the launch callback.
     */
    public void InitSDK() {
        String gkid = Gloable.appinfo.get("gkid");
        Log.e("Tag", "InitSDK gkid:" + gkid);
        sdkCallBack = new SdkCallBack() {
            @Override
            public void initback(String s) {
                Log.e("Tag", "initback ----> " + s);
                // Only the string "0" counts as success; the listener gets 16 for it and 17 for
                // anything else, including null.
                if("0".equals(s)){
                    Log.e("Tag", "initback ---->success ");
                    mSDKWrapListener.onInitResult(16, "init success");
                }else{
                    Log.e("Tag", "initback ---->fail ");
                    mSDKWrapListener.onInitResult(17, "init fail");
                }
            }

            @Override
            public void loginback(String wanuchanel,  String wanuformal, String wanutype, String customString) {
                Log.e("Tag", "loginback ----> " + wanuformal+" = "+ wanutype+" = "+customString);
                // A wanutype of "0" is a login: the channel and formal values are stored as the
                // session and account ids, and verification starts. "2" asks the game to switch
                // account, and any other value is treated as a failed login.
                if("0".equals(wanutype)){
                    sdkSessionid = wanuchanel;
                    sdkAccountid = wanuformal;
                    sdkCustomstring = customString;
                    tryTimes = 0;
                    loginVerify();
                }else if("2".equals(wanutype)){
                    mSDKWrapListener.onSwitchAccount();
                }else {
                	((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
							}
						});
                   
                }
            }

            @Override
            public void payback(String wanuorder, String wanuchanel, String wanuformal,String wanutype,  String productinfo, String extdata) {
                // Payment and query results are only logged; nothing about them is passed on to
                // the listener.
                Log.e("Tag", "payback ----> " + wanuorder+ " = "+wanuchanel+" = "+ wanuformal+"="+wanutype+" = "+productinfo+" = "+extdata);

            }

            @Override
            public void queryback(String event, String msgid, String orderid,String state) {
                Log.e("Tag", "queryback ----> " + event+ " = "+msgid+"="+ orderid+ " = "+state);

            }
        };

        YqwSdk.getInstance(mContext).outInitLaunch((Activity)mContext,false, new CallBackListener() {
            @Override
            public void callback(int initcall, boolean agreement) {
                // Only an initcall of 0 stores the exit-box flag and calls init with the cpid,
                // gameid, gameKey and gamename config values; any other value does neither.
                if(initcall == 0){
                    Log.e("Tag", "");
                    sdkHasExitBox = agreement;
                    String cpid = Gloable.appinfo.get("cpid");
                    String gameid = Gloable.appinfo.get("gameid");
                    String gamekey = Gloable.appinfo.get("gameKey");
                    String gamename = Gloable.appinfo.get("gamename");
                    YqwSdk.getInstance(mContext).init(cpid,gameid,gamekey,gamename);
                }
            }
        });
        YqwSdk.getInstance(mContext).callBack(sdkCallBack,gkid);
        YqwSdk.getInstance(mContext).outOnCreate((Activity)mContext);
    }
}
