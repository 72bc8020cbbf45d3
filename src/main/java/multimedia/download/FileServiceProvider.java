package multimedia.download;

import com.alipay.android.phone.mobilecommon.multimedia.api.transfer.APMFileService;

/** The one instance of the file service that MediaServiceRegistry registers. */
public enum FileServiceProvider implements APMFileService {
    INS
}
