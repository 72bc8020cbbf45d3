// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the image processor service, as registered.
package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

public interface APMMultimediaImageProcessorProtocol {
}
