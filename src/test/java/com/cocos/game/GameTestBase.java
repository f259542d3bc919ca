/*
 * Gives each test a freshly launched AppActivity and reads its effects back from the Robolectric
 * log: each tag's messages, and the JavaScript strings logged under the CocosJsBridge tag. Before
 * each test, the static login, status and native-init fields of AppActivity and SDKUtil are reset.
 * After it, the account properties that logIn sets are cleared, so one test's login or status does
 * not carry into the next. controller and activity are set only by launch.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts AppActivity as the program does and reads what reached the script bridge and the XY SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void resetStatics() {
        // 100 and -1 make the first status a test sees read as {"network":-1,"battery":100}.
        AppActivity.isNativeInit = false;
        AppActivity.batteryLevel = 100;
        AppActivity.networkDesc = -1;
        SDKUtil.loginMsg = null;
        SDKUtil.userId = "";
        SDKUtil.serverID = SDKUtil.serverName = SDKUtil.roleId = SDKUtil.roleName = "";
    }

    @After
    public void clearAccount() {
        // Without these properties, XYSdk.login reports an error, which is what a test that never
        // calls logIn gets.
        System.clearProperty("xysdk.userId");
        System.clearProperty("xysdk.token");
    }

    /**
     * setup runs create, start and resume. Focus is then given as Android does, since some
     * messages are held until the window has focus, and idle runs what launch posted.
     */
    AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        // The main looper stands for the game thread, so this runs what has been posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The calls that reached the script, such as "NG_Logout('{}')". */
    static List<String> script() {
        List<String> calls = new ArrayList<>();
        // Drops the window.NativeBridge. prefix so calls read as NG_Logout('{}').
        for (String js : logs("CocosJsBridge")) {
            calls.add(js.replace("window.NativeBridge.", ""));
        }
        return calls;
    }

    /**
     * Keeps the argument body of one function's calls: NG_Logout('{}') gives {} by cutting the
     * name plus (' in front and ') at the end. Matching up to ( keeps NG_Foo from matching
     * NG_FooBar.
     */
    static List<String> script(String function) {
        List<String> calls = new ArrayList<>();
        for (String call : script()) {
            if (call.startsWith(function + "('")) {
                calls.add(call.substring(function.length() + 2, call.length() - 2));
            }
        }
        return calls;
    }

    /** Reads a single-quoted JavaScript literal's body as the script's parser does. */
    static String unquote(String literal) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\'') {
                throw new AssertionError("unescaped quote ends the literal: " + literal);
            }
            text.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return text.toString();
    }

    /**
     * XYSdk.login reads these properties as the account; idle runs what the login posted to the
     * game thread.
     */
    static void logIn(String userId, String token) {
        System.setProperty("xysdk.userId", userId);
        System.setProperty("xysdk.token", token);
        AppActivity.GN_accountLogin("{}");
        idle();
    }
}
