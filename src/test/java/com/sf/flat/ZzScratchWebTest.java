package com.sf.flat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
@RunWith(RobolectricTestRunner.class)
public class ZzScratchWebTest {
    @Test public void t2() { t(); }
    @Test public void t() {
        ShadowLog.stream = System.out;
        System.out.println("inited before: " + com.tencent.smtt.sdk.QbSdk.isTbsCoreInited());
        MainActivity a = GameTestSupport.start();
        System.out.println("view: " + a.mWebView);
    }
}
