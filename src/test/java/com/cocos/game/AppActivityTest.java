/*
 * Checks AppActivity under Robolectric by launching it through GameTestBase, driving it with
 * lifecycle steps, broadcasts and its static GN_ entry points, then reading what reached the
 * logged script bridge and the SDK logs. Work the activity posts to the game thread lands on the
 * main looper, so most tests call idle before they assert. The helpers stage files under the app's
 * files directory to choose which native library launch loads. They also fake the active network
 * that the status and connection-type code reads.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class AppActivityTest extends GameTestBase {

    /**
     * Root for the stab and beta library folders and the verbeta file that the launch tests stage
     * and that AppActivity's log lines name.
     */
    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Creates missing parent folders so nested paths such as beta/libcocos.so.new can be written,
     * and replaces any earlier content.
     */
    private static File write(String path, byte[] content) throws Exception {
        File file = new File(filesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Makes an info with the given type and subtype the active network. connected picks both the
     * CONNECTED or DISCONNECTED state and the connected flag. The info is returned so a test can
     * change its subtype afterwards.
     */
    private static NetworkInfo setNetwork(int type, int subtype, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering it both as the active network and under its type keeps either lookup on the
        // same info.
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
        return info;
    }

    /**
     * Launch alone, with no library staged, must set both static activity references, start
     * SDKWrapper and XYSdk, register the Bugly id and keep the screen on.
     */
    @Test
    public void launchStartsTheSdksKeepsTheScreenOnAndSendsTheRotationOnce() {
        launch();
        assertSame(activity, AppActivity.appActivity);
        assertSame(activity, SDKUtil.appActivity);
        assertTrue(logs("SDKWrapper").contains("init"));
        // XYSdk joins a call's fields after one space, so a call with no fields is logged with a
        // trailing space.
        assertTrue(logs("XYSdk").contains("onCreate "));
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Robolectric's display starts at ROTATION_0, so the one message sent during launch
        // carries 0.
        assertEquals(Arrays.asList("{\"deviceRotation\":0}"), script("NG_DeviceRotationChanged"));
        // With nothing written to the files directory, the log names stab/libcocos.so and reports
        // that it does not exist.
        assertTrue(logs("AppActivity").contains("onLoadNativeLibraries = [" + filesDir() + "/stab/libcocos.so]isexists = false"));
    }

    @Test
    public void launchSwapsInThePendingLibraryOfTheBetaDirectory() throws Exception {
        // The real library from java.library.path is copied so that the swapped-in file can
        // actually load.
        byte[] library = Files.readAllBytes(new File(System.getProperty("java.library.path"), "libcocos.so").toPath());
        // An empty verbeta file is enough for launch to work in the beta folder, as the logged
        // path shows.
        write("verbeta", new byte[0]);
        File pending = write("beta/libcocos.so.new", library);
        // A one-byte current library makes the swap visible: afterwards the file must have the
        // full library's length.
        write("beta/libcocos.so", new byte[] {1});
        launch();
        assertFalse(pending.exists());
        assertEquals(library.length, new File(filesDir(), "beta/libcocos.so").length());
        assertTrue(logs("AppActivity").contains("onLoadNativeLibraries = [" + filesDir() + "/beta/libcocos.so]isexists = true"));
        // No log line containing "failed" means the swapped library loaded.
        assertFalse(logs("AppActivity").toString().contains("failed"));
    }

    /**
     * A stab library that cannot load is removed together with the project.manifest beside it.
     * Launch still finishes with the packaged library and sets appActivity.
     */
    @Test
    public void aCorruptLibraryIsDeletedWithTheManifestAndThePackagedOneLoads() throws Exception {
        File corrupt = write("stab/libcocos.so", "not a library".getBytes());
        File manifest = write("stab/project.manifest", "{}".getBytes());
        launch();
        assertFalse(corrupt.exists());
        assertFalse(manifest.exists());
        assertSame(activity, AppActivity.appActivity);
    }

    /**
     * A second instance that is not the task root runs through setup and destroy without replacing
     * appActivity. It neither initialises SDKWrapper a second time nor sends onDestroy to either
     * SDK.
     */
    @Test
    public void aNonRootInstanceOnlyRunsTheBaseSetupAndLeavesTheRootAlone() {
        AppActivity root = launch();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        second.destroy();
        assertSame(root, AppActivity.appActivity);
        assertEquals(1, logs("SDKWrapper").stream().filter("init"::equals).count());
        assertFalse(logs("SDKWrapper").contains("onDestroy"));
        assertFalse(logs("XYSdk").contains("onDestroy "));
    }

    /**
     * SDKWrapper gets every lifecycle step in order, while XYSdk gets only create, start, resume,
     * pause, destroy and the permission result. Stop, restart, new intent, activity result,
     * configuration change, state saving and low memory reach SDKWrapper alone, and the permission
     * result reaches XYSdk alone.
     */
    @Test
    public void lifecycleCallsReachSdkWrapperAndTheXySdk() {
        launch();
        // After pause and stop, restart runs onRestart and then onStart before onResume, which is
        // why onStart and onResume appear twice in both lists.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        controller.configurationChange(new Configuration());
        controller.saveInstanceState(new Bundle()).restoreInstanceState(new Bundle());
        activity.onLowMemory();
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("init", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onActivityResult 7", "onConfigurationChanged", "onSaveInstanceState",
                "onRestoreInstanceState", "onLowMemory", "onPause", "onStop", "onDestroy"), logs("SDKWrapper"));
        assertEquals(Arrays.asList("onCreate ", "onStart ", "onResume ", "onPause ", "onStart ", "onResume ",
                "onRequestPermissionsResult 9", "onPause ", "onDestroy "), logs("XYSdk"));
    }

    /**
     * Surface.ROTATION_270 is 3, so the 270-degree event sends deviceRotation 3. The 271 event
     * finds the same display rotation and sends nothing, and a change to ROTATION_180 sends
     * nothing either.
     */
    @Test
    public void onlyAChangeToAnotherLandscapeRotationIsSent() {
        launch();
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        activity.orientationListener.onOrientationChanged(270);
        activity.orientationListener.onOrientationChanged(271);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        activity.orientationListener.onOrientationChanged(180);
        // Rotation messages are posted to the game thread, which here is the main looper.
        idle();
        assertEquals(Arrays.asList("{\"deviceRotation\":0}", "{\"deviceRotation\":3}"), script("NG_DeviceRotationChanged"));
    }

    /**
     * Worked escaping: the token a'b\c is written in JSON as a'b\\c, then in the single-quoted
     * literal as a\'b\\\\c. unquote and JSON parsing must give a'b\c back.
     */
    @Test
    public void launchNotifySendsTheAppInfoWithLoginFieldsEscaped() throws Exception {
        launch();
        logIn("player'1", "a'b\\c");
        // A needUDID of 1 asks for the UDID and the logged-in user's fields along with the app
        // info.
        AppActivity.GN_appLaunchNotify("{\"needUDID\":1}");
        idle();
        JSONObject info = new JSONObject(unquote(script("NG_InitData").get(0)));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals("com.cocos.game", info.getString("package"));
        assertEquals("13", info.getString("channelId"));
        assertEquals("1", info.getString("platformId"));
        assertEquals(AppActivity.serverList, info.getString("srvlist"));
        // 100 is the battery level the base class resets to before each test, and no battery
        // broadcast is sent here.
        assertEquals(100, info.getInt("battery"));
        assertEquals(AppActivity.getUniqueID(), info.getString("UDID"));
        assertEquals("player'1", info.getString("userName"));
        assertEquals("a'b\\c", info.getString("sessionId"));
    }

    /**
     * Unparseable JSON and an object without needUDID each still send NG_InitData once, but
     * without UDID, devDesc or user fields.
     */
    @Test
    public void launchNotifyWithBadJsonOrNoUdidRequestSendsNoUdid() throws Exception {
        launch();
        AppActivity.GN_appLaunchNotify("not json");
        AppActivity.GN_appLaunchNotify("{}");
        idle();
        for (String sent : script("NG_InitData")) {
            JSONObject info = new JSONObject(unquote(sent));
            assertFalse(info.has("UDID") || info.has("devDesc") || info.has("userName"));
        }
        assertEquals(2, script("NG_InitData").size());
    }

    /**
     * Traced: the first battery broadcast of 42 sends network -1 and battery 42, and the same
     * broadcast again sends nothing. A connected wifi then sends network 0. After focus is lost, a
     * level of 41 is stored in batteryLevel but not sent.
     */
    @Test
    public void networkAndBatteryChangesReachTheScriptWhileFocused() {
        launch();
        AppActivity.GN_initNativeFunc("{}");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42);
        activity.sendBroadcast(battery);
        idle();
        // An unchanged battery level must produce no second message.
        activity.sendBroadcast(battery);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // From here the window has no focus, so the level of 41 must update batteryLevel without
        // reaching the script.
        controller.windowFocusChanged(false);
        activity.sendBroadcast(battery.putExtra("level", 41));
        idle();
        assertEquals(Arrays.asList("{\"network\":-1,\"battery\":42}", "{\"network\":0,\"battery\":42}"),
                script("NG_NativeStatusChanged"));
        assertEquals(41, AppActivity.batteryLevel);
        assertTrue(logs("AppActivity").contains("BroadcastReceiver onReceive, the WIFI :is connecting!"));
    }

    /**
     * Mapping traced: no context or a disconnected network gives -1, wifi gives 0, EDGE 1, UMTS 2
     * and LTE 3. A subtype outside those, here NETWORK_TYPE_NR, falls back on the subtype name:
     * WCDMA gives 2 and NR gives -1.
     */
    @Test
    public void connectedTypeAndWifiStateFollowTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, AppActivity.getConnectedType(null));
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals(-1, AppActivity.getConnectedType(context));
        assertFalse(AppActivity.isWifiConnected(context));
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(0, AppActivity.getConnectedType(context));
        assertTrue(AppActivity.isWifiConnected(context));
        int[][] mobile = {{TelephonyManager.NETWORK_TYPE_EDGE, 1}, {TelephonyManager.NETWORK_TYPE_UMTS, 2},
                {TelephonyManager.NETWORK_TYPE_LTE, 3}};
        for (int[] expected : mobile) {
            setNetwork(ConnectivityManager.TYPE_MOBILE, expected[0], true);
            assertEquals(expected[1], AppActivity.getConnectedType(context));
        }
        NetworkInfo other = setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true);
        // setSubtype changes the returned info in place, so the registered active network sees the
        // new subtype name.
        other.setSubtype(TelephonyManager.NETWORK_TYPE_NR, "WCDMA");
        assertEquals(2, AppActivity.getConnectedType(context));
        other.setSubtype(TelephonyManager.NETWORK_TYPE_NR, "NR");
        assertEquals(-1, AppActivity.getConnectedType(context));
    }

    /**
     * Two calls in one build must give the same id; the test fixes only its length, 36.
     */
    @Test
    public void uniqueIdIsStableForTheSameBuild() {
        String id = AppActivity.getUniqueID();
        assertEquals(id, AppActivity.getUniqueID());
        assertEquals(36, id.length());
    }

    /**
     * Only a param1 of CustomerKeFu opens customer service, logged once by XYSdkPresenter. Another
     * value, or text that is not JSON, logs nothing there.
     */
    @Test
    public void customerServiceOpensOnlyForCustomerKeFu() {
        launch();
        AppActivity.GN_appLaunchInfo("{\"param1\":\"1\"}");
        AppActivity.GN_appLaunchInfo("bad");
        assertTrue(logs("XYSdkPresenter").isEmpty());
        AppActivity.GN_appLaunchInfo("{\"param1\":\"CustomerKeFu\"}");
        assertEquals(1, logs("XYSdkPresenter").size());
    }

    /**
     * The down and up events are both dispatched, as a real press does. XYSdk.exit returns while
     * its dialog is showing, so only one dialog may appear.
     */
    @Test
    public void backKeyShowsTheExitDialogAndCancelKeepsTheGame() {
        launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel is the negative button; clicking it dismisses the dialog and must leave the
        // activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * A hot mode, an object without restartMode, and null must neither finish the activity nor
     * start another.
     */
    @Test
    public void onlyAColdRestartActsAndAnyOtherModeKeepsTheGame() throws Exception {
        launch();
        activity.GN_restartGame(new JSONObject("{\"restartMode\":\"hot\"}"));
        activity.GN_restartGame(new JSONObject());
        activity.GN_restartGame(null);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The first read comes before any text is set and sends no reply, and setting without content
     * leaves the text in place, so the last read replies once. Escaping: it's a\b becomes it\'s
     * a\\\\b in the literal and reads back unchanged.
     */
    @Test
    public void clipboardTextIsSetAndSentBackEscaped() throws Exception {
        launch();
        activity.GN_getClipboardText(new JSONObject());
        activity.GN_setClipboardText(new JSONObject().put("content", "it's a\\b"));
        activity.GN_setClipboardText(new JSONObject());
        activity.GN_getClipboardText(new JSONObject());
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("it's a\\b", clipboard.getText().toString());
        List<String> replies = script("NG_recvClipboardText");
        assertEquals(1, replies.size());
        assertEquals("it's a\\b", new JSONObject(unquote(replies.get(0))).getString("content"));
    }

    /**
     * A later call without apkVerUrl keeps the URL from the earlier one.
     */
    @Test
    public void apkUpdateKeepsTheLastGivenUrl() throws Exception {
        launch();
        activity.GN_checkApkUpdate(new JSONObject("{\"apkVerUrl\":\"https://apk.example/v2\"}"));
        activity.GN_checkApkUpdate(new JSONObject());
        assertEquals("https://apk.example/v2", activity.apkVersionUrl);
    }
}
