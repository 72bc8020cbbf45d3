package shared.frame.app.support.helper;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import app.mkey.sof.core.crypto.CertInfo2;

/** The key SDK handles that the certificate JS API opened, kept for its later calls; null until opened. */
public class CertState {
    public static MKeyWithPin mKey;
    public static CertOperWithPin certOper;
    public static SignatureWithPin signature;
    public static CertInfo2 asymmetric;
    /** The PIN cached for this session, encrypted; empty when none. */
    public static String pinCache = "";
}
