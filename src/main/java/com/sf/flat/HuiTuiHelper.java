package com.sf.flat;

import java.io.File;

/**
 * Cross-promotion (the page's hutuiAct): fetches a promoted app that is not installed and hands
 * it to the system installer.
 */
public class HuiTuiHelper {

    private static final HuiTuiHelper instance = new HuiTuiHelper();

    public static HuiTuiHelper get() {
        return instance;
    }

    /**
     * zip: the APK's url; gid: the promoted game, which names the file.
     */
    public void start(String zip, String gid) {
        // The name depends only on gid, so a second start for the same game replaces the first
        // file.
        UpdateHelper.get().downloadApk(zip, new File(UpdateHelper.getApkDir(), "hutui_" + gid + ".apk"));
    }
}
