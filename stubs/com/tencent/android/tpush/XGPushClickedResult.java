// Stand-in for Tencent TPNS (XG push): a tapped notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public String title;
    public String content;
    public String customContent;
}
