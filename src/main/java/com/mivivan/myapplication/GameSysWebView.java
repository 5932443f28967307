/*
 * A WebView that runs the game page, exposes a JSBridge to page scripts and serves game files from
 * a local cache or the APK assets. Every constructor calls initSysWebView, which creates the
 * bridge before initSettings registers it. shouldInterceptRequest uses WebViewUrlProtocol to sort
 * each URL. It serves a cached file when one exists and, for main.js, data.ss and preload.ss, only
 * if handleCodeAndData confirms its version. Otherwise it tries assets, and failing both it queues
 * the URL with WebViewUrlProtocol and lets the network load it. Load errors on the game page open
 * a reconnect dialog.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.csj.s.guopan.R;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import java.io.File;
import java.io.InputStream;

public class GameSysWebView extends WebView implements IGameWebView {
    /**
     * Created during construction; setHandler and getHandler both go through it.
     */
    public JSBridge jsBridge = null;
    private Handler mHandler = null;
    /**
     * Cast to Activity in the error handlers and in showReconnectTip, so the view must be built
     * with an Activity context or those casts throw ClassCastException.
     */
    private Context mContext = null;

    public GameSysWebView(Context context) {
        super(context);
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        mContext = context;
        initSysWebView(context);
    }
    public GameSysWebView(Context context, AttributeSet attrs, int defStyle,
                          boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        mContext = context;
        initSysWebView(context);
    }
    @Override
    public void setHandler(Handler mHandler){
        if(jsBridge != null){
            this.mHandler = mHandler;
            jsBridge.setHandler(mHandler);
        }
    }

    @Override
    public Handler getHandler() {
        return jsBridge.getHandler();
    }

    /**
     * The bridge must exist before initSettings, because addJavascriptInterface registers this
     * instance.
     */
    private void initSysWebView(Context context){
        jsBridge = new JSBridge(context);
        initSettings();
    }

    private void initSettings() {

        getSettings().setDisplayZoomControls(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setDefaultTextEncodingName("utf-8");

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAllowFileAccess(true);

        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // User settings
        getSettings().setSupportZoom(false); // 不支持缩放
        getSettings().setBuiltInZoomControls(true); // 设置是否出现缩放工具

        getSettings().setAllowContentAccess(true);
        getSettings().setUseWideViewPort(true); // 扩大比例的缩放
        getSettings().setSupportMultipleWindows(false); // 多窗口

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sets the mode to its own current value, so the platform default stays in effect.
            getSettings().setMixedContentMode(
                    getSettings().getMixedContentMode());
        }

        getSettings().setAppCacheEnabled(true); // HTML5的缓存
        getSettings().setDomStorageEnabled(true); // 存储
        getSettings().setGeolocationEnabled(true); // 定位
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);



        // The WebView's HTTP cache is bypassed; game files are cached on storage through
        // shouldInterceptRequest instead.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Pages loaded from file URLs may not read other files or other origins.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);


        setWebContentsDebuggingEnabled(Gloable.debug);
        // Page scripts reach the bridge as the global object "native"; it is registered before
        // JavaScript is enabled and before any page loads.
        addJavascriptInterface( jsBridge, "native");
        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                super.onReceivedError(view, request, error);
                // Only failures of the game page itself (see isIndexRequest) show the dialog;
                // failed sub-resources are ignored. The tip is shown through the hosting
                // Activity's runOnUiThread.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                    String url = request.getUrl().toString();
                    boolean isIndex = isIndexRequest(url);
                    if( isIndex ){
                        GameUtils.log("onReceivedError : retry to load index.html ");
                        final Runnable runnable = new Runnable(){
                            @Override
                            public void run() {
                                String errorTip = mContext.getResources().getString(R.string.game_load_fail);
                                showReconnectTip(mContext , errorTip);
                            }
                        };
                        ( (Activity)mContext ).runOnUiThread(runnable);

                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
                super.onReceivedHttpError(view, request, errorResponse);
                // Handles HTTP error status responses the same way as network errors, and again
                // only for the game page URL.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    String url = request.getUrl().toString();
                    boolean isIndex = isIndexRequest(url);
                    if (isIndex) {
                        final Runnable runnable = new Runnable(){
                            @Override
                            public void run() {
                                GameUtils.log("onReceivedHttpError : retry to load index.html ");
                                String errorTip = mContext.getResources().getString(R.string.game_load_fail);
                                showReconnectTip(mContext , errorTip);
                            }
                        };
                        ( (Activity)mContext ).runOnUiThread(runnable);
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                InputStream in = null;
                AssetManager assetManager = mContext.getAssets();
                String file = WebViewUrlProtocol.urlStr2FilePath(url);
                int isRes = WebViewUrlProtocol.isResFile(file);

                if(isRes == 3)  {
                    return null;
                }
                String path = null;
                if(file != null){
                    path = WebViewUrlProtocol.getCachePath(file);
                }


                // Starts true and is cleared as soon as a stream is obtained, so it stays true
                // only when neither the cache nor the assets gave data.
                boolean storageOpenFail = true;
                //先读外部文件
                if( file != null  && isRes == 2){
                    File ftmp = new File(path);
                    if( ftmp.exists() ){
                        in = WebViewUrlProtocol.getInputStreamFromStorage(path);
                    }
                }else if(file != null && isRes == 1){
                    File ftmp = new File(path);
                    if( ftmp.exists() ){
                        int handleCode = handleCodeAndData(mContext , url, file);
                        if(handleCode == 0 ){
                            in = WebViewUrlProtocol.getInputStreamFromStorage(path);
                        }
                    }else{
                        // The versioned file is not cached, so the stored version for its kind is
                        // cleared. With an empty version, handleCodeAndData returns 1, so no
                        // cached copy is used until a version is stored again.
                        if( file.contains("main.js") ){
                            GameUtils.setCodeAndData(mContext , "gameVer" , "");
                        }else if( file.contains("data.ss") ){
                            GameUtils.setCodeAndData(mContext , "dataVer" , "");
                        }else if( file.contains("preload.ss") ){
                            GameUtils.setCodeAndData(mContext , "preloadVer" , "");
                        }
                    }
                }


                //读不到外部文件时好读本地assets文件
                if (in == null) {
                    try {
                        // main.js and data.ss are read from the assets root; every other file is
                        // read under "res/", so "img/a.png" opens "res/img/a.png".
                        if( file.contains("main.js") || file.contains("data.ss") ){
                            in = assetManager.open(file);
                        }else{
                            in = assetManager.open("res/" + file);
                        }
                        if (in != null) {
                            storageOpenFail = false;
                        }
                    } catch (Exception e) {
                        if (in != null) {
                            storageOpenFail = false;
                        }
                    }
                }else{
                    storageOpenFail = false;
                }

                if (in != null) {
                    String mimeType = WebViewUrlProtocol.getMIMEType(url);
                    return new WebResourceResponse(mimeType, "utf-8", in);
                }

                // Creates the parent directory of the cache path and queues the URL and path with
                // WebViewUrlProtocol; the null returned below still lets this load go to the
                // network.
                if(storageOpenFail){
                    mkDir( path );
                    WebViewUrlProtocol.addAsyncTask(url, path);
                }
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //游戏站点的链接在本WebView打开，其他站点交给系统浏览器，不能调用native
                Uri game = Uri.parse(Gloable.appinfo.get("gameUrl"));
                if (url.startsWith(game.getScheme() + "://" + game.getAuthority() + "/")) {
                    view.loadUrl(url);
                } else {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        GameUtils.log("no app opens " + url);
                    }
                }
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });


    }

    /**
     * Returns 0 only when filename equals the version stored for its kind. If gameVer is
     * "v1/main.js" and "v2/main.js" is requested, and the old cache path exists, its parent
     * directory is deleted, gameVer is cleared and 1 is returned. For main.js and data.ss, a
     * missing old path or an empty stored version returns 1 at once. Other names also return 1.
     */
    public int handleCodeAndData(final Context context, String url, String filename){
        if( filename.contains("main.js") ){
            final String gameVerTmp = GameUtils.getCodeAndData( context, "gameVer");
            if( gameVerTmp != null && !gameVerTmp.isEmpty() ){
                if( filename.equals( gameVerTmp ) ){
                    return 0;
                }else{
                    String pathDir = WebViewUrlProtocol.getCachePath(gameVerTmp);
                    File tmp = new File(pathDir);
                    if( !tmp.exists() ){
                        return 1;
                    }
                    WebViewUrlProtocol.deleteDir(tmp.getParent());
                    GameUtils.setCodeAndData(context , "gameVer" , "");
                }

            }else{
                return 1;
            }
        }else if( filename.contains("data.ss") ){
            final String dataVerTmp = GameUtils.getCodeAndData( context, "dataVer");
            if(dataVerTmp != null && !dataVerTmp.isEmpty() ){
                if( filename.equals( dataVerTmp ) ){
                    return 0;
                }else{
                    String pathDir = WebViewUrlProtocol.getCachePath(dataVerTmp);
                    File tmp = new File(pathDir);
                    if( !tmp.exists() ){
                        return 1;
                    }
                    WebViewUrlProtocol.deleteDir(tmp.getParent());
                    GameUtils.setCodeAndData(context , "dataVer" , "");
                }
            }else{
                return 1;
            }
        }else if( filename.contains("preload.ss") ){
            final String preloadVerTmp = GameUtils.getCodeAndData( context, "preloadVer");
            if(preloadVerTmp != null && !preloadVerTmp.isEmpty() ){
                if( filename.equals( preloadVerTmp ) ){
                    return 0;
                }else{
                    String pathDir = WebViewUrlProtocol.getCachePath(preloadVerTmp);
                    File tmp = new File(pathDir);
                    if( tmp.exists() ){
                        WebViewUrlProtocol.deleteDir(tmp.getParent());
                        GameUtils.setCodeAndData(context , "preloadVer" , "");
                    }
                }
            }
        }
        return 1;
    }

    public boolean isIndexRequest(String url){
        // A substring match: any URL containing the whole gameUrl counts, such as gameUrl followed
        // by a query string, but other pages on the same host do not.
        return url.contains( Gloable.appinfo.get("gameUrl") );
    }

    /**
     * OK dismisses the dialog and reloads the page. No dismisses it, finishes the Activity and
     * then ends the process with System.exit(0).
     */
    public void showReconnectTip(final Context context , String tipInfo) {
        final ConnectNetTip connectNetTip = new ConnectNetTip(context, tipInfo);
        connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                GameSysWebView.this.reload();
            }
        });
        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                ( (Activity)context ).finish();
                System.exit(0);
            }
        });
        connectNetTip.show();
    }

    /**
     * Creates only the parent directories of path, and only when both the file and its parent are
     * missing; the file itself is not created.
     */
    public void mkDir(String path){
        File ftmp = new File( path );
        if( ! ftmp.exists() ){
            File dir = new File( ftmp.getParent() );
            if( !dir.exists() ){
                dir.mkdirs();
                return;
            }
        }
    }

    @Override
    public void evaluateJavascript(String script){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // js return value;
                }
            });
        }
    }
}
