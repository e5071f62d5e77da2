/*
 * Keeps a registry of IDADelegate instances keyed by integer sid and routes init, preload, play
 * and close calls to the delegate for that sid. A missing sid or a thrown error becomes a callback
 * or a log line. The constructor fills the registry, and the en* switches change it later.
 * bindActivity records screen metrics in DAConfig and gives one banner container to every
 * delegate. Separately, the class posts JSON reports to a server whose address depends on
 * SharedPreferences flags, running each POST on a single background thread so reports go out one
 * at a time in call order.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAManager {
    private static DAManager instance = null;
    /**
     * One worker thread with an unbounded queue, so the posts from onEvent, onSplash and
     * onSplashEnd run one after another in submission order. The queue never fills, so while the
     * pool runs the abort policy does not reject them.
     */
    private ThreadPoolExecutor executorPool = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors
            .defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    /**
     * Posts to the main thread; it is created in getInstance rather than the constructor and
     * handed out by getHandler.
     */
    private Handler mDaHandler;
    /**
     * Lookup returns null for an unregistered sid, which each routing method below treats as
     * unsupported.
     */
    private HashMap<Integer,IDADelegate>  mMapDaDelegate = new HashMap<>();
    /**
     * These two fields are set only by bindActivity; install reads them to bind delegates added
     * afterwards.
     */
    private FrameLayout mBannerContainer;
    private MainActivity mActivity;
    private DAManager() {
        // Key 1 is always registered, keys 8, 12 and 13 only when EVHelper.isSFOwnPhone() is
        // false, and key 17 only through enHongYi.
        mMapDaDelegate.put(1, new DACSJDelegate());
        if(!EVHelper.isSFOwnPhone() ) {
            mMapDaDelegate.put(8, new MintegralDelegate());
            mMapDaDelegate.put(12, new SigmobDelegate());
            mMapDaDelegate.put(13, new DAKuaiShouDelegate());
        }
    }

    /**
     * Each en* switch either puts a new delegate instance under its fixed key, replacing any
     * existing one, or removes the key so later calls for it report not supported. If the new
     * instance reports it is not inited, the next preload or play runs reInit on it first.
     */
    public void enCSJ(boolean enable){
        Integer sid = 1;
        if (enable){
            install(sid, new DACSJDelegate());
        }else{
            mMapDaDelegate.remove(sid);
        }
    }

    public void enMint(boolean enable){
        Integer sid = 8;
        if (enable){
            install(sid, new MintegralDelegate());
        }else{
            mMapDaDelegate.remove(sid);
        }
    }

    public void enSigmob(boolean enable){
        Integer sid = 12;
        if (enable){
            install(sid, new SigmobDelegate());
        }else{
            mMapDaDelegate.remove(sid);
        }
    }

    public void enKuaiShou(boolean enable){
        Integer sid = 13;
        if (enable){
            install(sid, new DAKuaiShouDelegate());
        }else{
            mMapDaDelegate.remove(sid);
        }
    }

    /**
     * Registers a delegate, bound at once when bindActivity has already run.
     */
    private void install(Integer sid, IDADelegate delegate) {
        // put overwrites, so installing the same sid twice keeps only the latest instance.
        mMapDaDelegate.put(sid, delegate);
        // Before bindActivity has run there is nothing to bind, and bindActivity will bind every
        // delegate in the map at that point.
        if (mActivity != null) {
            delegate.bindActivity(mActivity, mBannerContainer);
        }
    }

    public void enHongYi(boolean enable){
        Integer sid = 17;
        if (enable){
            install(sid, new DAHYDelegate());
        }else{
            mMapDaDelegate.remove(sid);
        }
    }

    public static DAManager getInstance(){
        // Created lazily on first call; the handler is attached here so every getHandler caller
        // gets one tied to the main looper.
        if (null == instance){
            instance = new DAManager();
            instance.mDaHandler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * Returns the registered keys as a JSON array, e.g. "[1]" when only key 1 is present; the
     * order follows HashMap iteration, not registration order.
     */
    public String getList(){
        JSONArray jsonArray = new JSONArray();
        for(Map.Entry<Integer, IDADelegate> entry :mMapDaDelegate.entrySet()){
            jsonArray.put(entry.getKey());
        }
        return jsonArray.toString();
    }

    public void doInit(Context act, int sid){
        // Passes 10000 as the timeout value and -1 as the expire value.
        doInitEx(act, sid, 10000, -1);
    }

    public void doInitEx(Context act, int sid,int preloadTimeoutSec ,int preloadExpireSec) {
        try {
            IDADelegate delegate = mMapDaDelegate.get(sid);
            if (delegate != null) {
                // The first call initialises, and later calls for the same delegate only pass the
                // new timing values through updateParams. An unknown sid does nothing, and any
                // error is logged and swallowed.
                if (!delegate.hasInited()) {
                    delegate.init(act, preloadTimeoutSec, preloadExpireSec);
                } else {
                    delegate.updateParams(preloadTimeoutSec, preloadExpireSec);
                }
            }
        }catch(Throwable th){
            LogHelper.d("DA", "doInit " + sid + "--err:" + th.getMessage());
        }
    }


    /**
     * Must run before ads show: it caches screen metrics in DAConfig and gives every registered
     * delegate the same banner container. Delegates added later through en* are bound as they
     * are installed.
     */
    public void bindActivity(MainActivity act){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Example: 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, which the int cast
        // truncates to 392 dp.
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DAConfig.screenWidth = displayMetrics.widthPixels;
        DAConfig.screenHeight = displayMetrics.heightPixels;
        DAConfig.screenWidthDp = (int)(displayMetrics.widthPixels / displayMetrics.density);
        DAConfig.screenHeightDp = (int)(displayMetrics.heightPixels / displayMetrics.density);
        DAConfig.mDensity = displayMetrics.density;
        LogHelper.e("DA", "[screen] " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + " density:" + displayMetrics.density);
        // A new container is made on every call, so calling bindActivity again rebinds all
        // delegates to the new one.
        mBannerContainer = new FrameLayout(act);
        mActivity = act;
        for(Map.Entry<Integer, IDADelegate> entry :mMapDaDelegate.entrySet()){
            entry.getValue().bindActivity(act, mBannerContainer);
        }
    }

    public boolean isPreload(int sid, int type, String name){
        try {
            IDADelegate delegate = mMapDaDelegate.get(sid);
            // False for an unknown sid, for a delegate not yet initialised, or for any thrown
            // error.
            if (delegate != null && delegate.hasInited()){
                return delegate.isPreloaded(type, name);
            }
        }catch(Throwable ignored){
        }
        return false;
    }

    public void preload(int sid, int type, String name, IDaCallback iDaCallback, String arg){
        try {
            IDADelegate delegate = mMapDaDelegate.get(sid);
            if (delegate != null) {
                // A delegate that never went through doInit is initialised here from the main
                // activity, so preload works without a prior doInit.
                if (!delegate.hasInited()){
                    delegate.reInit(MainActivity.getMainActivity());
                }
                delegate.preload(type, name, iDaCallback, arg);
            }
            else{
                // An unknown sid, including one removed by an en* switch, fails at once through
                // the callback.
                iDaCallback.onLoadFail("not support");
            }
        }catch(Throwable th){
            iDaCallback.onLoadFail(th.getMessage());
            LogHelper.d("DA", "preload  sdkId" + sid + "--err:" + th.getMessage());
        }
    }

    public void play(int sid, int type, String name, IDaCallback iDaCallback, String arg, int option){
        try {
            IDADelegate delegate = mMapDaDelegate.get(sid);
            if (delegate != null) {
                // Same lazy reInit as in preload.
                if (!delegate.hasInited()){
                    delegate.reInit(MainActivity.getMainActivity());
                }
                delegate.play(type, name, iDaCallback, arg, option);
            }else {
                // Close code 4 marks an unknown sid and 8 a thrown error; both pass null as the
                // third argument.
                iDaCallback.onClose(4, "not support", null);
            }
        }catch(Throwable th){
            iDaCallback.onClose(8, th.getMessage(), null);
            LogHelper.d("DA", "play  sdkId" + sid + "--err:" + th.getMessage());
        }
    }

    public void closePlay(){
        try {
            // A throw from one delegate ends the loop, so the delegates after it in iteration
            // order are not asked to close.
            for (Map.Entry<Integer, IDADelegate> entry : mMapDaDelegate.entrySet()) {
                entry.getValue().closePlay();
            }
        }catch(Throwable th){
            LogHelper.d("DA", "closePlay" + th.getMessage());
        }
    }

    /**
     * code appears only in the error log; the delegate's closeDraw takes no arguments.
     */
    public void closeDraw(int sid, String code){
        try {
            IDADelegate delegate = mMapDaDelegate.get(sid);
            if (delegate != null) {
                delegate.closeDraw();
            }
        }catch(Throwable th){
            LogHelper.d("DA", "closeDraw  sdkId:" + sid + " code:"+ code + "--err:" + th.getMessage());
        }
    }

    public Handler getHandler(){return mDaHandler;}


    // plain http when "game.fps" is set, test server when ga_url_type is "1"
    private String daSrvUrl(){
        String type = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("ga_url_type", null);
        String scheme = "https://";
        String urlHost = "events.example:9501";
        if (XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("game.fps", null) != null) {
            scheme = "http://";
            urlHost = "events.example:9500";
        }
        if ("1".equals(type)){
            if (scheme.equals("https://")) {
                urlHost = "staging.example:9501";
            }else {
                urlHost = "staging.example:9500";
            }
        }
        // With game.fps unset and ga_url_type "1", the result is the https test host followed by
        // "/das/".
        return scheme + urlHost + "/das/";
    }

    public void onEvent(int placement, int eventType, String data) {
        // Example body: {"e":[{"p":3,"T":<now ms>,"t":1}],"sid":"..."}, with "d" only when data is
        // not null and "sid" only when that preference is stored.
        final String postUrl = daSrvUrl() + "a/ue/";
        try {
            JSONObject event = new JSONObject();
            event.put("p", placement);
            event.put("T", System.currentTimeMillis());
            event.put("t", eventType);
            if (data != null) {
                event.put("d", data);
            }

            JSONArray events = new JSONArray();
            events.put(event);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("e", events);
            String sid = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE)
                    .getString("prop.da.session", null);
            if (sid != null) {
                jsonObject.put("sid", sid);
            }
            final String reqStr = jsonObject.toString();
            // The POST runs on the pool thread, so onEvent returns at once; the reply is only
            // logged, and callers learn nothing of success or failure.
            executorPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("da", postUrl + " -> " + reqStr);
                    try {
                        URL url = new URL(postUrl);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        // Output must be enabled before connect so a body can be written; the
                        // response code is read only after the body stream is closed.
                        urlConn.setDoOutput(true);
                        urlConn.setRequestMethod("POST");
                        urlConn.setDoInput(true);
                        urlConn.setUseCaches(false);
                        urlConn.connect();
                        OutputStream out = urlConn.getOutputStream();
                        // getBytes uses the platform default charset.
                        out.write(reqStr.getBytes());
                        out.close();
                        int rspCode = urlConn.getResponseCode();
                        if (rspCode == HttpURLConnection.HTTP_OK) {
                            byte[] buffer = new byte[1024];
                            InputStream in = urlConn.getInputStream();
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            try {
                                int count;
                                // Reads the reply in 1024-byte chunks until end of stream.
                                while ((count = in.read(buffer)) != -1) {
                                    output.write(buffer, 0, count);
                                }
                                String rsp = new String(output.toByteArray());
                                LogHelper.d("da", postUrl + " <- " + rsp);
                            } catch (IOException e) {
                            } finally {
                                output.close();
                                // Disconnect runs whether reading succeeds or fails.
                                urlConn.disconnect();
                            }
                        } else {
                            LogHelper.d("da", postUrl + " <- err " + rspCode);
                            urlConn.disconnect();
                        }
                    } catch (Throwable th) {
                        LogHelper.d("da", "exp:" + th.getMessage());
                    }

                }
            });
        } catch (JSONException e) {
            // A JSON build error means nothing is queued or sent.
            e.printStackTrace();
        }

    }

    /**
     * Receives whether a 200 reply arrived, and the value read from it.
     */
    public interface INetListener {
        void onComplete(boolean result, int value);
    }

    /**
     * lis receives the "p" value from a 200 reply. A non-200 reply reports false, and a reply
     * that is not valid JSON reaches the outer catch and reports false.
     */
    public void onSplash(int sourceId, int codeId, String adKey, INetListener lis){
        final String postUrl = daSrvUrl() + "a/b/";
        try {
            JSONObject request = new JSONObject();
            String sid = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("prop.da.session", null);
            if (sid != null) {
                request.put("sid", sid);
            }
            request.put("pp", 12);
            request.put("ct", System.currentTimeMillis());
            // "as"/"ac" and "pas"/"pac" carry the same sourceId and codeId.
            request.put("as", sourceId);
            request.put("ac", codeId);
            request.put("pas", sourceId);
            request.put("pac", codeId);
            request.put("pat", 4);
            request.put("pak", adKey);
            final String reqStr = request.toString();
            // The Thread object is never started. The pool calls its run method on its own worker,
            // so lis is called on that worker thread, not on the caller's.
            executorPool.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    LogHelper.log(postUrl + " -> " + reqStr);
                    try {
                        URL url = new URL(postUrl);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        urlConn.setDoOutput(true);
                        urlConn.setRequestMethod("POST");
                        urlConn.setDoInput(true);
                        urlConn.setUseCaches(false);
                        urlConn.connect();
                        OutputStream out = urlConn.getOutputStream();
                        out.write(reqStr.getBytes());
                        out.close();
                        int rspCode = urlConn.getResponseCode();
                        LogHelper.log("[da_event] r:" + rspCode);
                        if (rspCode == HttpURLConnection.HTTP_OK) {
                            byte[] buffer = new byte[1024];
                            InputStream in = urlConn.getInputStream();
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            try {
                                int count;
                                while ((count = in.read(buffer)) != -1) {
                                    output.write(buffer, 0, count);
                                }
                                String rsp = new String(output.toByteArray());
                                LogHelper.log(postUrl + " <- " + rsp);
                                JSONObject jsonObject = new JSONObject(rsp);
                                // optInt falls back to 0, so a reply of {} reports true with 0,
                                // while {"p":3} reports true with 3.
                                lis.onComplete(true, jsonObject.optInt("p", 0));
                            } catch (IOException e) {
                                lis.onComplete(false, 0);
                            } finally {
                                output.close();
                                urlConn.disconnect();
                            }
                        } else {
                            LogHelper.log(postUrl + " <- err " + rspCode);
                            urlConn.disconnect();
                            lis.onComplete(false, 0);
                        }
                    } catch (Throwable th) {
                        LogHelper.log("exp:" + th.getMessage());
                        lis.onComplete(false, 0);
                    }

                }
            }));
        } catch (JSONException e) {
            // A build error reports false on the caller's own thread, before anything is queued.
            lis.onComplete(false, 0);
        }
    }

    /**
     * Posts the end-of-splash report: elapsed goes under "D" and delay under "d", and a null value
     * leaves "v" out, because org.json's put with null removes the key. The outcome is only
     * logged.
     */
    public void onSplashEnd(int placement, int state, int code, String value, long elapsed, long delay) {
        final String postUrl = daSrvUrl() + "a/e/";
        try {
            JSONObject request = new JSONObject();
            String sid = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("prop.da.session", null);
            if (sid != null) {
                request.put("sid", sid);
            }
            request.put("p", placement);
            request.put("d", delay);
            request.put("s", state);
            request.put("c", code);
            request.put("m", 0);
            request.put("v", value);
            request.put("D", elapsed);
            final String reqStr = request.toString();
            executorPool.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    LogHelper.log(postUrl + " -> " + reqStr);
                    try {
                        URL url = new URL(postUrl);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        urlConn.setDoOutput(true);
                        urlConn.setRequestMethod("POST");
                        urlConn.setDoInput(true);
                        urlConn.setUseCaches(false);
                        urlConn.connect();
                        OutputStream out = urlConn.getOutputStream();
                        out.write(reqStr.getBytes());
                        out.close();
                        int rspCode = urlConn.getResponseCode();
                        LogHelper.log("[da_event] r:" + rspCode);
                        if (rspCode == HttpURLConnection.HTTP_OK) {
                            byte[] buffer = new byte[1024];
                            InputStream in = urlConn.getInputStream();
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            try {
                                int count;
                                while ((count = in.read(buffer)) != -1) {
                                    output.write(buffer, 0, count);
                                }
                                String rsp = new String(output.toByteArray());
                                LogHelper.log(postUrl + " <- " + rsp);
                                // The parsed object is discarded; an invalid reply throws and is
                                // only logged by the outer catch.
                                new JSONObject(rsp);
                            } catch (IOException e) {
                            } finally {
                                output.close();
                                urlConn.disconnect();
                            }
                        } else {
                            LogHelper.log(postUrl + " <- err " + rspCode);
                            urlConn.disconnect();
                        }
                    } catch (Throwable th) {
                        LogHelper.log("exp:" + th.getMessage());
                    }

                }
            }));
        } catch (JSONException e) {
        }

    }

    /**
     * Sends MobclickAgent the time since startTime under "loadTime"; a startTime 850 ms ago sends
     * 850. Errors are logged, not thrown.
     */
    static void onLoadEvent(String eventId, long startTime) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("loadTime", System.currentTimeMillis() - startTime);
            MobclickAgent.onEventObject(XFramework.getApplicationContext(), eventId, params);
        } catch (Throwable th) {
            LogHelper.log("onLoadEvent err:" + th.getMessage());
        }
    }

}
