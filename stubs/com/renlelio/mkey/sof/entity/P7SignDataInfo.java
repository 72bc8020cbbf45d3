package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class P7SignDataInfo {
    private String plainData;
    private String signBlob;
    private String cert;
    private Integer algorithm;
    private Integer certLen;
    private Integer signBlobLen;

    public String getPlainData() {
        return plainData;
    }

    public void setPlainData(String plainData) {
        this.plainData = plainData;
    }

    public String getSignBlob() {
        return signBlob;
    }

    public void setSignBlob(String signBlob) {
        this.signBlob = signBlob;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public Integer getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Integer algorithm) {
        this.algorithm = algorithm;
    }

    public Integer getCertLen() {
        return certLen;
    }

    public void setCertLen(Integer certLen) {
        this.certLen = certLen;
    }

    public Integer getSignBlobLen() {
        return signBlobLen;
    }

    public void setSignBlobLen(Integer signBlobLen) {
        this.signBlobLen = signBlobLen;
    }
}
