package app.cert.apply;

import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

/** Certificate update after the PIN screen's verification; continues as CachedPinCallback does. */
class PinRetryCallback extends CachedPinCallback {
    PinRetryCallback(CertManager certManager, UpdateCertCallBack callback, int certificateType, byte[] signCert,
                     byte[] encCert, long signKeyId, int signFlag, String pinType) {
        super(certManager, callback, certificateType, signCert, encCert, signKeyId, signFlag, pinType);
    }
}
