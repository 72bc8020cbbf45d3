package multimedia.download;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaVideoServiceProtocol;

/** The one instance of the video service that MediaServiceRegistry registers. */
public enum VideoDownloadManager implements APMultimediaVideoServiceProtocol {
    INS
}
