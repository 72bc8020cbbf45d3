package multimedia.download;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaImageServiceProtocol;

/** The one instance of the image service that MediaServiceRegistry registers. */
public enum ImageServiceProvider implements APMultimediaImageServiceProtocol {
    INS
}
