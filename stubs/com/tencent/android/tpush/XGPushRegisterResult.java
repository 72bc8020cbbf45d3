// Stand-in for Tencent TPNS (XG push): the result of registering.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    public String token;
}
