// Stand-in for the XY channel SDK's payment callback.
package com.xy.common.xysdk.ui;

public interface XYPayCallback {
    void onPayComplete(String result);

    void onPayError(String message);
}
