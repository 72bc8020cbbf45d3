// Stand-in for Tencent TPNS (XG push): a shown notification.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    public String title;
    public String content;
    public String customContent;
}
