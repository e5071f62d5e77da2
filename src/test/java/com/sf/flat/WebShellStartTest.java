/*
 * Covers MainActivity's start: which web view class it creates, the home page and web settings, a
 * loading view that stays until the page reports full progress, and a start held by the permission
 * request until the player answers, even with a denial.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.ga.flat.LoadingView;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebShellStartTest {

    private static final String HOME = "file:///android_asset/app/index.html";

    @Test
    public void startLoadsHomeAndLoadingViewLeavesWhenPageIsComplete() {
        // X5 has no core here; after its first init in this JVM it reports one inited
        boolean x5Inited = QbSdk.isTbsCoreInited();
        MainActivity activity = GameTestSupport.start();
        // Either class is accepted, depending on whether X5 reported its core as inited before the
        // start; isX5 is false in both cases.
        assertEquals(x5Inited ? XWebView.class : DWebView.class, activity.mWebView.getClass());
        assertFalse(activity.isX5());
        WebView web = GameTestSupport.webView();
        assertEquals(HOME, GameTestSupport.lastJs());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // The web view stays invisible behind the loading view until the page has finished.
        assertEquals(View.INVISIBLE, web.getVisibility());

        LoadingView loading = activity.mLoadingView;
        assertNotNull(loading.getParent());
        GameTestSupport.idle(3000);
        // the shell's own progress is full, but the page is not: the loading view stays
        assertEquals(100, loading.appPercent);
        // At page progress 60 the loading view stays. Only 100 removes it from its parent, clears
        // mLoadingView and makes the web view visible.
        GameTestSupport.pageProgress(60);
        assertNotNull(activity.mLoadingView);

        GameTestSupport.pageProgress(100);
        assertNull(activity.mLoadingView);
        assertNull(loading.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void deniedPermissionsHoldTheStartUntilAnswered() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no answer to the permission request, 11 s of looper time pass and no web view is
        // created.
        GameTestSupport.idle(11000);
        assertNull(activity.mWebView);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_EXTERNAL_STORAGE, request.requestCode);

        // Every permission is denied, yet the start still goes on and loads HOME.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Read before the answer, because the answer is what starts the web view.
        boolean x5Inited = QbSdk.isTbsCoreInited();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        GameTestSupport.idle(11000);
        assertEquals(x5Inited ? XWebView.class : DWebView.class, activity.mWebView.getClass());
        assertEquals(HOME, GameTestSupport.lastJs());
    }
}
