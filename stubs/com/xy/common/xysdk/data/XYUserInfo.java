// Stand-in for the XY channel SDK's account record.
package com.xy.common.xysdk.data;

public class XYUserInfo {
    public String id;
    public String token;
}
