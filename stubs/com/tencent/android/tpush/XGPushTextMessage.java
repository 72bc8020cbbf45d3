// Stand-in for Tencent TPNS (XG push): a pass-through message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    public String title;
    public String content;
    public String customContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
