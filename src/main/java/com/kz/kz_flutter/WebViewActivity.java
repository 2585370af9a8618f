/*
 * Hosts an X5 web page whose address, session token, share-icon flag and app allow list all come
 * from the launching intent, with a title bar, a loading animation and an optional bottom share
 * sheet. The page title and load progress reach the title bar and loading image through the chrome
 * client and one shared web listener. Link clicks are routed by scheme: "kuaizhi" opens
 * MainActivity, http and https load in place, and any other scheme opens an installed app only if
 * the allow list names it. Share sheet taps become integer codes sent to Flutter through
 * PushPlugin's method channel as "shareWeb".
 */
package com.kz.kz_flutter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.ycbjie.webviewlib.InterWebListener;
import com.ycbjie.webviewlib.X5WebChromeClient;
import com.ycbjie.webviewlib.X5WebView;
import com.ycbjie.webviewlib.X5WebViewClient;

import io.flutter.plugins.push.PushPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on the share dialog rows; the back icon and the share icon use their own
 * anonymous listeners.
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private X5WebView webView;
    private X5WebChromeClient webChromeClient;
    /**
     * When not null, it is written as a "Token=<value>" cookie for the start URL before the page
     * loads.
     */
    private String injectToken;
    private boolean shareIcon;
    /**
     * Stays null if parsing the "app_allow_list" extra throws JSONException; it is read only for
     * links whose scheme is not kuaizhi, http or https.
     */
    private ArrayList<AllowItem> allowItems;
    private TextView mTvTitle;
    private ImageView mIvLoading;
    private ImageView mIvShare;
    /**
     * Rebuilt on every share icon tap, so this field always holds the most recently shown dialog.
     */
    private Dialog bottomDialog;

    /**
     * Set on both the chrome client and the web view client, so progress updates and the hide call
     * can come from either one.
     */
    private InterWebListener interWebListener = new InterWebListener() {

        @Override
        public void hindProgressBar() {
            System.out.println("hindProgressBar");
            mIvLoading.setVisibility(View.GONE);
        }

        @Override
        public void showErrorView() {

        }

        @Override
        public void startProgress(int newProgress) {
            System.out.println("newProgress = " + newProgress);
            // For example, progress 50 shows the loading image and 90 hides it; any value from 81
            // up counts as loaded.
            if (newProgress > 80) {
                mIvLoading.setVisibility(View.GONE);
            } else {
                mIvLoading.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Activity全局控制回退事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history, and the activity closes only when there is no earlier
        // page. When it closes, the method returns false, so the key event continues on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(webView.canGoBack()){
                webView.goBack();
                return true;
            }else{
                handleFinish();
            }
        }
        return false;
    }

    public void handleFinish()
    {
        // On Lollipop and later the closing activity plays anim_back_out, and the enter animation
        // id of 0 means the activity underneath gets none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finish();
            overridePendingTransition(0, R.anim.anim_back_out);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy(){
        // The view is taken out of its parent before destroy(). Any exception is only logged, so
        // super.onDestroy() always runs.
        try {
            if (webView != null){
                webView.clearHistory();

                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        } catch (Exception e) {
            Log.e("X5WebViewActivity", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        Window window = getWindow();
        //5.0及以上版本直接设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Paints the status bar white.
            window.setStatusBarColor(Color.parseColor("#ffffff"));
        }  else {
            //设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //生成一个状态栏大小的矩形
            ViewGroup contentView = findViewById(android.R.id.content);
            // Before Lollipop, the status bar is made translucent and a white view as tall as the
            // status bar is inserted at index 0 of the content frame, so the layout is pushed down
            // below it.
            View statusView = new View(this);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusView.setBackgroundColor(Color.parseColor("#ffffff"));
            //setFitsSystemWindows 这个属性表示 contentview 是否占用状态栏，占用为false
            contentView.getChildAt(0).setFitsSystemWindows(true);
            //添加 statusView 到布局中
            contentView.addView(statusView, 0, lParams);
        }

        webView = findViewById(R.id.web_view);
        mTvTitle = findViewById(R.id.tv_title);
        mIvLoading = findViewById(R.id.iv_loading);
        mIvShare = findViewById(R.id.iv_share);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFinish();
            }
        });
        // The page's title fills the title bar, and a page that closes its own window also closes
        // this activity.
        webChromeClient = new X5WebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                mTvTitle.setText(title);
            }

            @Override
            public void onCloseWindow(WebView webView) {
                super.onCloseWindow(webView);
                handleFinish();
                Log.d("X5WebViewActivity", "Window close");
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webChromeClient.setWebListener(interWebListener);
        X5WebViewClient webViewClient = new X5WebViewClient(webView, webView.getContext()) {
            @Override
            protected boolean onCustomShouldOverrideUrlLoading(String url) {
                // Returning true stops the web view from loading the URL itself.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if(scheme != null){
                    // Deep links with this scheme go to MainActivity as an ACTION_VIEW intent that
                    // carries the full URI.
                    if(scheme.equals("kuaizhi")){
                        Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                        intent.setData(uri);
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                        return true;
                    }else if(scheme.equals("https") || scheme.equals("http")){
                        return super.onCustomShouldOverrideUrlLoading(url);
                    } else {
                        //schame is 非http 或 https的
                        //检测是否安装APP
                        Map<String, Object> params = getAppScheme(url);
                        // For example, if the resolved app's package is "a.b" and the allow list
                        // holds {type: 2, name: "a.b"}, the link opens that app; an entry of type
                        // 1 must instead equal the app's display label.
                        if(params != null){
                            String app_name = (String) params.get("app_name");
                            String package_name = (String) params.get("package_name");
                            if(allowItems != null && !allowItems.isEmpty()){
                                for(int i = 0; i < allowItems.size(); i++){
                                    AllowItem allowItem = allowItems.get(i);
                                    boolean needRun = false;
                                    if(allowItem.type == 1 && allowItem.name.equals(app_name)){
                                        needRun = true;
                                    }else if(allowItem.type == 2 && allowItem.name.equals(package_name)){
                                        needRun = true;
                                    }
                                    if(needRun){
                                        Intent intent = new Intent();
                                        intent.setData(uri);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        startActivity(intent);
                                        return true;
                                    }
                                }
                            }

                        }
                        // Unmatched, unresolved or disallowed schemes still return true, so the
                        // web view never tries to load them as pages.
                        return true;
                    }
                }
                // Reached only when the URL has no scheme.
                return super.onCustomShouldOverrideUrlLoading(url);
            }
        };
        webViewClient.setWebListener(interWebListener);
        webView.setWebViewClient(webViewClient);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        injectToken = intent.getStringExtra("injectToken");
        shareIcon = intent.getBooleanExtra("shareIcon", false);
        String app_allow_list = intent.getStringExtra("app_allow_list");
        Log.d("webview", "url =" + url);
        Log.d("webview", "injectToken set =" + (injectToken != null));
        Log.d("webview", "shareIcon =" + shareIcon);
        Log.d("webview", "app_allow_list =" + app_allow_list);

        try {
            // Each element must be an object; a missing "type" becomes 0 and a missing "name"
            // becomes "", and neither can match, since only types 1 and 2 are checked.
            JSONArray jsonArr = new JSONArray(app_allow_list);
            allowItems = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject temObj = (JSONObject) jsonArr.get(i);
                int type = temObj.optInt("type");
                String name = temObj.optString("name");
                AllowItem item = new AllowItem();
                item.type = type;
                item.name = name;
                allowItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The share icon is shown only when the "shareIcon" extra is true; it defaults to false.
        mIvShare.setVisibility(shareIcon ? View.VISIBLE : View.GONE);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh dialog that spans the full screen width, sits at the
                // bottom and uses the BottomDialog animations.
                bottomDialog = new Dialog(WebViewActivity.this, R.style.BottomDialog);
                View contentView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.dialog_content_normal, null);
                setDialogClick(contentView);
                bottomDialog.setContentView(contentView);

                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                contentView.setLayoutParams(layoutParams);
                bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

                bottomDialog.show();

            }
        });

        //add cookie
        if (injectToken != null) {
            // The cookie is stored before loadUrl so that the first request already carries it.
            WebViewActivity.syncCookie(this, url, "Token=" + injectToken);
        }
        webView.loadUrl(url);


        // Starts hidden; the progress callbacks show or hide it from then on.
        mIvLoading.setVisibility(View.GONE);
        Glide.with(this)
                .asGif()
                .load(R.drawable.loading)
                .into(mIvLoading);
    }

    /**
     * All nine rows send their taps to this activity's onClick, which tells them apart by view id.
     */
    private void setDialogClick(View contentView) {
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.rl_wx_fd).setOnClickListener(this);
        contentView.findViewById(R.id.rl_wx_circle).setOnClickListener(this);
        contentView.findViewById(R.id.rl_wx_qq).setOnClickListener(this);
        contentView.findViewById(R.id.rl_wx_qzone).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share_copy).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share_img).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share_browser).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share_other).setOnClickListener(this);
    }


    /**
     * 16与5.0版本的问题处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // File chooser results are handed back to the chrome client: Lollipop and later take the
        // multi-file callback, older versions take the single-file callback.
        super.onActivityResult(requestCode, resultCode, intent);
        if(webChromeClient == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webChromeClient.uploadMessageForAndroid5(intent, resultCode);
        } else {
            webChromeClient.uploadMessage(intent, resultCode);
        }
    }

    /**
     * return the status bar height
     * */
    public  int getStatusBarHeight() {
        // Reads the platform dimension "status_bar_height" in pixels and returns -1 when that
        // resource cannot be found.
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = -1;
        }
        return result;
    }


    public static void syncCookie(Context context, String url, String cookie) {
        // createInstance must come before getInstance() below; sync() then pushes the cookie to
        // the store the web view reads from.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // 设置为允许写入cookie
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Resolves a VIEW intent for the URL to the activity that would handle it and returns that
     * app's details. It returns null when no app handles it or when any lookup throws.
     */
    private Map<String, Object> getAppScheme(String url) {
        try {
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // 查找能处理该链接的应用
            ComponentName name = intent.resolveActivity(pm);
            if(name == null){
                return null;
            }
            PackageInfo packageInfo = pm.getPackageInfo(name.getPackageName(), 0);
            return getAppData(pm, packageInfo);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the map that getAppScheme returns; the link router reads only "app_name" (the display
     * label) and "package_name".
     */
    private Map<String, Object> getAppData(PackageManager pm,
                                           PackageInfo packageInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_name", packageInfo.applicationInfo.loadLabel(pm)
                .toString());
        map.put("package_name", packageInfo.packageName);
        map.put("version_code", packageInfo.versionCode);
        map.put("version_name", packageInfo.versionName);
        map.put("data_dir", packageInfo.applicationInfo.dataDir);
        return map;
    }


    @Override
    public void onClick(View view) {
        // Codes 0 to 7 follow the row order. Cancel only closes the dialog and sends nothing, and
        // an unmatched id leaves the code at 0.
        List arg = new ArrayList();
        int shareType = 0;
        switch (view.getId()){
            case R.id.tv_cancel:
                bottomDialog.dismiss();
                return;
            case R.id.rl_wx_fd:
                shareType = 0;
                break;
            case R.id.rl_wx_circle:
                shareType = 1;
                break;
            case R.id.rl_wx_qq:
                shareType = 2;
                break;
            case R.id.rl_wx_qzone:
                shareType = 3;
                break;
            case R.id.rl_share_copy:
                shareType = 4;
                break;
            case R.id.rl_share_img:
                shareType = 5;
                // The image share closes this activity first, and its message is sent later (see
                // below).
                handleFinish();
                break;
            case R.id.rl_share_browser:
                shareType = 6;
                break;
            case R.id.rl_share_other:
                shareType = 7;
                break;
        }
        arg.add(shareType);
        // Code 7 also sends the current page URL, with "" standing in when the web view reports
        // none, so Flutter receives [7, url]; every other code is sent alone.
        if(shareType == 7){
            String url = webView.getUrl();
            if(url == null){
                url = "";
            }
            arg.add(url);
        }
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures from the channel call are printed and ignored, so a share tap never
                    // crashes the activity.
                    PushPlugin.methodChannel.invokeMethod("shareWeb", arg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Posted on the tapped view 500 ms later for the image share; every other code is sent at
        // once.
        if(shareType == 5){
            //延迟0.5秒执行
            view.postDelayed(myRunnable, 500);
        }else{
            myRunnable.run();
        }

        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }


    /**
     * One allow list entry: type 1 matches an app's display label and type 2 matches its package
     * name.
     */
    public static class AllowItem {
        int type;
        String name;
    }
}
