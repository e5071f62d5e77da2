/*
 * Hosts the game's web content in one full-screen activity. onCreate builds a root frame that
 * holds a black web-view container and, unless EVHelper.isSFOwnPhone() is true, a LoadingView
 * overlay; it may also start a queued splash. The first onResume checks permissions.
 * startLoadX5Core then creates either an XWebView or a DWebView, directly or after the QbSdk
 * view-init callback or a 10-second timeout, whichever claims waitX5Init first. Progress goes
 * through updateProgress to the LoadingView until a page load or home download resolves and
 * hideLogoView swaps the overlay for the web view. The home-download flags and the overlay
 * handover are guarded by lock.
 */
package com.sf.flat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.col.pp.PPC;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ga.flat.LoadingView;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.LogcatManager;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QbSdk.PreInitCallback so that X5 setup reports back through onCoreInitFinished and
 * onViewInitFinished.
 */
public class MainActivity extends Activity implements QbSdk.PreInitCallback {

    /**
     * Request code for the permission prompt; onRequestPermissionsResult goes on to
     * startLoadX5Core for any result with this code, granted or not.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the gallery pick; onActivityResult shares an image only when the result is
     * OK and the code matches.
     */
    private static final int SHARE_REQ = 1000;
    /**
     * Checked on the first onResume; if any one of these is missing, all three are requested.
     */
    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private FrameLayout rootView = null, webViewframeLayout = null;
    LoadingView mLoadingView = null;
    public IWebView mWebView = null;
    /**
     * Stays true until either onViewInitFinished or the init timeout claims web-view creation;
     * whichever runs first sets it false, and the other then does nothing.
     */
    private boolean waitX5Init = true;
    /**
     * In seconds; multiplied by 1000 for postDelayed.
     */
    private int MAX_WAIT_X5_TIME = 10;
    /**
     * Set in onCreate and read by getMainActivity and safeExit, so it refers to the most recently
     * created instance.
     */
    private static MainActivity mainActivity;
    /**
     * 0 before any web view, 1 once the first page load starts, 2 after a downloaded home restarts
     * the view. It is passed as the LoadingView progress type, and updateH5Loading defers hiding
     * the overlay only while it is 1.
     */
    private int loadingType = 0;
    /**
     * Tells the first onResume, which starts the permission and web-view chain, apart from later
     * resumes.
     */
    private boolean webViewInited = false;
    /**
     * No-op IDaCallback, so subclasses such as SplashCallback override only the events they use.
     */
    static class BaseDaCallback implements IDaCallback {
        @Override
        public void onLoadSuccess() {

        }

        @Override
        public void onClose(int reason, String info, JSONObject extra) {

        }

        @Override
        public void onLoadFail(String msg) {

        }

        @Override
        public void onLoadNativeBaDataSuccess(String data) {

        }

        @Override
        public void onStartPlay() {

        }

        @Override
        public void onClick() {

        }
    }
    /**
     * Parsed queued-splash settings while a splash is pending; cleared when the splash can't play,
     * fails or closes.
     */
    JSONObject mSplashObj = null;

    public static MainActivity getMainActivity(){
        return mainActivity;
    }

    /**
     * Type 0 is the progress phase used while the web view is being set up.
     */
    private void updateXWebViewProgress(int percent) {
        updateProgress(percent, 0);
    }

    /**
     * Becomes a no-op once hideLogoView has nulled mLoadingView.
     */
    private void updateProgress(int percent, int type) {
        if (mLoadingView != null) {

            mLoadingView.updateProgress(percent, type);
        }
    }

    /**
     * Set when a home download starts; during the first load it turns a 100% page load into only
     * setting isCanShowHome.
     */
    private boolean hasNewHome = false;
    /**
     * True while a home download is pending and its 20-second timeout has not fired; success,
     * failure or the timeout clears it.
     */
    public boolean isNeedWaiting = false;
    /**
     * Records that the first page finished while a new home was pending, so a later failure or
     * timeout may hide the overlay.
     */
    private boolean isCanShowHome  = false;
    /**
     * When set, onStartDownloadHome arms no timeout, and a download failure shows a blocking retry
     * dialog that replays retryUpdateInfo.
     */
    public boolean isMandatoryUpdate = false;
    public JSONArray retryUpdateInfo = null;

