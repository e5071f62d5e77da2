package com.sf.flat;

import android.content.Intent;

import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import java.io.IOException;

/**
 * The page's launch command: opens a game for the player in NavigationActivity, and when that is
 * closed the page hears onDestroyCb.
 */
public class NavigationReqHelper {

    private static final NavigationReqHelper instance = new NavigationReqHelper();

    public static NavigationReqHelper get() {
        return instance;
    }

    /**
     * registerId and gameId name a game bundled in assets (folder registerId_gameId, see
     * XFramework.hasGame); when it is there its page opens, else url.
     */
    public void navi(String url, String onDestroyCb, int registerId, int gameId) {
        String target = url;
        if (XFramework.hasGame(registerId, gameId)) {
            // The bundled copy always wins over url when hasGame finds it.
            target = bundledPage(registerId + "_" + gameId);
        }
        final Intent intent = new Intent(XFramework.getApplicationContext(), NavigationActivity.class);
        intent.putExtra(NavigationActivity.EXTRA_URL, target);
        intent.putExtra(NavigationActivity.EXTRA_ON_DESTROY, onDestroyCb);
        // The start is posted to the UI thread, because page calls can arrive on another thread.
        UIKit.post(() -> MainActivity.getMainActivity().startActivity(intent));
    }

    /** The folder's index.html, else its first .html file, as hasGame finds one. */
    private static String bundledPage(String dir) {
        String page = null;
        try {
            for (String child : XFramework.getApplicationContext().getAssets().list(dir)) {
                // index.html always wins; otherwise the first .html file in listing order is used.
                // For example, [b.html, a.html] gives b.html.
                if (child.equals("index.html") || page == null && child.endsWith(".html")) {
                    page = child;
                }
            }
        } catch (IOException e) {
            // When the folder cannot be listed, index.html is assumed.
            page = "index.html";
        }
        return "file:///android_asset/" + dir + "/" + page;
    }
}
