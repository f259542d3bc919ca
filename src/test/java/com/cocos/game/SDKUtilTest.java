/*
 * Checks SDKUtil's account, payment, role-report and restart paths, mostly entered through
 * AppActivity's static GN_ methods after launch. Results are read from two sides. In XYSdk's log,
 * entries 0 to 2 are the launch's onCreate, onStart and onResume, so reports start at index 3. The
 * script calls arrive only after idle runs the game thread. Logouts are posted from another
 * thread, so tests that wait for NG_Logout poll with awaitLogout.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SDKUtilTest extends GameTestBase {
    /**
     * Role fields shared by the report tests; GN_onEnterGame must also be given cheat before it
     * reports anything.
     */
    private static final String ROLE = "\"zoneId\":\"7\",\"zoneName\":\"Z7\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleCTime\":1700000000,\"roleLevel\":\"4\",\"roleVIPLev\":\"0\",\"roleBalance\":\"9\",\"roleGuild\":\"g\"";

    /** Waits for the logout that another thread posts to the game thread, then runs it. */
    private static void awaitLogout() throws InterruptedException {
        // Polls for at most 50 rounds of 10 ms, about half a second, and ends early once NG_Logout
        // has arrived. A timeout is caught by the caller's assertion, not here.
        for (int i = 0; i < 50 && script("NG_Logout").isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Order traced: launch sends rotation 0, then login sends NG_WifiMacRecv, the login callback,
     * the status, and rotation again. u'1 becomes u\'1 in the literal; t\k becomes t\\k in JSON
     * and t\\\\k in the literal.
     */
    @Test
    public void loginSendsTheEscapedLoginCallbackThenStatusAndRotation() throws Exception {
        launch();
        logIn("u'1", "t\\k");
        assertEquals(Arrays.asList("NG_DeviceRotationChanged('{\"deviceRotation\":0}')",
                "NG_WifiMacRecv('{}')",
                "NG_SDKLoginCB('{\"userName\":\"u\\'1\",\"sessionId\":\"t\\\\\\\\k\",\"state\":1,\"value2\":1}')",
                "NG_NativeStatusChanged('{\"network\":-1,\"battery\":100}')",
                "NG_DeviceRotationChanged('{\"deviceRotation\":0}')"), script());
        assertEquals("t\\k", new JSONObject(unquote(script("NG_SDKLoginCB").get(0))).getString("sessionId"));
    }

    /**
     * With no account properties, XYSdk calls onLoginError, so no callback is sent and loginMsg
     * stays null.
     */
    @Test
    public void aLoginErrorSendsNoLoginCallback() {
        launch();
        AppActivity.GN_accountLogin("{}");
        idle();
        assertTrue(script("NG_SDKLoginCB").isEmpty());
        assertNull(SDKUtil.loginMsg);
    }

    /**
     * The logout happens on another thread, and the 50 ms sleep and idle give it time. Even so,
     * nothing may reach the script until focus comes back; then it also clears loginMsg and
     * reaches XYSdk.
     */
    @Test
    public void logoutEndsTheSessionAndTellsTheScriptOnceFocused() throws Exception {
        launch();
        logIn("u1", "t1");
        controller.windowFocusChanged(false);
        AppActivity.GN_accountLogout("{}");
        Thread.sleep(50);
        idle();
        assertTrue(script("NG_Logout").isEmpty());
        controller.windowFocusChanged(true);
        awaitLogout();
        assertEquals(Collections.singletonList("{}"), script("NG_Logout"));
        assertNull(SDKUtil.loginMsg);
        assertTrue(logs("XYSdk").contains("logout "));
    }

    /**
     * Log argument order: price, order, product id, product name, server id and name, user, role
     * id, role name, level, notify URL, ext, extra. The second request lacks most keys. Server,
     * server name, user and role name fall back to NoSrvID, NoSrvName, NoUID and NoName, and the
     * rest fall back to empty. The notify URL ends in channel id 13, and extra is extra2 in both.
     */
    @Test
    public void rechargeIsAskedWithTheRequestAndTheChannelNotifyUrl() throws Exception {
        launch();
        AppActivity.GN_appLaunchNotify("{}");
        AppActivity.GN_onCallOF("{\"productName\":\"Gems\",\"productId\":\"p1\",\"productPrice\":\"6\",\"roleName\":\"Hero\","
                + "\"roleId\":\"r1\",\"roleLevel\":\"4\",\"serverId\":\"7\",\"serverName\":\"Z7\",\"userId\":\"u1\","
                + "\"srvDomain\":\"d\",\"ext\":\"x\",\"order_no\":\"o1\"}");
        AppActivity.GN_onCallOF("{\"productName\":\"Gems\",\"productId\":\"p1\",\"productPrice\":\"6\"}");
        assertEquals(Arrays.asList(
                "recharge 6,o1,p1,Gems,7,Z7,u1,r1,Hero,4,https://pay.example/sdk/v1/payNotify/ad_xy/13,x,extra2",
                "recharge 6,,p1,Gems,NoSrvID,NoSrvName,NoUID,,NoName,,https://pay.example/sdk/v1/payNotify/ad_xy/13,,extra2"),
                logs("XYSdk").subList(3, 5));
    }

    /**
     * u9 from GN_onUserIDUpdated is reported with an empty server. GN_onSelectServer then replaces
     * the user with u10 and sets server 3 and Z3, which the next level report carries. Fields in
     * order: user, server id, server name, role id, role name, level, extra.
     */
    @Test
    public void userAndServerIdsAreKeptForLaterReports() {
        launch();
        AppActivity.GN_onUserIDUpdated("{\"userID\":\"u9\"}");
        AppActivity.GN_onLevelChanged("{\"curr_level\":5}");
        AppActivity.GN_onSelectServer("{\"userId\":\"u10\",\"zoneId\":\"3\",\"zoneName\":\"Z3\"}");
        AppActivity.GN_onLevelChanged("{\"curr_level\":6}");
        assertEquals(Arrays.asList("updateRoleGrade u9,,,,,5,", "updateRoleGrade u10,3,Z3,,,6,"),
                logs("XYSdk").subList(3, 5));
    }

    /**
     * The full role gives createRole with its creation time and playLog with level 4, and the
     * level report then keeps that role. A new role with only zoneId, an enter without cheat, and
     * a level change without curr_level all report nothing, so the log holds just these three.
     */
    @Test
    public void roleReportsCarryTheirFieldsAndAMissingKeyStopsThem() {
        launch();
        AppActivity.GN_onUserIDUpdated("{\"userID\":\"u1\"}");
        AppActivity.GN_onNewRole("{" + ROLE + "}");
        AppActivity.GN_onEnterGame("{" + ROLE + ",\"cheat\":\"0\"}");
        AppActivity.GN_onLevelChanged("{\"curr_level\":5}");
        AppActivity.GN_onNewRole("{\"zoneId\":\"8\"}");
        AppActivity.GN_onEnterGame("{" + ROLE + "}");
        AppActivity.GN_onLevelChanged("{}");
        assertEquals(Arrays.asList("createRole u1,7,Z7,r1,Hero,1700000000,", "playLog u1,7,Z7,r1,Hero,4,",
                "updateRoleGrade u1,7,Z7,r1,Hero,5,"), logs("XYSdk").subList(3, logs("XYSdk").size()));
    }

    /**
     * The quest change is only checked for not throwing; the purchase is logged by SDKUtil with
     * its name and count.
     */
    @Test
    public void questAndShopCallsReadTheirFields() {
        launch();
        AppActivity.GN_onQuestIDChanged("{\"quest_id_begin\":1,\"quest_id_end\":2}");
        AppActivity.GN_buyItemWithYB("{\"itemName\":\"Gem\",\"itemCount\":2,\"itemPrice\":30}");
        assertTrue(logs("SDKUtil").contains("buyItemInMall:Gem ,count:2"));
    }

    /**
     * With no login, null, an empty object and a hot mode together send one NG_Logout of {} and
     * never finish the activity.
     */
    @Test
    public void aLoggedOutRestartTellsTheScriptWithoutEndingTheGame() throws Exception {
        launch();
        SDKUtil.restartGame(null);
        SDKUtil.restartGame(new JSONObject());
        SDKUtil.restartGame(new JSONObject("{\"restartMode\":\"hot\"}"));
        awaitLogout();
        assertEquals(Collections.singletonList("{}"), script("NG_Logout"));
        assertFalse(activity.isFinishing());
    }

    /**
     * After the launch notify, the platform id reads as 1, the same value that NG_InitData
     * carries.
     */
    @Test
    public void platformIdIsTheManifests() {
        launch();
        AppActivity.GN_appLaunchNotify("{}");
        assertEquals("1", SDKUtil.getSDKPlatformID());
    }

    /**
     * The agreement log appears only after idle, so it is posted to the main looper rather than
     * run at once. Deleting the account clears loginMsg immediately, without an idle. Of the two
     * customer calls, null and an empty object, exactly one reaches XYSdkPresenter.
     */
    @Test
    public void agreementLogsOnTheMainLooperDeleteClearsTheLoginAndCustomerOpensService() throws Exception {
        launch();
        logIn("u1", "t1");
        SDKUtil.GN_showSDKAgreement(new JSONObject());
        assertFalse(logs("SDKUtil").contains("showAgreementDialog: "));
        idle();
        assertTrue(logs("SDKUtil").contains("showAgreementDialog: "));
        SDKUtil.GN_deleteAccount(new JSONObject());
        assertNull(SDKUtil.loginMsg);
        SDKUtil.GN_openCustomer(null);
        SDKUtil.GN_openCustomer(new JSONObject());
        assertEquals(1, logs("XYSdkPresenter").size());
    }
}
