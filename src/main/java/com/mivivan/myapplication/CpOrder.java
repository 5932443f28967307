/*
 * Gets a server order id for a purchase, then rewrites the purchase's product id before handing it
 * back. requestCpid stores the PayInfo in the field and builds a parameter map from it and
 * Gloable.appinfo. It posts the map on a pool thread, and onPostExecute parses the JSON reply on
 * the main thread. With code 0 it sets the order id, swaps in the id from getSdkPidByPid and calls
 * onGetCpid; every other outcome calls onGetCpidFail.
 */
package com.mivivan.myapplication;

import android.os.AsyncTask;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CpOrder {
    /**
     * Set by requestCpid and read by getSdkPidByPid and the success callback, so it must be
     * assigned before the reply is handled.
     */
    public PayInfo payInfo = null;

    public void requestCpid(PayInfo payInfo, final ICpidListener listener){
        this.payInfo = payInfo;

        // A TreeMap keeps the parameters in key order; numeric values are turned into decimal
        // strings first.
        TreeMap<String, String> data = new TreeMap<String,String>();
        data.put("uid" , this.payInfo.getUserId());
        data.put("packageId" , Gloable.appinfo.get("packageId"));
        data.put("serverId" , this.payInfo.getServerId() + "");
        data.put("productId" , this.payInfo.getProductId());
        data.put("currency" , Gloable.appinfo.get("currency"));
        data.put("money" , String.valueOf(this.payInfo.getAmount()));
        data.put("productName" , this.payInfo.getProductName());
        data.put("productDesc" , this.payInfo.getProductInfo());
        data.put("roleId" , this.payInfo.getRoleId());
        data.put("token" , this.payInfo.getGameToken());
        data.put("type" , String.valueOf(this.payInfo.getModuleType()));
        data.put("loginTime" , this.payInfo.getLoginTime());
        data.put("subPkgId" , Gloable.appinfo.get("subPkgId"));


        new AsyncTask<Object, Object, String>() {
            int count = 3;
            @Override
            protected String doInBackground(Object[] params) {
                String orderUrl = "https://game-login.example/login-server/order/" + Gloable.appinfo.get("packageId");
                return GameUtils.sendPost(orderUrl, data,count, "form");
            }

            @Override
            protected void onPostExecute(String s) {
                GameUtils.log("getcpid:", s);
                // A null or empty reply, a non-zero code, or a missing or mistyped field (which
                // throws JSONException) all reach onGetCpidFail. Success returns early, so only
                // one callback fires.
                if(s != null && s.length() > 0){
                    try {
                        JSONObject jobj = new JSONObject(s);
                        int code = jobj.getInt("code");
                        if(code == 0){
                            int orderID = jobj.getInt("orderID");
                            String cpOrderId = String.valueOf(orderID);
                            payInfo.setCpOrderId(cpOrderId);
                            // Order matters: getSdkPidByPid reads the product id before
                            // setProductId overwrites it.
                            String sdkProductId = getSdkPidByPid();
                            payInfo.setProductId(sdkProductId);
                            listener.onGetCpid(CpOrder.this.payInfo);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onGetCpidFail();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Starts from the numeric product id. For moduleType 5000001 to 6000000 it picks a fixed id
     * from amount / 100 using integer division: 600 and 650 both give 6, which maps to 101.
     * Quotients not listed keep the original id. The chosen id is then used as a key into
     * Gloable.orders, and its string is returned if found.
     */
    private String getSdkPidByPid(){
        int pid = Integer.valueOf(payInfo.getProductId());
        int amount = payInfo.getAmount();
        int moduleType = payInfo.getModuleType();

        if(moduleType>= 5000001 && moduleType<=6000000){
            switch ( amount / 100 ){
                case 1:
                    pid=1101;
                    break;
                case 3:
                    pid=1102;
                    break;
                case 6:
                    pid=101;
                    break;
                case 12:
                    pid=1103;
                    break;
                case 18:
                    pid=1104;
                    break;
                case 30:
                    pid=1001;
                    break;
                case 68:
                    pid=1002;
                    break;
                case 128:
                    pid=1005;
                    break;
                case 198:
                    pid=1007;
                    break;
                case 328:
                    pid=905;
                    break;
                case 448:
                    pid=1105;
                    break;
                case 648:
                    pid=906;
                    break;
            }
        }

        String shopId = null;
        // A missing key makes getString throw; the failure is logged and the number itself is
        // returned.
        try{
            shopId = Gloable.orders.getString(String.valueOf(pid));
        }catch (Exception e){
            GameUtils.log("获取商品id异常:" + e);
        }

        if(shopId != null){
            return shopId;
        }else{
            return String.valueOf(pid);
        }
    }
}
