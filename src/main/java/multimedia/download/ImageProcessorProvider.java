package multimedia.download;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMMultimediaImageProcessorProtocol;

/** The one instance of the image processor that MediaServiceRegistry registers. */
public enum ImageProcessorProvider implements APMMultimediaImageProcessorProtocol {
    INS
}