    /**
     * While set, each later onResume compares element 5 of retryUpdateApkInfo with the installed
     * version code and re-runs the update until that version is met; it also makes
     * onHomeDownloadFail return early.
     */
    public boolean isForceApkUpdate = false;
    public JSONArray retryUpdateApkInfo = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainActivity = this;
        hideSystemUI();

        // Subscribes to share events before the views exist; onDestroy disposes the subscription.
        init();
        //设置统计的间隔时间
        MobclickAgent.setSessionContinueMillis(30 * 1000);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        rootView = new FrameLayout(this);

        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webViewframeLayout = new FrameLayout(this);
        // Black shows behind the web views, which are given a transparent background.
        webViewframeLayout.setBackgroundColor(Color.BLACK);
        rootView.addView(webViewframeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLoadingView = new LoadingView(this);
        // The LoadingView is created in every case, so progress calls still reach it even when it
        // is never attached.
        if(!EVHelper.isSFOwnPhone()) {
            rootView.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        try {
            // GameID comes from the app_id string resource; if the value is not numeric, GameID
            // keeps its previous value.
            XGPathHelper.GameID = Integer.parseInt(Utils.getString(this, "app_id"));
        } catch (Throwable e) {

        }

        setContentView(rootView);
        updateXWebViewProgress(1);


        // Binds before onSplash, which may play a splash straight away.
        DAManager.getInstance().bindActivity(this);
        String nextSplash = getSharedPreferences("JSlocalStorage", MODE_PRIVATE).getString("cmd.da.nextSplash", null);
        // Removed as soon as it is read, so a queued splash is tried at most once even if its JSON
        // fails to parse.
        getSharedPreferences("JSlocalStorage", MODE_PRIVATE).edit().remove("cmd.da.nextSplash").apply();
        if (nextSplash != null) {
            try {
                mSplashObj = new JSONObject(nextSplash);
                int aid = mSplashObj.optInt("aid", -1);
                int cid = mSplashObj.optInt("cid", -1);
                String splashCode = mSplashObj.getString("code");
                // && binds tighter than ||: aid 1 or 18 plays only if preloaded for slot 4 with
                // this code, while aid 12 plays without a preload check. For example, aid 1 with
                // no preload clears mSplashObj, but aid 12 still plays.
                if ((aid == 1 || aid == 18) && DAManager.getInstance().isPreload(aid, 4, splashCode)
                        || aid == 12) {
                    long splashPlayTS = System.currentTimeMillis();
                    // Hides the overlay while the splash shows; SplashListener or SplashCallback
                    // make it visible again.
                    mLoadingView.setVisibility(View.INVISIBLE);
                    DAManager.getInstance().onSplash(aid, cid, splashCode, new SplashListener(this, aid, splashCode, splashPlayTS));
                } else {
                    mSplashObj = null;
                }
            }
            catch(Throwable t) {

            }

        }




    }

    /**
     * Called once, from the first onResume; loading continues either here or in
     * onRequestPermissionsResult after the prompt.
     */
    private void checkPermission() {
        if (shouldAskStoragePermission(this, PERMISSIONS_STORAGE)) {
            requestStoragePermissions(this);
        } else {
            startLoadX5Core();
        }
    }

    private void startLoadX5Core() {
        PPC.init(MainActivity.this, Utils.getString(this, "app_id"));
        if (Utils.isDebug()) {
            LogcatManager.getInstance().startLogcat();
        }
        updateXWebViewProgress(10);
        // On SF-own phones the system DWebView is used and X5 init is skipped.
        if(EVHelper.isSFOwnPhone()) {
            dloadWebView();
        } else if (!QbSdk.isTbsCoreInited()) {
            LogHelper.log("x5 start init");
            QbSdk.initX5Environment(getApplicationContext(), this);
            // After 10 seconds without onViewInitFinished, this falls back to DWebView; if the
            // callback comes later, waitX5Init is already false and it is ignored.
            UIKit.postDelayed(MAX_WAIT_X5_TIME * 1000, () -> {
                LogHelper.log("x5 init timeout loadingType: " + loadingType + " waitX5Init:" + waitX5Init);
                if (waitX5Init) {
                    waitX5Init = false;
                    dloadWebView();
                }
            });
        } else {
            LogHelper.log("x5 inited ");
            // With the core already initialised, the X5-backed view is built at once.
            xloadWebView();
        }
    }

    /**
     * Page-load progress from the web content. At 100 the overlay is hidden, unless a new home is
     * pending during the first load (loadingType 1), in which case only isCanShowHome is set. For
     * example, 100 with loadingType 2 hides it.
     */
    public void updateH5Loading(int progress) {
        // update LoadingView
        LogHelper.log("updateH5Loading:" + progress);
        if (mLoadingView == null) {
            return;
        }

        updateProgress(progress, loadingType);
        if (progress == 100) {
            if (hasNewHome && loadingType == 1) {
                isCanShowHome = true;
            } else {
                hideLogoView();
            }
        }
    }

    public void downloadH5Progress(int progress) {
        // Type 3 is the phase used for home-download progress.
        updateProgress(progress, 3);
    }

    /**
     * Relaunches the app's own launch intent with CLEAR_TOP and a REBOOT extra, then ends the
     * process with System.exit(0). A null launch intent throws and is only logged.
     */
    public void forceUsedX5() {
        UIKit.post(() -> {
            try {
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("REBOOT", "reboot");
                startActivity(i);
                System.exit(0);
            } catch (Throwable t) {
                LogHelper.e(TAG, "Throwable forceUsedX5" + t.getMessage());
            }
        });
    }

    /**
     * Guards the overlay handover and the home-download flags shared between posted runnables and
     * download callbacks.
     */
    private Object lock = new Object();

    /**
     * Acts only when both the overlay and the web view exist. After it nulls mLoadingView, later
     * calls do nothing, and the fake progress loop also stops.
     */
    public void hideLogoView() {
        LogHelper.e(TAG, "hideLogoView");
        UIKit.post(() -> {
            synchronized (lock) {
                if (mLoadingView != null && mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                    mLoadingView.timeCancel();
                    // Mirrors the condition in onCreate, so the overlay is removed only if it was
                    // added.
                    if(!EVHelper.isSFOwnPhone())rootView.removeView(mLoadingView);
                    mLoadingView = null;
                }
            }
        });

    }

    /**
     * Non-cancelable error dialog; an empty err falls back to the default network message, and
     * Retry runs the JS callback cb. Nothing is shown once the activity is finishing.
     */
    public void onLoadErr(final String cb, final String err) {
        UIKit.post(() -> {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                if (TextUtils.isEmpty(err)) {
                    builder.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
                } else {
                    builder.setMessage(err);
                }

                builder.setPositiveButton("重试", (dialog, which) -> {
                    dialog.dismiss();
                    JavaScriptSupport.get().doJavaScript(cb);
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Returns early if any web view exists, so the timeout and the init callback can never build
     * two. The view goes in at index 0, below banners, and stays invisible until hideLogoView or a
     * later onResume shows it.
     */
    public void dloadWebView() {
        if (mWebView != null) {
            return;
        }
        try {
            DWebView view = new DWebView(this);
            mWebView = view;

            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(view, 0, layoutParam);
            view.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote web debugging is enabled only in debug builds launched with the webDebug
                // extra.
                if (Utils.isDebug() && getIntent().getBooleanExtra("webDebug", false)) {
                    DWebView.setWebContentsDebuggingEnabled(true);
                }
            }
            view.loadUrl(getStartUrl());
            view.setBackgroundColor(Color.TRANSPARENT);
            // Resumed explicitly, because the activity's own onResume has already run by the time
            // the view is created.
            view.onResume();
            view.setFocusable(true);
            fakeXWebViewProgress();

            // Marks the first page load, which changes how updateH5Loading treats 100 while a new
            // home is pending.
            loadingType = 1;
        } catch (Throwable e) {
            LogHelper.e(TAG, "!! dloadWebView: " + e.getMessage());
        }

    }

    /**
     * Same setup as dloadWebView but with XWebView. Any exception calls dloadWebView, which builds
     * a DWebView only if mWebView is still null.
     */
    public void xloadWebView() {
        if (mWebView != null) {
            return;
        }

        try {
            XWebView view = new XWebView(this);
            mWebView = view;
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(view, 0, layoutParam);
            view.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Utils.isDebug() && getIntent().getBooleanExtra("webDebug", false)) {
                    XWebView.setWebContentsDebuggingEnabled(true);
                }
            }
            view.loadUrl(getStartUrl());

            view.setBackgroundColor(Color.TRANSPARENT);
            view.onResume();
            view.setFocusable(true);
            fakeXWebViewProgress();
            loadingType = 1;
        } catch (Throwable e) {
            dloadWebView();
            LogHelper.e(TAG, "!! xloadWebView: " + e.getMessage());
        }

    }

    /**
     * Debug builds may override the page with the forceUrl extra; otherwise XGPathHelper chooses
     * the home path, with the bundled asset page as the given default.
     */
    private String getStartUrl() {
        String forceUrl = Utils.isDebug() ? getIntent().getStringExtra("forceUrl") : null;
        return forceUrl != null ? forceUrl : XGPathHelper.getHomePath("file:///android_asset/app/index.html", true);
    }

    /**
     * Re-posts itself every 20 ms, asking for appPercent + 1, until appPercent reaches 100 or
     * hideLogoView has removed the overlay.
     */
    private void fakeXWebViewProgress() {
        UIKit.postDelayed(20, new Runnable() {
            @Override
            public void run() {
                synchronized(lock) {
                    if (mLoadingView != null) {
                        updateXWebViewProgress(mLoadingView.appPercent + 1);
                        if (mLoadingView.appPercent < 100) {
                            fakeXWebViewProgress();
                        } else {
                            LogHelper.log("fakeXWebViewProgress finish");
                        }
                    }
                }
            }
        });
    }


    /**
     * False before any web view exists.
     */
    public boolean isX5() {
        if (mWebView != null) {
            return mWebView.isX5();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Immersive sticky full screen with the navigation bar hidden; from API 28 (P), content also
     * extends into short-edge display cutouts. onResume reapplies it.
     */
    private void hideSystemUI() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(params);
    }

    public boolean hasNewHome() {
        return hasNewHome;
    }

    /**
     * Marks a pending home download. Unless the update is mandatory, a 20-second timeout stops
     * waiting and hides the overlay if the first page has already finished; if the download
     * resolves first, the cleared isNeedWaiting makes the timeout a no-op.
     */
    public void onStartDownloadHome() {
        LogHelper.e(TAG, "onStartDownloadHome");
        hasNewHome = true;
        isNeedWaiting = true;
        if (isMandatoryUpdate) {
            return;
        }
        UIKit.postDelayed(20000, () -> {
            synchronized(lock) {
                if (isNeedWaiting) {
                    isNeedWaiting = false;
                    hasNewHome = false;
                    if (isCanShowHome) {
                        LogHelper.e(TAG, "time out 20");
                        hideLogoView();
                    }
                }
            }
        });
    }

    /**
     * Clears the wait, then restarts the web view at the home path and sets loadingType 2, so the
     * next 100% load hides the overlay. It does nothing if the overlay is already gone.
     */
    public void onHomeDownloadSuccess() {
        LogHelper.e(TAG, "onHomeDownloadSuccess");
        synchronized(lock) {
            isNeedWaiting = false;
        }
        UIKit.post(() -> {
            if(mLoadingView!=null) {
                restartCommon();
                onSecondLoadStart();
            } else {
                LogHelper.e(TAG, "!! mLoadingView null");
            }
        });

    }

    /**
     * Ignored during a forced APK update. A mandatory update gets a blocking retry dialog.
     * Otherwise the flags are cleared, and the overlay is hidden now if the page is done, or by
     * updateH5Loading at 100 because hasNewHome is now false.
     */
    public void onHomeDownloadFail() {
        LogHelper.e(TAG, "onHomeDownloadFail");

        if(isForceApkUpdate){
            return ;
        }
        synchronized(lock) {
            if (isMandatoryUpdate) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
                builder.setCancelable(false);
                builder.setPositiveButton("重试", (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        JavaScriptSupport.get().update(retryUpdateInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                builder.show();
            } else {
                isNeedWaiting = false;
                hasNewHome = false;
                if (isCanShowHome) {
                    hideLogoView();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(!webViewInited) {
            webViewInited = true;
            //check 一下是否有权限需要处理
            checkPermission();
        } else {
            hideSystemUI();
            if (mWebView != null) {
                // Shows the web view only after the overlay has been removed, for example after a
                // splash or a pause.
                if(mLoadingView==null&&!mWebView.isShown())mWebView.setVisibility(View.VISIBLE);
                mWebView.onResume();
            }
            // 200 ms after returning from a social share, if no result was delivered, the JS
            // callback gets {"r":"fail"} and the share is marked as handled.
            if (Utils.isSocial) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Utils.isSocialCB && Utils.getCallback() != null) {
                            Utils.isSocialCB = true;
                            Utils.isSocial = false;
                            LogHelper.log("qq onResume");
                            JavaScriptSupport.get().doJavaScript(Utils.getCallback(), "{\"r\":\"fail\"}");
                        }
                    }
                }, 200);
            }

            LogHelper.log("~~~~~onResume: isForceApkUpdate->"+isForceApkUpdate);
            if(isForceApkUpdate) {
                int requiredVersion = 0;
                // Element 5 is the required version code. For example, with 6 or more entries,
                // element 5 = 120 and an installed 118, the update re-runs; with 5 or fewer
                // entries the required version is 0 and the flag is cleared.
                if (retryUpdateApkInfo != null && retryUpdateApkInfo.length() > 5) {
                    requiredVersion = retryUpdateApkInfo.optInt(5, 0);
                }
                int nowVersion = XFramework.getVersionCode();
                if (nowVersion < requiredVersion) {
                    try {
                        JavaScriptSupport.get().update(retryUpdateApkInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isForceApkUpdate = false;
                }
            }
        }
        MobclickAgent.onResume(this);

    }


    public void loadURLCommon(String url) {
        if (mWebView != null)
            mWebView.loadUrl(url);
    }

    /**
     * Reloads from the home path, which may now point to the downloaded home.
     */
    public void restartCommon() {

        LogHelper.e("", "restartCommon");
        synchronized(lock) {
            if (mWebView != null) {

                mWebView.restart(XGPathHelper.getHomePath("file:///android_asset/app/index.html", true));
            }
        }
    }

    public void onSecondLoadStart() {
        loadingType = 2;
    }

    /**
     * X5 core ready; moves progress to 20.
     */
    @Override
    public void onCoreInitFinished() {
        LogHelper.log("x5 onCoreInitFinished");
        updateXWebViewProgress(20);
    }

    /**
     * Ignored if the timeout already fell back to DWebView. Otherwise progress moves to 30, and a
     * posted task builds the X5 or system view according to isX5.
     */
    @Override
    public void onViewInitFinished(boolean isX5) {
        LogHelper.log("x5 onViewInitFinished:" + isX5 + " waitX5Init:" + waitX5Init);
        if (waitX5Init) {
            waitX5Init = false;
            updateXWebViewProgress(30);
            UIKit.post(() -> {
                if (isX5) {
                    xloadWebView();
                } else {
                    dloadWebView();
                }

            });
        }
    }

    /**
     * 6.0主动获取SDCARD下面的权限判断
     *
     */
    public static boolean shouldAskStoragePermission(Activity activity,
                                                     String[] permissions) {
        // True only above API 22 when at least one listed permission is not granted; lower API
        // levels and any thrown error give false.
        boolean shouldAsk = false;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < permissions.length; i++) {
                    int granted = ActivityCompat
                            .checkSelfPermission(activity,permissions[i]);
                    if (granted != PackageManager.PERMISSION_GRANTED) {
                        list.add(permissions[i]);
                        shouldAsk = true;
                    }
                }
                if (list.size() > 0) {
                    shouldAsk = true;
                }
            }
        } catch (Throwable e) {
        }

        return shouldAsk;
    }

    /**
     * 启动SDCARD权限申请
     *
     */
    public static void requestStoragePermissions(Activity activity) {
        // Requests every listed permission, including those already granted.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * 回调
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // The ad SDK may then ask for its own permissions; loading proceeds either way.
            TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
            startLoadX5Core();
        }
    }

    public void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // The picked image comes back in onActivityResult under SHARE_REQ.
        startActivityForResult(intent, SHARE_REQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SHARE_REQ) {
            if (data != null) {
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                    // The event type picks the share target: 1 for wxShareImageImpl, 2 for the
                    // timeline; other types and any decode error are dropped silently.
                    if (event != null && bmp != null) {
                        if (event.type == 1) {
                            JavaScriptSupport.get().getSocialJSDelegate().wxShareImageImpl(bmp,
                                    event.callback);
                        } else if (event.type == 2) {
                            JavaScriptSupport.get().getSocialJSDelegate().wxShareImageTimeLine
                                    (bmp, event.callback);
                        }
                    }
                } catch (Throwable e) {

                }
            }
        }
        // Every result, shared or not, is also passed to SocialHandler.
        SocialHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SocialHandler.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Last WXShareEvent received from RxBus, kept until the gallery result arrives.
     */
    private Events.WXShareEvent event = null;

    private Disposable shareEvents = null;

    /**
     * Subscribes on io and observes on the main thread. Each WXShareEvent is stored and opens the
     * gallery; other events are ignored.
     */
    private void init() {
        shareEvents = RxBus.getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof Events.WXShareEvent) {
                        event = (Events.WXShareEvent) o;
                        launchGallery();
                    }
                });
    }

    /**
     * Finishes the activity held in mainActivity and resets the X5 status to X5_NO_INIT.
     */
    public static void safeExit() {

        UIKit.post(()->{
            getMainActivity().finish();
            XFramework.setX5Status(XFramework.X5_NO_INIT);
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        shareEvents.dispose();
        LogcatManager.getInstance().stopLogcat();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Only logs the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogHelper.log("onConfigurationChanged land");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogHelper.log("onConfigurationChanged port");
        }
    }

    /**
     * ori uses Configuration orientation values: landscape requests landscape, and any other value
     * requests portrait. For example, ORIENTATION_LANDSCAPE while in portrait switches to
     * landscape; a matching value does nothing.
     */
    public void updateOrientation(int ori) {
          if (ori != this.getResources().getConfiguration().orientation) {
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.log("back onBackPressed");
        // Back is handled entirely by the JS side; super is not called, so back never finishes the
        // activity on its own.
        JavaScriptSupport.get().eventBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // PPC.dt sees every touch before normal dispatch.
        PPC.dt(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void addBannerView(View bv, ViewGroup.LayoutParams lp) {
        // Added after the web view, which sits at index 0, so banners draw on top of it.
        webViewframeLayout.addView(bv, lp);
    }

    /**
     * An empty title, ok or cancel leaves that part out; cb gets {"r":"ok"} or {"r":"cancel"}. The
     * dialog can't be cancelled, so with no button text it has no way to be dismissed.
     */
    public void onShowDialog(String cb, String title, String content, String ok, String cancel){

        UIKit.post(()-> {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if(!TextUtils.isEmpty(title))builder.setTitle(title);
                builder.setMessage(content);
                if(!TextUtils.isEmpty(ok))builder.setPositiveButton(ok, (dialog, which) -> {
                    dialog.dismiss();
                    JavaScriptSupport.get().doJavaScript(cb, "{\"r\":\"ok\"}");
                });
                if (!TextUtils.isEmpty(cancel)) {
                    builder.setNegativeButton(cancel, (dialog, which) -> {
                        dialog.dismiss();
                        JavaScriptSupport.get().doJavaScript(cb, "{\"r\":\"cancel\"}");
                    });
                }
                builder.setCancelable(false);
                builder.show();
            }
        });

    }

}
