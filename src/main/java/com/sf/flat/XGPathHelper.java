package com.sf.flat;

import android.net.Uri;

import com.sf.flat.support.utils.XFramework;

import java.io.File;

/**
 * Where the downloaded H5 home lives: a folder in the app's own storage named for the game
 * (GameID, the app_id MainActivity reads). UpdateHelper unpacks a home zip into it.
 */
public class XGPathHelper {

    /**
     * Set this before getHomeDir is called. Until then it is 0, which gives the folder "game0".
     */
    public static int GameID;

    public static File getHomeDir() {
        return new File(XFramework.getApplicationContext().getFilesDir(), "game" + GameID);
    }

    /**
     * The installed home's index.html, at the folder's top or inside one of its folders (a zip
     * made of the home's folder), as a file URL when asUrl is set, else as its path; defaultUrl
     * when no home is installed.
     */
    public static String getHomePath(String defaultUrl, boolean asUrl) {
        File dir = getHomeDir();
        File index = new File(dir, "index.html");
        File[] children = dir.listFiles();
        // The top is checked first, then each child in listing order, and the first index.html
        // found wins. A zip of folder "home" gives gameN/home/index.html.
        for (int i = 0; !index.isFile() && children != null && i < children.length; i++) {
            index = new File(children[i], "index.html");
        }
        if (!index.isFile()) {
            // This also covers a folder that does not exist, where listFiles is null.
            return defaultUrl;
        }
        return asUrl ? Uri.fromFile(index).toString() : index.getAbsolutePath();
    }
}
