// Stand-in for the XY channel SDK (sign-in and billing are not rebuilt here): it reports each call
// through the log. The account that the player would type into the SDK's login screen comes from
// the system properties xysdk.userId and xysdk.token. Every recharge answers unpaid.
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;

public class XYSdk {
    private static final String TAG = "XYSdk";
    private static XYLoginCallback session = null;
    private static AlertDialog exitDialog = null;

    private static void log(String call, String... fields) {
        Log.i(TAG, call + " " + String.join(",", fields));
    }

    public static void onCreate(Activity activity) { log("onCreate"); }
    public static void onStart(Activity activity) { log("onStart"); }
    public static void onResume(Activity activity) { log("onResume"); }
    public static void onPause(Activity activity) { log("onPause"); }
    public static void onDestroy(Activity activity) { log("onDestroy"); }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", "" + requestCode);
    }

    public static void login(Activity activity, XYLoginCallback callback) {
        String userId = System.getProperty("xysdk.userId", "");
        log("login", userId);
        if (userId.isEmpty()) {
            callback.onLoginError("no account");
            return;
        }
        session = callback;
        XYUserInfo info = new XYUserInfo();
        info.id = userId;
        info.token = System.getProperty("xysdk.token", "");
        callback.onLoginSuccess(info);
    }

    public static void logout(Activity activity) {
        log("logout");
        XYLoginCallback ended = session;
        session = null;
        if (ended != null) {
            ended.onLogout();
        }
    }

    /** One back press reaches the game several ways; the dialog already showing answers them all. */
    public static void exit(Activity activity, final XYExitCallback callback) {
        log("exit");
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new AlertDialog.Builder(activity)
                .setMessage("Leave the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitSuccess())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCancel())
                .setCancelable(false)
                .show();
    }

    public static void recharge(Activity activity, XYPayCallback callback, String price, String orderNo, String productId,
                                String productName, String serverId, String serverName, String userId, String roleId,
                                String roleName, String roleLevel, String notifyUrl, String ext, String extra) {
        log("recharge", price, orderNo, productId, productName, serverId, serverName, userId, roleId, roleName,
                roleLevel, notifyUrl, ext, extra);
        callback.onPayError("unpaid");
    }

    public static void createRole(Activity activity, String userId, String serverId, String serverName, String roleId,
                                  String roleName, String roleCTime, String extra) {
        log("createRole", userId, serverId, serverName, roleId, roleName, roleCTime, extra);
    }

    public static void playLog(Activity activity, String userId, String serverId, String serverName, String roleId,
                               String roleName, String roleLevel, String extra) {
        log("playLog", userId, serverId, serverName, roleId, roleName, roleLevel, extra);
    }

    public static void updateRoleGrade(Activity activity, String userId, String serverId, String serverName,
                                       String roleId, String roleName, String roleLevel, String extra) {
        log("updateRoleGrade", userId, serverId, serverName, roleId, roleName, roleLevel, extra);
    }
}
