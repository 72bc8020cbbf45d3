package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class SignResultVo extends ResultVo {
    private String signData;
    private byte[] signByteData;
    private String cert;

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public byte[] getSignByteData() {
        return signByteData;
    }

    public void setSignByteData(byte[] signByteData) {
        this.signByteData = signByteData;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
