/*
 * Starts Bugly crash reporting for an app id, passing false for CrashReport's debug flag.
 */
package com.cocos.game;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyAgent {

    public static void initSDK(Context context, String appId) {
        CrashReport.initCrashReport(context, appId, false);
    }
}
