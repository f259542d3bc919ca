// Stand-in for the XY channel SDK's exit-dialog callback.
package com.xy.common.xysdk.ui;

public interface XYExitCallback {
    void onExitSuccess();

    void onExitCancel();
}
