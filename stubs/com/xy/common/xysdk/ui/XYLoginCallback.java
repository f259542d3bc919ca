// Stand-in for the XY channel SDK's login callback.
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

public interface XYLoginCallback {
    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginCancel();

    void onLoginError(String message);

    void onLogout();

    void refresh();

    void indexWeb();
}
