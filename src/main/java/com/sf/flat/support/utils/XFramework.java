/*
 * Holds the process-wide application Context and builds a device identifier that is mirrored into
 * three stores: shared preferences, a file in the app's files directory, and a file of the same
 * name at the external storage root. initialize must run first, because most methods here read the
 * static context and throw NullPointerException while it is null. Loading the class also loads the
 * native library behind get and aTime, and id calls get when it builds a fresh identifier. The
 * remaining methods are small helpers for version info, the main-thread Handler, bundled assets,
 * vibration, and an "x5" flag and status.
 */
package com.sf.flat.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class XFramework {

    /**
     * Used only as the lock around reads and writes of x5status in setX5Status and getX5Status.
     */
    public static Object ANY_HANDLER = new Object();

    public static final String X5 = "x5";
    public static final String HOME_LOCAL_STORAGE = "HomelocalStorage";
    public static final int X5_NO_INIT = 0;     //没有初始化过
    public static final int X5_SUCCESS_INIT = 1;    //初始化成功
    public static final int X5_FAIL_INIT = 2;       //初始化失败

    /**
     * Starts as X5_NO_INIT until setX5Status changes it.
     */
    public static int x5status = X5_NO_INIT;
	static {
		// Runs once when the class is first initialized; if the library cannot be loaded, class
		// initialization fails and XFramework cannot be used.
		System.loadLibrary("native-lib");
	}
	
	public static Handler mainHandler;
	
	/**
	 * Created lazily on the application's main looper. If context is not set yet, the exception is
	 * swallowed and null is returned; the next call tries again because the field stays null.
	 */
	public static Handler getMainHandler() {
		if(mainHandler == null) {
			try {
				mainHandler = new Handler(XFramework.getApplicationContext().getMainLooper());
			}
			catch (Throwable e) {
				mainHandler = null;
			}
		}
		return mainHandler;
	}
	
	/**
	 * Returns 0 when the package manager cannot find this app's own package name.
	 */
	public static int getVersionCode() {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {}
		return 0;
	}
	
	/**
	 * Falls back to "unknown" instead of null when the package lookup fails.
	 */
	public static String getVersionName() {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return packageInfo.versionName;
		} catch (NameNotFoundException e) {}
		return "unknown";
	}

	public static Context getApplicationContext() {
		return context;
	}
	
	/**
	 * The identifier is computed once per process and cached by id, so later calls only return the
	 * cached value.
	 */
	public static String getDeviceUUID() {
		return id(getApplicationContext());
	}

	public static native String get(int tag);
	public static native long aTime(String str);

	public static final int TAG_WIFI_MAC = 1;
    public static final int TAG_GEN_UUID = 2;

    /**
     * Calls id at once, so the identifier is chosen and written back to all three stores at
     * startup, before any caller asks for it.
     */
    public static void initialize(Context c) {
		context = c;
        id(context);
    }

    public static void setX5Status(int status) {
        synchronized (ANY_HANDLER) {
            x5status = status;
        }
    }

    public static int getX5Status() {
        synchronized (ANY_HANDLER) {
            return x5status;
        }
    }

	/**
	 * Set by initialize and read directly by every method here that needs a Context.
	 */
	public static Context context;

    private final static String UUIDFILE = ".sfgamecenter";
    /**
     * Filled by the first id call and kept for the rest of the process.
     */
    private static String sID = null;
    private static String umToken;
    private static boolean isFirstStart = false;

    /**
     * Synchronized so concurrent first calls build only one value. Stored values win over a new
     * one, in the order shared preferences, app files directory, external storage. When all three
     * are empty, a new id is made by MD5Util.MD5 from the build product, the model, the value from
     * Utils.getAndroidId and the native value for TAG_GEN_UUID, or made at random when either of
     * the last two is empty; isFirstStart is then set.
     */
    private synchronized static String id(Context context) {
            if (sID == null) {
                    String externalStorageUUID = readExternalStorage();
                    String localStorageUUID = readLocalStorage();
                    String spUUID = readSpUUID(context);
                    if(TextUtils.isEmpty(externalStorageUUID)
                                    && TextUtils.isEmpty(localStorageUUID)
                                    && TextUtils.isEmpty(spUUID)) {
                            String androidId = Utils.getAndroidId(context);
                            String wifiMac = XFramework.get(TAG_GEN_UUID);
                            if(TextUtils.isEmpty(androidId)
                                            || TextUtils.isEmpty(wifiMac)) {
                                    // UUID.randomUUID().toString() is 8-4-4-4-12 chars with dashes
                                    // at indexes 8, 13, 18 and 23, so the slices below join the 32
                                    // hex digits alone.
                                    sID = UUID.randomUUID().toString();
                                    // strip the dashes
                                    sID = sID.substring(0, 8) + sID.substring(9, 13)
                                                    + sID.substring(14, 18)
                                                    + sID.substring(19, 23)
                                                    + sID.substring(24);
                            } else {
                                    String source = Build.PRODUCT + Build.MODEL + androidId + wifiMac;
                                    sID = MD5Util.MD5(source);
                            }
                            isFirstStart = true;
                    } else {
                            // priority
                            // local storage from share preference
                            if(!TextUtils.isEmpty(spUUID)) {
                                    sID = spUUID;
                            } else {
                                    if(!TextUtils.isEmpty(localStorageUUID)) {
                                            sID = localStorageUUID;
                                    } else if(!TextUtils.isEmpty(externalStorageUUID)) {
                                            sID = externalStorageUUID;
                                    }
                            }
                    }
                    
                    // check local environment
                    if(TextUtils.isEmpty(spUUID)) {
                            // Each store that was empty at the start receives the chosen id, so a
                            // value found in one store is copied to the others; an id read only
                            // from the files directory, for example, is written to shared
                            // preferences and external storage. Stores that already held a value
                            // are left as they are, even if it differs from the chosen one.
                            writeSpUUID(context, sID);
                    }
                    
                    if(TextUtils.isEmpty(localStorageUUID)) {
                            serialLocalStorage(sID);
                    }
                    
                    if(TextUtils.isEmpty(externalStorageUUID)) {
                            serialExternalStorage(sID);
                    }
            }
            return sID;
    }

    /**
     * True only in a process where id found all three stores empty and made a new identifier; it
     * stays false until id has run.
     */
    public static boolean isFirstStart() {
            return isFirstStart;
    }
    
    /**
     * Reads the whole file, sized by its length, and decodes it with the platform default charset.
     * A missing file gives null, and so does any read failure, after its stack trace is printed.
     */
    private static String readLocalStorage() {
            File installation = new File(context.getFilesDir(), UUIDFILE);
            if(!installation.exists())
                    return null;
            RandomAccessFile  ras = null;
            try {
                    ras = new RandomAccessFile(installation, "r");
                    byte[] datas = new byte[(int)ras.length()];
                    ras.readFully(datas);
                    return new String(datas);
            } catch (Throwable t) {
                    t.printStackTrace();
            } finally {
                    if(ras != null) {
                            try {
                                    ras.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
            return null;
    }
    
    /**
     * Same as readLocalStorage, but at the root of external storage; any failure becomes null.
     */
    private static String readExternalStorage(){
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File installation = new File(sdCardDir, UUIDFILE);
            if(!installation.exists())
                    return null;
            RandomAccessFile  ras = null;
            try {
                    ras = new RandomAccessFile(installation, "r");
                    byte[] datas = new byte[(int)ras.length()];
                    ras.readFully(datas);
                    return new String(datas);
            } catch (Throwable t) {
                    t.printStackTrace();
            } finally {
                    if(ras != null) {
                            try {
                                    ras.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
            return null;
    }
    
    /**
     * Overwrites the file with the id in the platform default charset. Write errors are discarded,
     * so a failure leaves this store empty, and id writes it again on a later process start.
     */
    private static void serialLocalStorage(String data) {
            File installation = new File(context.getFilesDir(), UUIDFILE);
            FileOutputStream out = null;
            try {
                    out = new FileOutputStream(installation);
                    out.write(data.getBytes());
                    out.close();
            } catch (Throwable t) {
            } finally {
                    IOUtils.closeSilently(out);
            }
    }
    
    /**
     * External counterpart of serialLocalStorage, with failures dropped in the same way.
     */
    private static void serialExternalStorage(String data) {
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File installation = new File(sdCardDir, UUIDFILE);
            FileOutputStream out = null;
            try {
                    out = new FileOutputStream(installation);
                    out.write(data.getBytes());
                    out.close();
            } catch (Throwable t) {
            } finally {
                    IOUtils.closeSilently(out);
            }
    }
    
    /**
     * The preference key reuses the UUIDFILE file name inside the "sfhome" preferences.
     */
    private static String readSpUUID(Context context) {
            SharedPreferences sp = context.getSharedPreferences("sfhome", Context.MODE_PRIVATE);
            return sp.getString(UUIDFILE, null);
    }
    
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    private static void writeSpUUID(Context context, String uuid) {
            SharedPreferences sp = context.getSharedPreferences("sfhome", Context.MODE_PRIVATE);
            sp.edit().putString(UUIDFILE, uuid).apply();
    }

	public static String getUmToken() {
		return umToken;
	}

	public static void setUmToken(String umToken) {
		XFramework.umToken = umToken;
	}

    /**
     * Looks in the asset folder named from registerId, an underscore and gameId, so 3 and 17 give
     * "3_17". Returns true if any entry there ends in ".html"; a read error gives false.
     */
    public static boolean hasGame(int registerId, int gameId) {
        AssetManager am = context.getAssets();
        try {
            String[] childs = am.list(registerId+"_"+gameId);
            for(String child : childs) {
                if(child.endsWith(".html")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The duration is in milliseconds.
     */
    public static void CMDVibrator(long time){
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(time);
    }

    /**
     * Reads a flag kept in the "HomelocalStorage" preferences, false until setUsedX5 runs. Only
     * setUsedX5 writes it and it only writes true, so nothing here clears it.
     */
    public static boolean isUsedX5(){
	    SharedPreferences sp = getApplicationContext().getSharedPreferences(HOME_LOCAL_STORAGE, Context.MODE_PRIVATE);
	    return sp.getBoolean(X5, false);
    }

    public static void setUsedX5(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences(HOME_LOCAL_STORAGE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(X5, true).apply();
    }
}
