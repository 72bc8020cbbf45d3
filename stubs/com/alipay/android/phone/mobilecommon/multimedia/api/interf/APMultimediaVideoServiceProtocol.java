// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the video service, as registered.
package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

public interface APMultimediaVideoServiceProtocol {
}
