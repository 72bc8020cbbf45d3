// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): an animated GIF drawable.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.drawable;

import android.graphics.drawable.AnimationDrawable;

public class APMGifDrawable extends AnimationDrawable {
}
