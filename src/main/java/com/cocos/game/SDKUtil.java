/*
 * Connects a Cocos game's JavaScript side to the XYSdk platform SDK on Android, keeping all state
 * in static fields that every call shares. Lifecycle, key and permission hooks mostly pass
 * straight to XYSdk with the static appActivity, so that field must be set before any of them run.
 * The GN_ methods handle login, logout, payment and server and role events, storing server and
 * role data in the statics and forwarding it to XYSdk. Results go back to the script as
 * window.NativeBridge calls run on the game thread: NG_SDKLoginCB after a login and NG_Logout
 * after a hot restart that follows a logout.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

    private static final String TAG = "SDKUtil";

    /**
     * Activity that every XYSdk call and restart step uses; it is null until assigned elsewhere,
     * and each method here passes or dereferences it without a check.
     */
    static AppActivity appActivity = null;

    /**
     * Replaced by GN_onUserIDUpdated and GN_onSelectServer, and passed to XYSdk when a role is
     * created, enters the game or levels up; GN_onCallOF uses its own local userId taken from the
     * payment data instead.
     */
    static String userId = "";
    static String orderId = "";
    static JSONObject czJsonParam;
    static int rechargeAmount = 0;
    /**
     * Server and role fields are filled by GN_onSelectServer, GN_onNewRole and GN_onEnterGame, and
     * GN_onLevelChanged reads them when it reports a new level.
     */
    static String serverID = "";
    static String serverName = "";
    static String roleId = "";
    static String roleName = "";
    static long roleCTime = 0;
    /**
     * Kept as text; GN_onLevelChanged turns the integer curr_level into a string, so 12 becomes
     * "12".
     */
    static String roleLevel = "0";
    static String roleVIP = "";
    static String roleBalance = "";
    static String roleGuild = "";
    static String cheatShow = "";
    /**
     * Payload of the last login; it is set on each login success and set to null by logout,
     * account deletion and SDK logout.
     */
    static JSONObject loginMsg = null;
    // 平台id
    static String platformId = "";
    // 平台登录信息
    static String platformSData = null;
    // sdk的用户id
    static String sdkUserId = "";
    // 是否SDK 初始化完成
    static Boolean initResult = false;
    static Boolean firstInitTag = false;
    // 是否登录成功
    static Boolean loginSuccess = false;
    // logout是否要重启游戏
    static boolean logoutRestart = true;
    static Bundle instanceState = null;

    /**
     * Returns AppActivity's static platformId, not the platformId field of this class.
     */
    public static String getSDKPlatformID() {
        return AppActivity.platformId;
    }

    /**
     * Stores the saved state, then starts XYSdk and the Bugly crash reporter with appActivity, so
     * appActivity must already be set.
     */
    public static void onCreate(Bundle savedInstanceState) {
        instanceState = savedInstanceState;
        XYSdk.onCreate(appActivity);
        // Bugly初始化
        BuglyAgent.initSDK(appActivity , "YOUR_BUGLY_APP_ID");
    }

    public static void LoginGame(){
        Log.i(TAG, "init success");

        // Only success and logout are handled; cancel, error, refresh and indexWeb do nothing.
        XYSdk.login(appActivity, new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo xyUserInfo) {
                // A new message replaces the old one on every successful login. The runnable below
                // sends the message of this login, even if a logout clears the static first.
                loginMsg = new JSONObject();
                try {
                    Log.i(TAG, "onLoginSuccess: xyUserInfo.id:" + xyUserInfo.id);
                    Log.i(TAG, "onLoginSuccess: xyUserInfo.token received");
                    loginMsg.put("userName", xyUserInfo.id);
                    loginMsg.put("sessionId", xyUserInfo.token);
                    loginMsg.put("state", 1);//登陆成功
                    loginMsg.put("value2", 1);//登陆成功
                }catch (JSONException e) {
                    // A JSONException here ends the callback before anything is scheduled for the
                    // game.
                    throw new RuntimeException(e);
                }
                final JSONObject sentMsg = loginMsg;
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // 转义后放入JS单引号字符串中
                        String use = sentMsg.toString().replace("\\", "\\\\").replace("'", "\\'");
                        Log.v(TAG, "Run Here=====>  NG_SDKLoginCB");
                        // Backslashes are doubled before quotes are escaped, so the added escapes
                        // are not doubled again; a value a'b appears as a\'b inside the
                        // single-quoted JS literal.
                        String jsCommand = "window.NativeBridge.NG_SDKLoginCB('" + use + "')";
                        CocosJavascriptJavaBridge.evalString(jsCommand);
                    }
                });
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginError(String s) {

            }

            @Override
            public void onLogout() {
                Log.i(TAG, "onLogout: ");
                // A logout started from the SDK side takes the same hot restart path as one the
                // game asks for.
                onSDKLogout();

            }

            @Override
            public void refresh() {

            }

            @Override
            public void indexWeb() {

            }
        });

    }
    /**
     * Back asks XYSdk to show its exit prompt; the process ends only when the SDK reports exit
     * success.
     */
    public static void onBackPressed() {
        exitGame();
    }
    /**
     * Returns false even after handling Back, so the event is not reported as consumed.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            exitGame();
        }
        return false;
    }
    /**
     * Acts only on the first ACTION_DOWN of Back, so key repeats and the ACTION_UP do not open
     * another exit prompt.
     */
    public static void dispatchKeyEvent(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
                exitGame();
    }
    public static void onResume() {
        // 在每个 Activity 的 onResume() 方法中调用，用于恢复 SDK 资源。
        XYSdk.onResume(appActivity);
    }
    public static void onStart() {
        // 在每个 Activity 的 onStart() 方法中调用，用于启动 SDK 资源。
        XYSdk.onStart(appActivity);
    }
    public static void onRestart() {

    }
    public static void onPause() {
        // 在每个 Activity 的 onPause() 方法中调用，用于暂停 SDK 资源。
        XYSdk.onPause(appActivity);
    }
    public static void onStop() {
    }
    public static void onDestroy() {
        XYSdk.onDestroy(appActivity);
    }
    public static void onNewIntent(Intent intent) {
    }
    public static void onConfigurationChanged(Configuration newConfig){
    }

    public static void onSaveInstanceState(Bundle outState) {
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XYSdk.onRequestPermissionsResult(appActivity, requestCode, permissions, grantResults);
    }
    public static void onWindowFocusChanged(boolean hasFocus) {
    }
    /**
     * Returns false, so touch events are not reported as consumed here.
     */
    public static boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Clears the login payload and, while logoutRestart is true, builds {"restartMode":"hot"} for
     * restartGame, which then takes its non-cold branch.
     */
    public static void onSDKLogout() {
        loginMsg = null;
        if(logoutRestart){
            JSONObject data = new JSONObject();
            try {
                data.put("restartMode", "hot");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logoutRestart = true;
            restartGame(data);
        }
    }

    /**
     * restartMode "cold" finishes the activity, relaunches the app's launch intent and ends the
     * process; any other value keeps the process and tells the script to log out. A missing
     * restartMode key throws a JSONException, which is caught below, so nothing happens.
     */
    public static void restartGame(final JSONObject data){
        Log.d(TAG, "restartGame - begin");
        if (data == null){
            return;
        }

        try {
            String restartMode = data.getString("restartMode");
            if(restartMode!= null && restartMode.equals("cold")){
                appActivity.finish();

                Intent i = appActivity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(appActivity.getBaseContext().getPackageName());

                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK lets startActivity start the launch activity as a new task, since the
                // current activity is already finishing.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                appActivity.startActivity(i);
                // Ending the process right after scheduling the relaunch means no static state in
                // this class carries over into the relaunched game.
                System.exit(0);
            } else {
                // 等待窗口重新获得焦点后再通知游戏登出
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            // Polls every millisecond on a background thread until appActivity has
                            // window focus, then schedules NG_Logout on the game thread and leaves
                            // the loop; only an interrupt ends it earlier.
                            while(true){
                                Thread.sleep(1);
                                synchronized(this){
                                    if(appActivity.hasWindowFocus()){
                                        Log.d(TAG, "Delay Logout");

                                        // The message has no keys, so the script receives the text
                                        // {}.
                                        final JSONObject message = new JSONObject();
                                        CocosHelper.runOnGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String use = message.toString();
                                                Log.v(TAG, "Run Here=====>  NG_Logout:" + use);
                                                String jsCommand = "window.NativeBridge.NG_Logout('" + use + "')";
                                                CocosJavascriptJavaBridge.evalString(jsCommand);
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        } catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void exitGame(){

        // On success the activity is finished and System.exit(0) ends the process; cancel leaves
        // the game running.
        XYSdk.exit(appActivity, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                Log.i(TAG, "onExitSuccess: exitGame    ");
                appActivity.finish();
                System.exit(0);
            }

            @Override
            public void onExitCancel() {

            }
        });

    }

    public static void GN_initNativeFunc(){
    }
    /////////////////////////////////////////////////////////////////////////////
    //
    // 在这里开始加入厂商的sdk方法
    //
    /////////////////////////////////////////////////////////////////////////////

    //方法1   备注   预留接口
    public static void GN_selectGameMod(JSONObject data){
    }

    //方法2   备注   点击游戏登陆
    public static void GN_accountLogin(){
        // Each call passes a new callback object to XYSdk.login.
        LoginGame();
    }

    //方法3   备注   点击登出
    public static void GN_accountLogout(JSONObject data){
        loginMsg = null;
        // Set before XYSdk.logout so that, if the SDK then calls onLogout, onSDKLogout runs the
        // hot restart.
        logoutRestart = true;
        XYSdk.logout(appActivity);
    }

    //方法4   备注   进行支付调用
    public static void GN_onCallOF(JSONObject data) {
        // Reads stop at the first missing key, and later values keep their defaults; without
        // productPrice, the SDK gets the real productName and productId, "nullProductPrice",
        // "NoName", empty role level and order number.
        String productName = "nullProductName";
        String productId = "nullProductId";
        String productPrice = "nullProductPrice";
        String roleId = "";
        String roleLevel = "";
        String roleName = "NoName";
        String serverId = "NoSrvID";
        String serverName = "NoSrvName";
        String userId = "NoUID";
        String ext = "";
        String order_no = "";
        // Stores the raw payment request in the static before any key is read.
        czJsonParam = data;
        Log.d(TAG, "rechargeMoney parameters:" + data.toString());

        try {
            productName = data.getString("productName");
            productId = data.getString("productId");
            productPrice = data.getString("productPrice");
            roleName = data.getString("roleName");
            roleId = data.getString("roleId");
            roleLevel = data.getString("roleLevel");
            serverId = data.getString("serverId");
            serverName = data.getString("serverName");
            userId = data.getString("userId");
            // The srvDomain value is not kept, but a missing srvDomain still throws and leaves ext
            // and order_no empty.
            data.getString("srvDomain");
            ext = data.getString("ext");
            order_no = data.getString("order_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The notify address passed to recharge ends with AppActivity.channelId; both payment
        // callbacks are empty, so no result reaches the game from here.
        XYSdk.recharge(appActivity, new XYPayCallback() {
            @Override
            public void onPayComplete(String s) {

            }

            @Override
            public void onPayError(String s) {

            }
        }, productPrice, order_no, productId, productName, serverId, serverName, userId, roleId, roleName, roleLevel,"https://pay.example/sdk/v1/payNotify/ad_xy/"+AppActivity.channelId,ext,"extra2");
    }

    //方法5   备注   在游戏获取userID后，更新userId
    public static void GN_onUserIDUpdated(JSONObject data){
        try {
            // Reads the key userID with a capital ID, unlike the userId key GN_onSelectServer
            // reads; if the key is missing, userId keeps its old value.
            userId = data.getString("userID");
            Log.d(TAG, "userIDUpdated:" + userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //方法6   备注   协议展示(仅打印日志)
    public static void GN_showSDKAgreement(JSONObject data){
        // Posts to the main looper so the task runs on the UI thread; the posted task only logs.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showAgreementDialog: ");
            }
        });
    }
    public static void GN_submitPraiseImage(JSONObject data){
    }

    //方法7   备注   获取评价的情况
    public static void GN_getPraiseStatus(JSONObject data){
    }
    //方法8   备注   选择服务器时的调用
    public static void GN_onSelectServer(JSONObject data){
        Log.d(TAG, "onSelectServer: " + data.toString());

        // Fields are set one at a time, so a missing zoneName leaves userId and serverID already
        // updated; the exception is dropped without a log.
        try {
            userId = data.getString("userId");
            serverID = data.getString("zoneId");
            serverName = data.getString("zoneName");
            Log.d(TAG, "onSelectServer: " + serverID + "," + serverName);
        } catch (JSONException e) {

        }
    }

    //方法9   备注   创建角色时的调用
    public static void GN_onNewRole(JSONObject data){
        // A missing key ends the block before createRole, so the SDK gets no call, while fields
        // read before it keep their new values.
        try {
            serverID = data.getString("zoneId");
            serverName = data.getString("zoneName");
            roleId = data.getString("roleId");
            roleName = data.getString("roleName");
            roleCTime = data.getInt("roleCTime");
            roleLevel = data.getString("roleLevel");
            roleVIP = data.getString("roleVIPLev");
            roleBalance = data.getString("roleBalance");
            roleGuild = data.getString("roleGuild");
            Log.d(TAG, "onNewRole: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime
                    + "," + roleLevel + "," + roleBalance + "," + roleGuild);

            // roleCTime is read as an int and sent as decimal text, so 12345 becomes "12345".
            XYSdk.createRole(appActivity, userId, serverID, serverName, roleId, roleName, roleCTime+"", "");
        } catch (JSONException e) {
        }
    }

    //方法10   备注   进入游戏时的调用
    public static void GN_onEnterGame(JSONObject data){
        // Logs the values left by earlier calls, before the new data is read.
        Log.d(TAG, "onEnterGame: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime
                + "," + roleLevel + "," + roleBalance + "," + roleGuild);

        try {
            serverID = data.getString("zoneId");
            serverName = data.getString("zoneName");
            roleId = data.getString("roleId");
            roleName = data.getString("roleName");
            roleCTime = data.getInt("roleCTime");
            roleLevel = data.getString("roleLevel");
            roleVIP = data.getString("roleVIPLev");
            roleBalance = data.getString("roleBalance");
            roleGuild = data.getString("roleGuild");
            cheatShow = data.getString("cheat");
            Log.d(TAG, "onEnterGame: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime
                    + "," + roleLevel + "," + roleBalance + "," + roleGuild);
            Log.d("GN_onEnterGame", "cheatShow: " + cheatShow);

            // userId comes from an earlier GN_onUserIDUpdated or GN_onSelectServer, not from this
            // data.
            XYSdk.playLog(appActivity, userId, serverID,  serverName,  roleId,  roleName, roleLevel, "");

        } catch (JSONException e) {
        }
    }
    //方法11   备注   角色等级变化时的调用
    public static void GN_onLevelChanged(JSONObject data){
        Log.d(TAG, "onLevelChanged: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime
                + "," + roleLevel + "," + roleBalance + "," + roleGuild);
        Log.d(TAG, "onLevelChanged");

        try {
            // Only curr_level comes from this data; the server and role values come from earlier
            // GN_onSelectServer, GN_onNewRole or GN_onEnterGame calls.
            int curr_level = data.getInt("curr_level");
            roleLevel = curr_level+"";

            Log.d(TAG, "onLevelChanged: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime
                    + "," + roleLevel + "," + roleBalance + "," + roleGuild);
            XYSdk.updateRoleGrade(appActivity, userId, serverID, serverName, roleId, roleName, roleLevel, "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //方法12   备注   任务变化
    public static void GN_onQuestIDChanged(JSONObject data){
        try {
            // Both quest ids are read and not kept; a missing one only prints a stack trace.
            data.getInt("quest_id_end");
            data.getInt("quest_id_begin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //方法13   备注   商城购买道具
    public static void GN_buyItemWithYB(JSONObject data){
        try {
            String itemName = data.getString("itemName");
            int itemCount = data.getInt("itemCount");
            // getInt returns an int that is widened to float, so 30 becomes 30.0.
            float itemPrice = data.getInt("itemPrice");
            Log.d(TAG, "buyItemInMall:" + itemName + " ,count:" + itemCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //方法14   备注   删除账号
    public static void GN_deleteAccount(JSONObject data){
        Log.d(TAG, "GN_showAgreementDialog");
        // Only clears the login payload and sets logoutRestart; no SDK call is made.
        loginMsg = null;
        logoutRestart = true;
    }


    //方法15   备注   打开客服
    public static void GN_openCustomer(JSONObject data){
        // With null data the method returns before the help service opens.
        if (data == null){
            return;
        }
        // optString returns an empty string for a missing key, so uid can be empty; roleJob and
        // roleSex are read and not kept.
        String uid = data.optString("userId");
        data.optString("roleJob");
        data.optString("roleSex");
        Log.d(TAG, "GN_openCustomer: " + uid);
        XYSdkPresenter.helpService(appActivity);
    }
}
