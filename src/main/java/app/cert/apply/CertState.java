package app.cert.apply;

/**
 * A queried application's state as the certificate flow reads it: the result in SDK terms and the
 * issued certificates, decoded.
 */
public class CertState {
    private int resultCode;
    private String resultDesc;
    private byte[] signCert;
    private byte[] encryptCert;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public byte[] getSignCert() {
        return signCert;
    }

    public void setSignCert(byte[] signCert) {
        this.signCert = signCert;
    }

    public byte[] getEncryptCert() {
        return encryptCert;
    }

    public void setEncryptCert(byte[] encryptCert) {
        this.encryptCert = encryptCert;
    }
}
