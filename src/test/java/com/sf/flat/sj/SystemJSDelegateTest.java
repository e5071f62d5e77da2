/*
 * Checks the page's system calls. Morientation sets the requested orientation, Mvibrate runs the
 * vibrator for the given milliseconds, and the X5 calls read and set flags, with MforceUsedX5
 * restarting MainActivity and then exiting the process. A temporary SecurityManager catches that
 * exit, so the JVM running the tests survives it.
 */
package com.sf.flat.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Vibrator;

import com.sf.flat.GameTestSupport;
import com.sf.flat.MainActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemJSDelegateTest {

    /**
     * The call must answer at once into cb, since the last JavaScript is read straight after it.
     */
    private static JSONObject reply(String fn, String cb) throws Exception {
        assertTrue(GameTestSupport.call(fn, cb));
        String js = GameTestSupport.lastJs();
        assertTrue(js, js.startsWith("javascript:" + cb + "("));
        return new JSONObject(GameTestSupport.callbackData(js));
    }

    @Test
    public void orientationAndVibrate() throws Exception {
        MainActivity activity = GameTestSupport.start();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);

        // Passes Configuration.ORIENTATION_LANDSCAPE (2) and expects
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0), so the call must map one constant to the
        // other.
        assertTrue(GameTestSupport.call("Morientation", Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        assertTrue(GameTestSupport.call("Mvibrate", 300));
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void x5SwitchRestartsTheApp() throws Exception {
        GameTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(reply("MisX5", "onX5").getBoolean("value"));
        assertFalse(reply("MisUsedX5", "onUsed").getBoolean("value"));
        assertTrue(GameTestSupport.call("MsetUsedX5"));
        assertTrue(reply("MisUsedX5", "onUsed").getBoolean("value"));

        // Drains earlier started activities, so the next one read is the restart.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // forceUsedX5 ends the process after starting the app again: block that exit and record it
        final List<Integer> exits = new ArrayList<>();
        // Both checkPermission overrides allow everything, so only System.exit is affected:
        // checkExit records the status and throws to stop the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit blocked by test");
            }
        });
        try {
            assertTrue(GameTestSupport.call("MforceUsedX5"));
        } finally {
            // Restored in finally, so later tests run without the blocker even if the call throws.
            System.setSecurityManager(null);
        }

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("reboot", restart.getStringExtra("REBOOT"));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, exits.size());
        // The process was asked to exit once, with status 0.
        assertEquals(0, (int) exits.get(0));
    }
}
