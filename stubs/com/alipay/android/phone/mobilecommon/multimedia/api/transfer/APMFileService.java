// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the file service, as registered.
package com.alipay.android.phone.mobilecommon.multimedia.api.transfer;

public interface APMFileService {
}
