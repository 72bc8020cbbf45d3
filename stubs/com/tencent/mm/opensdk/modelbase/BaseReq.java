// Stand-in for the WeChat OpenSDK's BaseReq: a request sent to WeChat, known by its command type.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
