/*
 * Drives the page's social calls through GameTestSupport: sign-in, logout, image sharing, the
 * support check and answers to calls the player abandoned. It checks both the intents sent towards
 * WeChat or QQ and the JavaScript callbacks the page receives. WeChat and QQ appear installed once
 * their packages are registered with Robolectric's package manager. Replies come back the way each
 * reaches the app: WeChat's through an intent to WXEntryActivity, QQ's and the gallery's through
 * activity results. Each answer is read from the last JavaScript string run, so it is checked
 * right after the call or after idling.
 */
package com.sf.flat.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sf.fkyx.R;
import com.sf.fkyx.wxapi.WXEntryActivity;
import com.sf.flat.GameTestSupport;
import com.sf.flat.IWebView;
import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialJSDelegateTest {

    private static final String WX = "com.tencent.mm";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The page's call and the answer its callback got. */
    private static JSONObject answer(String cb, String fn, Object... args) throws Exception {
        // The call must be accepted and must answer at once, because lastAnswer reads the last
        // JavaScript straight away.
        assertTrue(GameTestSupport.call(fn, args));
        return lastAnswer(cb);
    }

    private static JSONObject lastAnswer(String cb) throws Exception {
        String js = GameTestSupport.lastJs();
        // The "javascript:cb(" prefix shows the answer went to this callback and not another.
        assertTrue(js, js.startsWith("javascript:" + cb + "("));
        return new JSONObject(GameTestSupport.callbackData(js));
    }

    /** WeChat as the SDK recognises it: its package signed with WeChat's certificate. */
    private static void installWeChat() throws Exception {
        // Reads the SDK's private signature constant by reflection, so the fake package carries
        // the certificate the SDK checks.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WX;
        info.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static void installQQ() {
        // QQ counts as installed once its package has a launchable main activity; no signature is
        // involved.
        ComponentName main = new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_PACKAGE + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The last activity started towards pkg, dropping the others started since the last look. */
    private static Intent startedTo(String pkg) {
        Intent found = null;
        // Drains the whole queue of started activities, so each call also discards old intents;
        // tests call it once beforehand to clear earlier ones.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Explicit intents name a component and implicit ones only a package, so both are
            // checked.
            String target = i.getComponent() != null ? i.getComponent().getPackageName() : i.getPackage();
            if (pkg.equals(target)) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void weChatSignInFailsWithoutWeChatAndGivesWeChatsCode() throws Exception {
        GameTestSupport.start();
        // With WeChat not installed, platform 1 fails at once with the uninstall message.
        JSONObject r = answer("cbWx", "Sauth", 1, "cbWx");
        assertEquals("fail", r.getString("r"));
        assertEquals(app().getString(R.string.social_uninstall_wx), r.getString("msg"));

        installWeChat();
        // Clears earlier intents, so the next look sees only the login request.
        startedTo(WX);
        assertTrue(GameTestSupport.call("Slogin", 1, "cbLogin"));
        assertNotNull("the auth request went to WeChat", startedTo(WX));
        // Login does not answer straight away; its answer waits for WeChat's reply.
        assertFalse(GameTestSupport.lastJs().startsWith("javascript:cbLogin("));

        // WeChat answers to package + .wxapi.WXEntryActivity, as its SDK reads an answer
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code must come back unchanged in the page's callback.
        resp.code = "CODE-42";
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        // The extras carry the token, the content, the SDK version and the sender package, plus a
        // checksum built from the same content, version and package.
        Intent intent = new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, WX)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, WX));
        // Creating the activity delivers the reply, and idling lets the callback run.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        GameTestSupport.idle(100);
        r = lastAnswer("cbLogin");
        assertEquals("ok", r.getString("r"));
        assertEquals("CODE-42", r.getString("code"));
    }

    @Test
    public void qqSignInThroughQQsResultAndLogout() throws Exception {
        MainActivity activity = GameTestSupport.start();
        JSONObject r = answer("cbQ", "Sauth", 3, "cbQ");
        assertEquals("fail", r.getString("r"));
        assertEquals(app().getString(R.string.social_uninstall_qq), r.getString("msg"));

        installQQ();
        assertTrue(GameTestSupport.call("Slogin", 3, "cbQ2"));
        // QQ login starts an activity for result, so QQ's reply is fed back through receiveResult.
        ShadowActivity.IntentForResult toQQ = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getComponent().getPackageName());
        // KEY_RESPONSE holds JSON with openid and access_token; the callback repeats the openid
        // and adds platform 3.
        Intent data = new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"OID\",\"access_token\":\"T\"}");
        shadowOf(activity).receiveResult(toQQ.intent, Activity.RESULT_OK, data);
        GameTestSupport.idle(100);
        r = lastAnswer("cbQ2");
        assertEquals("ok", r.getString("r"));
        assertEquals("OID", r.getString("openid"));
        assertEquals(3, r.getInt("platform"));

        // Logout answers at once.
        assertEquals("ok", answer("cbOut", "Slogout", 3, "cbOut").getString("r"));
    }

    @Test
    public void pickedImageIsSharedToTheChatOrToMoments() throws Exception {
        MainActivity activity = GameTestSupport.start();
        installWeChat();
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x30 PNG, so the picked image can be decoded.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String[][] shares = {{"SwxShareImage", "" + SendMessageToWX.Req.WXSceneSession},
                {"SwxShareImageTimeLine", "" + SendMessageToWX.Req.WXSceneTimeline}};
        for (String[] share : shares) {
            // Registered again on each pass because the first read uses up a ByteArrayInputStream.
            shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
            assertTrue(GameTestSupport.call(share[0], "cbShare"));
            ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
            // Clears earlier intents before the pick, so the next look finds only the share.
            startedTo(WX);
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
            GameTestSupport.idle(100);
            Intent toWeChat = startedTo(WX);
            assertNotNull(share[0], toWeChat);
            // The scene is read back by rebuilding the request from the extras: session for the
            // chat, timeline for Moments.
            assertEquals(share[0], Integer.parseInt(share[1]),
                    new SendMessageToWX.Req(toWeChat.getExtras()).scene);
            assertEquals("ok", lastAnswer("cbShare").getString("r"));
        }
    }

    @Test
    public void socialIsSupportReportsWeChatAndQQButNeverWeibo() throws Exception {
        GameTestSupport.start();
        JavaScriptSupport page = (JavaScriptSupport) GameTestSupport.shadowWebView()
                .getJavascriptInterface(IWebView.JS_INTERFACE);
        JSONObject none = new JSONObject(page.socialIsSupport());
        // socialIsSupport reports 0 or 1 for each network; wb stays 0 even with both apps
        // installed.
        assertEquals(0, none.getInt("wx"));
        assertEquals(0, none.getInt("qq"));
        installWeChat();
        installQQ();
        JSONObject both = new JSONObject(page.socialIsSupport());
        assertEquals(1, both.getInt("wx"));
        assertEquals(1, both.getInt("qq"));
        assertEquals(0, both.getInt("wb"));
    }

    @Test
    public void callLeftUnansweredFailsWhenThePlayerComesBack() throws Exception {
        MainActivity activity = GameTestSupport.start();
        // an answered call is not answered again
        answer("cbDone", "Sauth", 1, "cbDone");
        String answered = GameTestSupport.lastJs();
        // A pause and resume stands for the player leaving and coming back; an answered callback
        // is not sent again, so the last JavaScript is unchanged.
        GameTestSupport.controller.pause().resume();
        GameTestSupport.idle(300);
        assertEquals(answered, GameTestSupport.lastJs());

        assertTrue(GameTestSupport.call("SwxShareImage", "cbBack"));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick leaves cbBack unanswered until the player comes back, when it is
        // answered with fail.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        GameTestSupport.controller.pause().resume();
        GameTestSupport.idle(300);
        assertEquals("fail", lastAnswer("cbBack").getString("r"));
    }
}
