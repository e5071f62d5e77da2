/*
 * Bridges a WebView page and the native app in both directions. Page calls arrive as query strings
 * that start with the header constant, carrying JSON with a functionName and an optional arguments
 * array. The first letter of functionName picks the delegate that handles the call, and G-prefixed
 * calls are handled here: launching, updates, restarts, exit, opening other apps, load errors,
 * event upload and dialogs. Native-to-page calls are built as javascript: URLs whose arguments are
 * Base64-packed and loaded through MainActivity. The shared singleton owns the delegates, so every
 * entry point sees the same delegate state.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.sf.flat.sj.AnalyticsJSDelegate;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.sj.SocialJSDelegate;
import com.sf.flat.sj.SystemJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.MyPostTask;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptSupport {

    public static final String TAG = "JavaScriptSupport";

    /**
     * Single-letter prefixes that route a functionName. onJavaScriptCall tests them in the order
     * S, A, M, D, G, P, so each prefix must stay distinct from the others.
     */
    public static final String GB = "G";
    public static final String Social = "S";
    public static final String Analytics = "A";
    public static final String Sys = "M";
    public static final String DA = "D";
    public static final String PAY = "P";

    /**
     * A query must start with this header, followed by exactly one separator character, before the
     * JSON payload.
     */
    public static final String SFHEADER = "sfgamecenter";

    /**
     *  社交相关
     */
    public SocialJSDelegate socialJSDelegate = new SocialJSDelegate();
    /**
     *  统计相关
     */
    public AnalyticsJSDelegate analyticsJSDelegate = new AnalyticsJSDelegate();
    /**
     *  系统相关
     */
    public SystemJSDelegate systemJSDelegate = new SystemJSDelegate();

    /**
     * Unlike the other delegates, this one is created in the private constructor. It is still set
     * before get() can hand out the instance.
     */
    public DAJSDelegate daJSDelegate;


    /**
     * The singleton is created eagerly when the class loads, so get() never returns null and needs
     * no locking.
     */
    private static JavaScriptSupport instance = new JavaScriptSupport();


    public SocialJSDelegate getSocialJSDelegate() {
        return socialJSDelegate;
    }

    public AnalyticsJSDelegate getAnalyticsJSDelegate() {
        return analyticsJSDelegate;
    }

    public SystemJSDelegate getSystemJSDelegate() {
        return systemJSDelegate;
    }

    public DAJSDelegate getDaJSDelegate() {
        return daJSDelegate;
    }

    private JavaScriptSupport() {
        /**
         *  数据支持相关
         */
        daJSDelegate = new DAJSDelegate();
    }

    public static JavaScriptSupport get() {
        return instance;
    }


    /**
     * 给H5发送CB回调
     */
    public void eventBack() {
        // With no arguments, builderJavaScript yields "javascript:_$CB$onBack()".
        doJavaScript("_$CB$onBack");
    }

    /**
     * Result payloads of the form {"r":...} with the values ok, fail or cancel.
     */
    public static final String success = "{\"r\":\"ok\"}";

    public static final String fail = "{\"r\":\"fail\"}";

    public static final String cancel = "{\"r\":\"cancel\"}";


    /**
     * Indexes 0 (url) and 1 (destroy callback) are required, and getString throws if they are
     * absent. Indexes 2 and 3 default to 0.
     */
    private void launch(JSONArray jsonArray) throws JSONException {
        final String url = jsonArray.getString(0);
        final String onDestroyCb = jsonArray.getString(1);
        final int registerId = jsonArray.optInt(2, 0);
        final int gameId = jsonArray.optInt(3, 0);
        LogHelper.e("test", "launch cb:" + onDestroyCb);
        // Navigation runs on a new background thread, so this method returns before navi finishes.
        new Thread(() -> NavigationReqHelper.get().navi(url, onDestroyCb, registerId, gameId)).start();
    }

    /**
     * Arguments: 0 gId, 1 callback, 2 flags (default 0), 3 url, 4 apkId (default 0) and an
     * optional 5 importApkId. The update always starts. The extra index only decides whether
     * MainActivity records the whole array for a later retry.
     */
    public void update(JSONArray jsonArray) throws JSONException {
        String gId = jsonArray.getString(0);
        String callback = jsonArray.getString(1);
        int flags = jsonArray.optInt(2, 0);
        String url = jsonArray.getString(3);

        int apkId = jsonArray.optInt(4, 0);
        if (jsonArray.length() > 5) {
            int importApkId = jsonArray.optInt(5, 0);
            // 2 代表H5更新版
            if (callback.equalsIgnoreCase("2")) {

                // 如果重要更新的version值绝对相等
                if (apkId == importApkId) {
                    MainActivity.getMainActivity().isMandatoryUpdate = true;
                    MainActivity.getMainActivity().retryUpdateInfo = jsonArray;
                }
            } else if (callback.equalsIgnoreCase("1")) {
                //xframework版本替换 强制升级
                if (XFramework.getVersionCode() < importApkId) {
                    MainActivity.getMainActivity().isForceApkUpdate = true;
                    MainActivity.getMainActivity().retryUpdateApkInfo = jsonArray;

                }

            }

        }

        LogHelper.e("test", "update url:" + url);
        UpdateHelper.get().start(callback, url, flags, gId, apkId);
    }

    private void restart(JSONArray jsonArray) throws JSONException {
        // optInt defaults to 0, so a missing flag ends up in the not-supported branch. Only flag 2
        // restarts.
        int flag = jsonArray.optInt(0);
        if (flag == 2) {
            MainActivity.getMainActivity().restartCommon();
        } else {
            LogHelper.e(TAG, "not support");
        }
    }

    /**
     * h5拉互推调用
     */
    private void hutuiAct(JSONArray jsonArray) throws JSONException {
        LogHelper.e("hutuiAct", "hutuiAct" + jsonArray.toString());
        // Argument 0 is itself a JSON object encoded as a string. It is parsed a second time to
        // read type, zip, gid, pname and src. Missing keys default to a single space.
        String actJson = jsonArray.getString(0);
        JSONObject jsonObject = new JSONObject(actJson);
        int actTp = jsonObject.optInt("type");
        String zip = jsonObject.optString("zip", " ");
        String gid = jsonObject.optString("gid", " ");
        String pname = jsonObject.optString("pname", " ");// apk 包名
        String src = jsonObject.optString("src", " ");// 浏览器打开url
        LogHelper.e("hutuiAct", "src" + src);
        if (actTp == 2) { // apk类型
            hutuiActApk(pname, zip, gid);
        } else if (actTp == 5 || actTp == 6) { // 浏览器打开

            Uri uri = Uri.parse(src);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MainActivity.getMainActivity().startActivity(intent);

        }
    }

    /**
     * If the package is installed, its launch intent is started from the application context.
     * Otherwise HuiTuiHelper is handed the zip and gid.
     */
    private void hutuiActApk(String pname, String zip, String gid) {
        LogHelper.e("hutuiAct", "hutuiActApk");
        boolean isInstall = Utils.isAppInstalled(pname);
        if (isInstall) {
            PackageManager packageManager = XFramework.getApplicationContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pname);
            XFramework.getApplicationContext().startActivity(intent);

        } else {
            LogHelper.e("hutuiAct", "start");
            HuiTuiHelper.get().start(zip, gid);
        }
    }

    private String getGlobalFunctionName(String name) {
        // Example: "launch" becomes "Glaunch", which is the form onGB compares against.
        return GB + name;
    }

    /**
     * Returns true only when the name matches one of the handled G functions. An unknown name
     * returns false. JSONExceptions from the handlers propagate to onJavaScriptCall.
     */
    private boolean onGB(String functionName, JSONArray jsonArray) throws JSONException {

        if (functionName.equals(getGlobalFunctionName("launch"))) {
            launch(jsonArray);
            return true;
        } else if (functionName.equals(getGlobalFunctionName("update"))) {
            update(jsonArray);
            return true;
        } else if (functionName.equals(getGlobalFunctionName("restart"))) {
            restart(jsonArray);
            return true;
        } else if (functionName.equals(getGlobalFunctionName("exit"))) {
            MainActivity.safeExit();
            return true;
        } else if (functionName.equals(getGlobalFunctionName("hutuiAct"))) { // H5拉起互推应用
            hutuiAct(jsonArray);
            return true;
        } else if (functionName.equals(getGlobalFunctionName("loadErr"))) { // 网页加载出错
            onLoadErr(jsonArray);
            return true;
        } else if (functionName.equals(getGlobalFunctionName("appUploadEvent"))) {// 网页事件上报
            appUploadEvent(jsonArray);
            return true;
        }else if (functionName.equals(getGlobalFunctionName("showDialog"))) {// 启动弹窗
            showDialog(jsonArray);
            return true;
        }

        return false;
    }

    /**
     * 参数: callback, title, content, buttonOK, buttonCancel
     */
    private void showDialog(JSONArray jsonArray) {
        try {
            String callback = jsonArray.getString(0);
            int len = jsonArray.length();
            String title ="";
            String content="";
            String buttonOK="";
            String buttonCancel = "";
            if (len>4){

                title = jsonArray.getString(1);
                title = getUrlDecodeStr(title);

                content =  jsonArray.getString(2);
                content = getUrlDecodeStr(content);

                buttonOK =  jsonArray.getString(3);
                buttonOK = getUrlDecodeStr(buttonOK);

                buttonCancel = jsonArray.getString(4);
                buttonCancel = getUrlDecodeStr(buttonCancel);
            }
            if (TextUtils.isEmpty(content)) return;
            if (TextUtils.isEmpty(buttonOK)) return;

            MainActivity.getMainActivity().onShowDialog(callback,title,content,buttonOK,buttonCancel);

        } catch (JSONException e) {
        }

    }

    /**
     * The error text at index 1 is optional and URL-decoded. An empty string is passed when it is
     * absent.
     */
    private void onLoadErr(JSONArray jsonArray) {
        try {
            String errUrl = jsonArray.getString(0);
            String errs = "";
            if(jsonArray.length() > 1){
                errs = jsonArray.getString(1);

                errs = getUrlDecodeStr(errs);

            }

            MainActivity.getMainActivity().onLoadErr(errUrl,errs);


        } catch (JSONException e) {
        }
    }

    public static String getUrlDecodeStr(String str) {
        String res="";
        try {
            // 保留字面的 "+"，避免被解码成空格
            str = str.replace("+", "@#@");

            res = URLDecoder.decode(str,"UTF-8");
            res = res.replace("@#@", "+");
        } catch (Exception e) {
            res = "";
        }
        return res;
    }

    /**
     *  数据上报
     * @param jsonArray url myEvent myExt
     */
    private void appUploadEvent(JSONArray jsonArray) {
        try{
            String url = jsonArray.getString(0);
            String event = jsonArray.getString(1);
            String ext = jsonArray.getString(2);

            new MyPostTask().execute(url, event, ext);

        }catch (JSONException e){

        }

    }

    /**
     * Returns false only for queries without the header. Any query with the header counts as
     * handled and returns true, even if it is malformed, unknown, rejected by its delegate or
     * throws. Errors are caught and logged.
     */
    public boolean onJavaScriptCall(String query) {
        if (query.startsWith(SFHEADER)) {
            try {
                // 跳过协议头及其后的分隔符
                String jsonStr = query.substring(SFHEADER.length() + 1);
                JSONObject jsonObject = new JSONObject(jsonStr);
                String functionName = jsonObject.getString("functionName");
                // This stays null when "arguments" is absent, and null is passed to the delegates
                // as is. A G handler that reads it throws, and the catch below logs the error.
                JSONArray jsonArray = null;
                if (jsonObject.has("arguments")) {
                    jsonArray = jsonObject.getJSONArray("arguments");
                    LogHelper.e(TAG, " js call:" + functionName + " " + jsonArray.toString());

                } else {
                    LogHelper.e(TAG, " js call:" + functionName);

                }
                if (functionName.startsWith(Social)) {
                    if (socialJSDelegate.onSocial(functionName, jsonArray))
                        return true;
                } else if (functionName.startsWith(Analytics)) {

                    if (analyticsJSDelegate.onAnalytics(functionName,jsonArray))
                        return true;

                } else if (functionName.startsWith(Sys)) {
                    if (systemJSDelegate.onSys(functionName, jsonArray))
                        return true;
                } else if (functionName.startsWith(DA)) {
                    if (daJSDelegate.onDA(functionName,jsonArray))
                        return true;
                } else if (functionName.startsWith(GB)) {
                    if (onGB(functionName, jsonArray))
                        return true;
                } else if (functionName.startsWith(PAY)) {
                    // P-prefixed calls are acknowledged without any handling.
                    return true;
                }

            } catch (Throwable throwable) {
                LogHelper.e(TAG, " javaScriptCall err:" + throwable);
            }

            return true;
        }
        return false;
    }
    /**
     * Builds the script with builderJavaScript and loads it into the page through MainActivity.
     */
    public void doJavaScript(String name, Object... senddatas) {
        MainActivity.getMainActivity().loadURLCommon(builderJavaScript(name, senddatas));
    }


    /**
     * The arguments' toString values are joined with commas and Base64-encoded without line wraps
     * into one quoted "$B64$..." argument. Example: name f with 1 and "x" joins to "1,x", giving
     * javascript:f('$B64$' followed by the encoding of "1,x"). With no arguments the result is
     * javascript:f(). A null argument throws a NullPointerException.
     */
    public static String builderJavaScript(String name, Object... senddatas) {
        StringBuilder sb=new StringBuilder();
        sb.append("javascript:");
        sb.append(name);
        sb.append("(");
        StringBuilder sbSendData = new StringBuilder();
        if (senddatas.length > 0) {
            for (int i = 0; i < senddatas.length; ++i) {
                sbSendData.append(senddatas[i].toString());
                if (i < senddatas.length - 1) {
                    sbSendData.append(",");
                }
            }
            sb.append("'$B64$" + Base64.encodeToString(sbSendData.toString().getBytes(), Base64.NO_WRAP) + "'");
        }
        sb.append(")");
        return sb.toString();
    }



    /**
     * The JavascriptInterface methods below are directly callable from page script once this
     * object is added to the WebView. They forward to the delegates.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String getProperty(String key) {
        return systemJSDelegate.getProperty(key);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void setProperty(String key, String value) {
        systemJSDelegate.setProperty(key, value);
    }

    /**
     * Merges the support flags from the social delegate, the DA delegate and the shell-update flag
     * into one JSON object. Any throwable yields "".
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String socialIsSupport() {
        try {
            final JSONObject ret = new JSONObject();

            socialJSDelegate.initSupport(ret);
            daJSDelegate.initSupport(ret);
            initShellUpdateSupport(ret);

            return ret.toString();
        } catch (Throwable t) {

        }

        return "";
    }

    public static void initShellUpdateSupport(JSONObject ret){
        try {
            // Always reports shell update support as 1. A put error is ignored.
            ret.put("shellUpdate",1);
        } catch (Throwable t){

        }

    }


}
