// Stand-in for mPaaS multimedia's ImageInfo: size, rotation and format of an image.
package com.alipay.multimedia.img;

public class ImageInfo {
    public int width;
    public int height;
    public int rotation;
    public String format;
}
