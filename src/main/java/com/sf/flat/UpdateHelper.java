package com.sf.flat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.sf.flat.http.DownloadTaskDefinition;
import com.sf.flat.http.DownloadTaskStatus;
import com.sf.flat.http.DownloadTaskStatusListener;
import com.sf.flat.http.HttpDownloadTask;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The page's update command. Callback "2": a new H5 home zip, unpacked into XGPathHelper's folder
 * and then shown by MainActivity. Callback "1": a new APK, handed to the system installer.
 */
public class UpdateHelper {

    public static final String TAG = "UpdateHelper";

    /** Authority of the manifest's FileProvider that lends downloaded APKs to the installer. */
    public static final String PROVIDER = ".update";

    private static final UpdateHelper instance = new UpdateHelper();

    public static UpdateHelper get() {
        return instance;
    }

    public static File getApkDir() {
        return new File(XFramework.getApplicationContext().getFilesDir(), "apk");
    }

    /**
     * gId: the game; apkId: the version offered. flags is not read here.
     */
    public void start(String callback, String url, int flags, String gId, int apkId) {
        if (callback.equalsIgnoreCase("2")) {
            updateHome(url, gId);
        } else if (callback.equalsIgnoreCase("1")) {
            // Game and version are both in the name, so each offered version gets a file of its
            // own.
            downloadApk(url, new File(getApkDir(), "update_" + gId + "_" + apkId + ".apk"));
        } else {
            LogHelper.e(TAG, "not support " + callback);
        }
    }

    private void updateHome(String url, String gId) {
        final MainActivity activity = MainActivity.getMainActivity();
        final File zip = new File(XFramework.getApplicationContext().getFilesDir(), "home_" + gId + ".zip");
        // This is called before the download starts, so the download bar is up for the first
        // progress.
        activity.onStartDownloadHome();
        download(url, zip, (task, status, param) -> {
            if (status == DownloadTaskStatus.Progressing) {
                // param is the Integer percentage. The listener hears on the download thread, so
                // the update is posted.
                UIKit.post(() -> activity.downloadH5Progress((Integer) param));
            } else if (status != DownloadTaskStatus.Started) {
                boolean ok = status == DownloadTaskStatus.Finished && unzip(zip, XGPathHelper.getHomeDir());
                // The zip is removed whether or not unpacking worked.
                zip.delete();
                if (ok) {
                    activity.onHomeDownloadSuccess();
                } else {
                    UIKit.post(activity::onHomeDownloadFail);
                }
            }
        });
    }

    /**
     * Downloads the APK at url into apk and opens the installer on it.
     */
    void downloadApk(String url, final File apk) {
        download(url, apk, (task, status, param) -> {
            if (status == DownloadTaskStatus.Finished) {
                // A finished file is kept and posted to the UI thread for the installer.
                UIKit.post(() -> install(apk));
            } else if (status != DownloadTaskStatus.Started && status != DownloadTaskStatus.Progressing) {
                LogHelper.e(TAG, "apk download " + status + " " + url);
                // Any failed end deletes the partial APK.
                apk.delete();
            }
        });
    }

    /**
     * Runs url's download into dest; the listener hears it on the download thread.
     */
    private void download(String url, File dest, DownloadTaskStatusListener listener) {
        // dest is removed first, so a stale file from an earlier run is never taken for the new
        // one.
        dest.delete();
        DownloadTaskDefinition definition = new DownloadTaskDefinition();
        definition.url = url;
        // No handler is set, so the listener runs on the task's thread.
        definition.destObject = dest;
        definition.listener = listener;
        try {
            new HttpDownloadTask(definition).start();
        } catch (IOException e) {
            LogHelper.e(TAG, "bad url " + url);
            // A bad url still reports Error, at once on the caller's thread, so the caller's
            // failure path runs.
            listener.onStatusChanged(null, DownloadTaskStatus.Error, null);
        }
    }

    private static void install(File apk) {
        Context context = XFramework.getApplicationContext();
        // The installer gets a content uri with a read grant. A plain file uri is refused on newer
        // Android.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start comes from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Unpacks zip into a fresh folder that then takes dest's place; false when the zip cannot be
     * read or holds nothing, leaving dest as it was.
     */
    static boolean unzip(File zip, File dest) {
        // Unpacking into a sibling .tmp folder keeps the old home whole until the new one is
        // complete.
        File tmp = new File(dest.getPath() + ".tmp");
        // This clears the leftovers of an earlier, interrupted run.
        delete(tmp);
        byte[] buffer = new byte[HttpDownloadTask.BUFFERSIZE];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(tmp, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made for entries whose folders have no entry of their own.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            LogHelper.e(TAG, "unzip " + e);
            delete(tmp);
            return false;
        }
        // An empty zip creates no tmp folder, so dest is left untouched.
        if (!tmp.isDirectory()) {
            return false;
        }
        // dest is removed only now. If the rename then fails, the method returns false.
        delete(dest);
        return tmp.renameTo(dest);
    }

    /**
     * Children go before their folder, because File.delete fails on a non-empty folder. A missing
     * path or plain file has null listFiles.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
