// Stand-in for the WeChat OpenSDK's WXMediaMessage: shared content with its thumbnail bytes.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
