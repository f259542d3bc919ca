// Stand-in for the XY channel SDK's presenter: it logs that the customer-service page was opened.
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.util.Log;

public class XYSdkPresenter {

    public static void helpService(Activity activity) {
        Log.i("XYSdkPresenter", "helpService opened");
    }
}
