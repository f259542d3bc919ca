/*
 * Hosts the game's main activity. Before the engine starts, it loads the native game library,
 * preferring a hot-updated copy in app storage over the bundled one. It then forwards lifecycle,
 * input and result callbacks to SDKWrapper, SDKUtil or both. Static GN_ methods are entry points
 * that script code calls by name: many parse a JSON string and hand it to SDKUtil, while others
 * collect device and app data. Replies travel back by queuing CocosJavascriptJavaBridge.evalString
 * calls on the game thread into window.NativeBridge NG_ functions. Shared static state (the live
 * activity, battery, network type, rotation and ids) means every GN_ method relies on onCreate
 * having set appActivity first.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {
    private static final String TAG = "AppActivity";
    /**
     * Set only by a task-root onCreate. Static GN_ methods, the receivers and the orientation
     * listener all dereference it, so calling any of them before that point throws
     * NullPointerException.
     */
    static AppActivity appActivity = null;

    /**
     * Guards GN_initNativeFunc so the broadcast receivers are created and registered at most once
     * per process.
     */
    static boolean isNativeInit = false;
    /**
     * Last battery level reported to script. It stays 100 until the first ACTION_BATTERY_CHANGED
     * broadcast arrives after GN_initNativeFunc.
     */
    static int batteryLevel = 100;
    static BroadcastReceiver batteryRecv = null;
    static IntentFilter batteryFilter = null;

    /**
     * Network code as returned by getConnectedType. It stays -1 until the connectivity receiver
     * first stores a value.
     */
    static int networkDesc = -1;
    static BroadcastReceiver networkRecv = null;
    static IntentFilter networkFilter = null;
    OrientationEventListener orientationListener;
    String apkVersionUrl = "";
    /**
     * This starts as Surface.ROTATION_90. initOrientationListener overwrites it with the real
     * display rotation.
     */
    static int deviceRotation = Surface.ROTATION_90;

    /**
     * Assigned in GN_initNativeFunc and read by retrieveMacAddress, so its value depends on
     * whether init ran before account login.
     */
    static String wifiMacAddr;

    /**
     * Both templates carry two %s slots. appInfoNotify sends them unformatted as srvlist and
     * srvlistPlanB.
     */
    static String serverList = "https://list.game.example/server_list/platform_%s/channel_%s.json";
    static String serverListB = "https://list.game.example/server_list/platform_%s/channel_%s.json";

    /**
     * Refreshed from manifest meta-data by getChannelId and getPlatformId each time appInfoNotify
     * runs.
     */
    static String channelId = "";
    static String platformId = "";

    /**
     * Default value that GetXY_gid overwrites from meta-data.
     */
    static String xy_gid = "1205";

    /**
     * Resolves the library path as files dir + verPath + libName + ".so", with no separator before
     * libName. For example, verPath "/stab/lib" and libName "cocos" give
     * ".../files/stab/libcocos.so", which matches the usual lib prefix.
     */
    protected void loadCocos2dxLib() {
        try {
            // If the manifest has no meta-data bundle this throws, the outer catch only prints it,
            // and no library is loaded here.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String libName = info.metaData.getString("android.app.lib_name");
            String verPath = "/stab/lib";
            String betaFileStr = this.getFilesDir().getAbsolutePath() + "/verbeta";
            File betaFile = new File(betaFileStr);
            // The presence of a files/verbeta marker, whatever its contents, switches both the
            // library and manifest lookups to the beta directory.
            if (betaFile.exists()) {
                verPath = "/beta/lib";
            }

            String libPathNew = this.getFilesDir().getAbsolutePath() + verPath + libName + ".so.new";
            String libPath = this.getFilesDir().getAbsolutePath() + verPath + libName + ".so";
            File fileNew = new File(libPathNew);
            Log.d(TAG, "attempt to check new ver [" + libPathNew + "]");
            // A staged .so.new replaces the current .so before loading, so a downloaded update
            // takes effect on the next launch. The old file is deleted first, then the new one is
            // renamed into its place.
            if (fileNew.exists()) {
                Log.d(TAG, "new version found [" + libPathNew + "]");
                File fileOld = new File(libPath);
                fileOld.delete();
                fileNew.renameTo(fileOld);
            }

            File file = new File(libPath);
            Log.d(TAG, "onLoadNativeLibraries = [" + libPath + "]isexists = " + file.exists());
            if (file.exists()) {
                try {
                    // System.load needs an absolute path, unlike loadLibrary, which takes a bare
                    // name and searches the APK's native library directory.
                    System.load(file.getAbsolutePath());
                } catch (java.lang.UnsatisfiedLinkError e) {
                    // file maybe corrupted, cleanup it and retry once
                    Log.d(TAG, "System.load " + libPath + " failed! cleanup file and retry!");
                    file.delete();
                    // clean manifest as well
                    String manifest = this.getFilesDir().getAbsolutePath() + verPath.replace("/lib", "/project.manifest");
                    File fileManifest = new File(manifest);
                    if (fileManifest.exists()) {
                        fileManifest.delete();
                    }
                    // Falls back to the library bundled in the APK. If that also fails, the error
                    // propagates, because the outer catch only handles Exception and
                    // UnsatisfiedLinkError is an Error.
                    System.loadLibrary(libName);
                }
            } else {
                System.loadLibrary(libName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When this activity is not the root of its task, only super.onCreate runs. Library
        // loading, SDK init and the static references are skipped, and onDestroy tests the same
        // condition so such an instance tears nothing down.
        if (!isTaskRoot()) {
            super.onCreate(savedInstanceState);
            return;
        }

        // Runs ahead of super.onCreate, so the chosen library is already loaded when the base
        // activity starts.
        loadCocos2dxLib();
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        // Both static references must be set before initOrientationListener, which reads
        // AppActivity.appActivity.
        SDKUtil.appActivity = this;
        appActivity = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initOrientationListener();

        SDKUtil.onCreate(savedInstanceState);
    }

    /**
     * The sensor callback only triggers a check. The value used is the display rotation, not the
     * sensor angle, and only changes between ROTATION_90 and ROTATION_270 are forwarded. For
     * example, turning from 1 to 3 stores 3 and notifies; a later turn to ROTATION_0 is ignored
     * and 3 is kept.
     */
    public void initOrientationListener() {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = AppActivity.appActivity.getWindowManager().getDefaultDisplay().getRotation();

                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    if (AppActivity.deviceRotation != rotation) {
                        Log.d(TAG, "rotation" + rotation);
                        AppActivity.deviceRotation = rotation;
                        AppActivity.appActivity.deviceRotationNotify();
                    }
                }
            }
        };
        // Without an orientation sensor the listener stays off, so script only learns rotation
        // from the initial report and from GN_accountLogin.
        if (orientationListener.canDetectOrientation()) {
            Log.d(TAG, "canDetectOrientation");
            orientationListener.enable();
        } else {
            Log.d(TAG, "not canDetectOrientation");
            orientationListener.disable();
        }

        // The initial report sends whatever the display currently shows, including ROTATION_0 or
        // ROTATION_180, which the listener itself would filter out.
        int rotation = AppActivity.appActivity.getWindowManager().getDefaultDisplay().getRotation();
        AppActivity.deviceRotation = rotation;
        deviceRotationNotify();
    }

    /**
     * Builds the JSON on the caller's thread and defers evalString to the game thread. The payload
     * holds a single int, so it cannot contain quotes. For ROTATION_270 the script receives
     * NG_DeviceRotationChanged('{"deviceRotation":3}').
     */
    private void deviceRotationNotify() {
        final JSONObject message = new JSONObject();

        try {
            message.put("deviceRotation", AppActivity.deviceRotation);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    String msg = message.toString();
                    Log.v(TAG, "Run Here=====>  NG_DeviceRotationChanged:" + msg);
                    CocosJavascriptJavaBridge.evalString("window.NativeBridge.NG_DeviceRotationChanged('" + msg + "')");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches substrings of Build.PRODUCT. For example, "sdk_gphone_x86" contains "sdk_" and
     * returns true, while a null PRODUCT returns false.
     */
    protected final static boolean isX86Emulator() {
        String product = android.os.Build.PRODUCT;
        if (product != null)
            return product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        else
            return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        SDKUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        SDKUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        // super runs first on every instance. The early return keeps a non-root instance from
        // shutting down the SDKs and the orientation listener, which the root instance owns.
        super.onDestroy();
        
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        if (null != orientationListener) {
            orientationListener.disable();
        }

        SDKUtil.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
        SDKUtil.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
        SDKUtil.onStop();
    }

    @Override
    public void onBackPressed() {
        // SDKUtil is told before super, which may finish the activity.
        SDKUtil.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // SDKUtil sees every key event but cannot consume it; only super's result decides whether
        // the event was handled.
        SDKUtil.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SDKUtil.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Here, and in the state and start callbacks below, the SDKs run before super. In resume,
        // pause, stop, restart and result handling, super runs first.
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        SDKUtil.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        SDKUtil.onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtil.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SDKUtil.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The needUDID key is optional. Missing or malformed JSON leaves it 0, so appInfoNotify still
     * runs but leaves out UDID and devDesc.
     */
    public static void GN_appLaunchNotify(String data) {
        Log.d(TAG, "appLaunchNotify1 :" + data);
        int needUDID = 0;
        try {
            JSONObject parameters = new JSONObject(data);

            if (parameters.has("needUDID")) {
                needUDID = parameters.getInt("needUDID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        appInfoNotify(needUDID);
    }

    /**
     * The first call builds and registers the receivers. Each receiver pushes status to script
     * only when its stored value actually changes. Later calls skip registration but still run the
     * rest of the method.
     */
    public static void GN_initNativeFunc(String data) {
        if (!isNativeInit) {
            networkRecv = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Attempt to retrieve connection type.");
                    int desc = AppActivity.getConnectedType(context);
                    // Duplicate broadcasts are filtered out. For example, a second Wi-Fi broadcast
                    // while networkDesc is already 0 returns without notifying.
                    if (desc == AppActivity.networkDesc) {
                        return;
                    }
                    AppActivity.networkDesc = desc;
                    Log.d(TAG, "The network status changed, using " + AppActivity.networkDesc);
                    notifyNativeStatus();
                }
            };
            networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

            batteryRecv = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without a "level" extra yields -1, which differs from the
                    // starting 100 and is therefore reported.
                    int bLevel = intent.getIntExtra("level", -1);
                    if (bLevel == AppActivity.batteryLevel) {
                        return;
                    }
                    AppActivity.batteryLevel = bLevel;
                    Log.d(TAG, "The battery level changed:" + AppActivity.batteryLevel);
                    notifyNativeStatus();
                }
            };
            batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            appActivity.registerReceiver(networkRecv, networkFilter);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level almost at once.
            appActivity.registerReceiver(batteryRecv, batteryFilter);
            // netStateRecv is an inner class, so it needs an enclosing instance; appActivity.new
            // supplies it. It shares the connectivity filter but only logs.
            appActivity.registerReceiver(appActivity.new netStateRecv(), networkFilter);
            isNativeInit = true;
        }
        wifiMacAddr = ":xx:xx:xx";
        SDKUtil.GN_initNativeFunc();
    }

    /**
     * A missing apkVerUrl key throws inside getString and leaves the previously stored URL
     * unchanged.
     */
    public void GN_checkApkUpdate(final JSONObject parameters) {
        Log.d(TAG, "checkApkUpdate");
        try {
            String apkVerUrl = parameters.getString("apkVerUrl");
            Log.d(TAG, "checkApkUpdate apkVerUrl:" + apkVerUrl);
            this.apkVersionUrl = apkVerUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on param1; param2 is only logged. optString yields "" for absent keys, and a
     * parse failure leaves an empty object, so neither case matches any branch. For example,
     * {"param1":"CustomerKeFu"} passes the whole object to SDKUtil.GN_openCustomer.
     */
    public static void GN_appLaunchInfo(String param) {
        String argsJson1 = "";
        String argsJson2 = "";
        JSONObject parameters = new JSONObject();

        try {
            parameters = new JSONObject(param);
            argsJson1 = parameters.optString("param1");
            argsJson2 = parameters.optString("param2");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "GN_appLaunchInfo");
        Log.i(TAG, "GN_appLaunchInfo: " + argsJson1);
        Log.i(TAG, "GN_appLaunchInfo: " + argsJson2);

        if (argsJson1.equals("1") || argsJson1.equals("2") || argsJson1.equals("3") || argsJson1.equals("4") ||
                argsJson1.equals("5") || argsJson1.equals("9")) {
            // these states need no handling here
        } else if (argsJson1.equals("CustomerKeFu")) {
            SDKUtil.GN_openCustomer(parameters);
        } else if (argsJson1.equals("submitPraiseImage")) {
            SDKUtil.GN_submitPraiseImage(parameters);
        } else if (argsJson1.equals("getPraiseStatus")) {
            SDKUtil.GN_getPraiseStatus(parameters);
        }
    }

    // restart game
    public void GN_restartGame(final JSONObject parameters) {
        Log.d(TAG, "restartGame - begin");
        if (parameters == null) {
            return;
        }
        try {
            final String mode = parameters.getString("restartMode");
            if (mode != null && mode.equals("cold")) {
                // The sequence is finish, start the launcher intent with CLEAR_TOP and NEW_TASK,
                // then System.exit. Killing the process means the relaunched activity starts in a
                // new process with every static field back at its initial value.
                finish();
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                System.exit(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void GN_setClipboardText(final JSONObject parameters) {
        if (parameters == null) {
            return;
        }
        try {
            // getString throws when "content" is absent, so the clipboard stays unchanged in that
            // case.
            final String content = parameters.getString("content");
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void GN_getClipboardText(final JSONObject parameters)
    {
        Log.d(TAG, "GN_getClipboardText");
        try {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // An empty clipboard makes getText return null; the resulting exception is caught and
            // nothing is sent to script.
            final String content = clipboardManager.getText().toString();
            final JSONObject message = new JSONObject();
            message.put("content", content);
            
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    String msg = message.toString();
                    Log.v(TAG, "Run Here=====>  NG_recvClipboardText:" + msg);
                    // escape for the single-quoted JS string literal
                    String jsMsg = msg.replace("\\", "\\\\").replace("'", "\\'");
                    CocosJavascriptJavaBridge.evalString("window.NativeBridge.NG_recvClipboardText('" + jsMsg + "')");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and the SDKUtil forwarders below rethrow malformed JSON as RuntimeException on
     * the calling thread, unlike the launch and clipboard handlers, which only print the error.
     */
    public static void GN_selectGameMod(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_selectGameMod(parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The data argument is ignored. The order is: push the stored MAC string, let SDKUtil log in,
     * push current network and battery, then re-send the display rotation whatever its value.
     */
    public static void GN_accountLogin(final String data) {
        retrieveMacAddress();
        Log.d(TAG, "accountLogin");
        SDKUtil.GN_accountLogin();
        notifyNativeStatus();

        int rotation = AppActivity.appActivity.getWindowManager().getDefaultDisplay().getRotation();
        AppActivity.deviceRotation = rotation;
        AppActivity.appActivity.deviceRotationNotify();
    }

    public static void GN_accountLogout(final String data) {
        Log.d(TAG, "accountLogout");
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_accountLogout(parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void GN_onCallOF(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onCallOF(parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void GN_onUserIDUpdated(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onUserIDUpdated(parameters);
            Log.d(TAG, "Run Here=====>  GN_onUserIDUpdated:" + parameters);
        } catch (JSONException e) {

            throw new RuntimeException(e);
        }
    }

    public static void GN_onSelectServer(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onSelectServer(parameters);
            Log.d(TAG, "Run Here=====>  GN_onSelectServer:" + parameters);
        } catch (JSONException e) {

            throw new RuntimeException(e);
        }
    }

    public static void GN_onNewRole(final String data) {
        // The raw string is logged before parsing, so malformed input still shows up in the log
        // before the exception.
        Log.d(TAG, "Run Here=====>  GN_onNewRole:" + data);
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onNewRole(parameters);
            Log.d(TAG, "Run Here=====>  GN_onNewRole:" + parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void GN_onEnterGame(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onEnterGame(parameters);
            Log.d(TAG, "Run Here=====>  GN_onEnterGame:" + parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void GN_onLevelChanged(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onLevelChanged(parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void GN_onQuestIDChanged(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_onQuestIDChanged(parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void GN_buyItemWithYB(final String data) {
        try {
            JSONObject parameters = new JSONObject(data);
            SDKUtil.GN_buyItemWithYB(parameters);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing or non-int key, so absent meta-data yields "0". Only a
     * failed package lookup restores "1205".
     */
    private String GetXY_gid() {
        try {
            ApplicationInfo itemInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            xy_gid = "" + itemInfo.metaData.getInt("XY_gid");
            Log.d(TAG, "xy_gid =======" + xy_gid);
        } catch (PackageManager.NameNotFoundException e) {
            xy_gid = "1205";
        }
        return xy_gid;
    }

    /**
     * Follows the same meta-data rule as GetXY_gid, with "13" used when the package lookup fails.
     * It goes through the static activity because the method itself is static.
     */
    protected static void getChannelId() {
        try {
            ApplicationInfo itemInfo = AppActivity.appActivity.getPackageManager().getApplicationInfo(AppActivity.appActivity.getPackageName(), PackageManager.GET_META_DATA);
            channelId = "" + itemInfo.metaData.getInt("GAME_CHANNEL_ID");
            Log.d(TAG, "channelId =======" + channelId);
        } catch (PackageManager.NameNotFoundException e) {
            channelId = "13";
        }
    }

    /**
     * Works like getChannelId, reading GAME_PLATFORM_ID and falling back to "1".
     */
    protected static void getPlatformId() {
        try {
            ApplicationInfo itemInfo = AppActivity.appActivity.getPackageManager().getApplicationInfo(AppActivity.appActivity.getPackageName(), PackageManager.GET_META_DATA);
            platformId = "" + itemInfo.metaData.getInt("GAME_PLATFORM_ID");
            Log.d(TAG, "platform =======" + platformId);
        } catch (PackageManager.NameNotFoundException e) {
            platformId = "1";
        }
    }

    public static String getUniqueID() {
        // Builds "35" followed by 13 digits, each one the length of a Build field mod 10. For
        // example, BOARD "msm8998" contributes 7 and BRAND "google" contributes 6, giving a
        // 15-character string.
        String szDevIDShort = "35" +
                (android.os.Build.BOARD.length() % 10) + (android.os.Build.BRAND.length() % 10) + (android.os.Build.CPU_ABI.length() % 10) + (android.os.Build.DEVICE.length() % 10) + (android.os.Build.DISPLAY.length() % 10) + (android.os.Build.HOST.length() % 10) + (android.os.Build.ID.length() % 10) + (android.os.Build.MANUFACTURER.length() % 10) + (android.os.Build.MODEL.length() % 10) + (android.os.Build.PRODUCT.length() % 10) + (android.os.Build.TAGS.length() % 10) + (android.os.Build.TYPE.length() % 10) + (android.os.Build.USER.length() % 10);
        String serial = null;
        try {
            // Build.SERIAL is read through reflection. If the field is absent or its value is
            // null, the catch uses "serial" instead, so the id still depends on the build fields.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // Both int hash codes are widened to long with their sign preserved. A hash of -1
            // fills its 64-bit half with ffffffffffffffff. The same device properties therefore
            // always produce the same UUID.
            return new java.util.UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
            return new java.util.UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    /**
     * Refreshes channel and platform ids, then packs version, server templates, ids, network and
     * battery into one message for NG_InitData. If the package lookup fails, pi stays null, the
     * first put throws, and the outer catch drops the whole message.
     */
    public static void appInfoNotify(final int needUDID) {
        Log.d(TAG, "appInfoNotify");
        getChannelId();
        getPlatformId();

        PackageManager pm = AppActivity.appActivity.getBaseContext().getPackageManager();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(AppActivity.appActivity.getBaseContext().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            final JSONObject message = new JSONObject();
            message.put("versionName", pi.versionName);
            message.put("versionCode", pi.versionCode);
            message.put("srvlist", AppActivity.serverList);
            message.put("srvlistPlanB", AppActivity.serverListB);
            message.put("package", pi.packageName);
            message.put("channelId", channelId);
            message.put("platformId", platformId);
            message.put("network", networkDesc);
            message.put("battery", batteryLevel);
            message.put("totalMemSizeInByte", 3563120);

            // Only a positive needUDID adds UDID and devDesc, where devDesc is BRAND and MODEL
            // joined by a space.
            if (needUDID > 0) {
                String udid = getUniqueID();
                message.put("UDID", udid);
                String devDesc = android.os.Build.BRAND + " " + android.os.Build.MODEL;
                message.put("devDesc", devDesc);
            }

            // Copies only the login fields present in SDKUtil.loginMsg. Absent keys are simply
            // left out of the message, not sent as empty values.
            if (SDKUtil.loginMsg != null) {
                if (SDKUtil.loginMsg.has("userName")) {
                    message.put("userName", SDKUtil.loginMsg.get("userName"));
                }
                if (SDKUtil.loginMsg.has("sessionId")) {
                    message.put("sessionId", SDKUtil.loginMsg.get("sessionId"));
                }
                if (SDKUtil.loginMsg.has("state")) {
                    message.put("state", SDKUtil.loginMsg.get("state"));
                }
            }

            Log.i(TAG, message.toString());
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    String msg = message.toString();
                    Log.v(TAG, "Run Here=====>  NG_recvData:" + msg);
                    // escape for the single-quoted JS string literal, as the clipboard reply does
                    String jsMsg = msg.replace("\\", "\\\\").replace("'", "\\'");
                    CocosJavascriptJavaBridge.evalString("window.NativeBridge.NG_InitData('" + jsMsg + "')");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyNativeStatus() {
        final JSONObject message = new JSONObject();
        try {
            message.put("network", networkDesc);
            message.put("battery", batteryLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status is pushed only while the window has focus. Changes that arrive while unfocused
        // are not queued, but the fields still update, so the next change or appInfoNotify reports
        // the latest values.
        synchronized (appActivity) {
            if (appActivity.hasWindowFocus()) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = message.toString();
                        Log.v(TAG, "Run Here=====>  NG_NativeStatusChanged:" + msg);
                        CocosJavascriptJavaBridge.evalString("window.NativeBridge.NG_NativeStatusChanged('" + msg + "')");
                    }
                });
            }
        }
    }

    public static void retrieveMacAddress() {
        // The value comes from wifiMacAddr as stored by GN_initNativeFunc; nothing here queries
        // the hardware.
        final String mac = wifiMacAddr;
        final JSONObject message = new JSONObject();
        try {
            message.put("wifi_mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String msg = message.toString();
                Log.v(TAG, "Run Here=====>  NG_WifiMacRecv:" + msg);
                CocosJavascriptJavaBridge.evalString("window.NativeBridge.NG_WifiMacRecv('" + msg + "')");
            }
        });
    }

    // 0 = wifi, 1 = 2G, 2 = 3G, 3 = 4G, -1 = none or unknown
    public static int getConnectedType(Context context) {
        int netType = -1;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 0;
                } else {
                    String _strSubTypeName = networkInfo.getSubtypeName();
                    int networkType = networkInfo.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = 1;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 3;
                            break;
                        // An unlisted subtype counts as 2 only if its name is TD-SCDMA, WCDMA or
                        // CDMA2000, ignoring case. Any other unlisted subtype gives -1 even though
                        // the network is connected.
                        default:
                            if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = 2;
                            } else {
                                netType = -1;
                            }
                            break;
                    }
                }
            }
        }
        return netType;
    }

    /**
     * Returns false for a null context or when no Wi-Fi NetworkInfo exists, so the caller cannot
     * tell these apart from a disconnected Wi-Fi link.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null) {
                // This reports whether Wi-Fi is connected, so it is false with no active Wi-Fi link.
                return mWifi.isConnected();
            }
        }
        return false;
    }

    /**
     * Non-static inner receiver used only for logging Wi-Fi state on each connectivity broadcast.
     * It changes no fields and sends nothing to script.
     */
    class netStateRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wifiStr = "was disconnnected!";
            if (AppActivity.isWifiConnected(context)) {
                wifiStr = "is connecting!";
            }
            Log.d(TAG, "BroadcastReceiver onReceive, the WIFI :" + wifiStr);
        }
    }
}
