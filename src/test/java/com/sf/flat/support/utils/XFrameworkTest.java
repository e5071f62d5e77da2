/*
 * Runs under Robolectric to check how XFramework keeps a device id in three stores: a private
 * preference, a file in the app's files directory and a file on external storage. The tests clear
 * XFramework's cached static id by reflection to mimic a fresh process and empty the stores. They
 * then check that a new 32-hex id is made and written everywhere, or that an id left in any one
 * store is read back and copied to the others, with the preference taking priority.
 */
package com.sf.flat.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class XFrameworkTest {

    /**
     * The tests use this both as the preference key and as the file name in the two directories.
     */
    private static final String KEY = ".sfgamecenter";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File local = new File(ctx.getFilesDir(), KEY);
    private final File external = new File(Environment.getExternalStorageDirectory(), KEY);

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("sfhome", Context.MODE_PRIVATE);
    }

    /** Forgets the id this process holds, as a new process would start. */
    private static void newProcess() throws Exception {
        // The private static field is reached by name, so renaming it breaks these tests at run
        // time, not at compile time.
        Field f = XFramework.class.getDeclaredField("sID");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static String read(File f) {
        return StringHelper.loadFileAsString(f);
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptInEveryStore() throws Exception {
        newProcess();
        prefs().edit().clear().commit();
        local.delete();
        external.delete();
        XFramework.initialize(ctx);
        String id = XFramework.getDeviceUUID();
        // 32 lower-case hex digits, with the id itself as the failure message.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertTrue(XFramework.isFirstStart());
        assertEquals(id, prefs().getString(KEY, null));
        assertEquals(id, read(local));
        assertEquals(id, read(external));
        newProcess();
        // With the cached id dropped, the same id comes back from storage instead of a new one
        // being made.
        assertEquals(id, XFramework.getDeviceUUID());
    }

    @Test
    public void idComesBackFromWhicheverStoreStillHoldsIt() throws Exception {
        // Each pass leaves the id in exactly one store, 0 the preference, 1 the local file and 2
        // the external file, and expects it copied to the other two.
        for (int store = 0; store < 3; store++) {
            newProcess();
            prefs().edit().clear().commit();
            local.delete();
            external.delete();
            String kept = "id" + store;
            if (store == 0) prefs().edit().putString(KEY, kept).commit();
            if (store == 1) StringHelper.writeFileAsString(local.getPath(), kept, true);
            if (store == 2) StringHelper.writeFileAsString(external.getPath(), kept, true);
            assertEquals(kept, XFramework.getDeviceUUID());
            assertEquals(kept, prefs().getString(KEY, null));
            assertEquals(kept, read(local));
            assertEquals(kept, read(external));
        }
        // the preference wins over the files
        newProcess();
        // Both files still hold id2 from the last pass, so a different preference value shows
        // which store is read first.
        prefs().edit().putString(KEY, "fromPrefs").commit();
        assertEquals("fromPrefs", XFramework.getDeviceUUID());
    }
}
