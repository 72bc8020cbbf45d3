package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class ApplyCertResultVo extends ResultVo {
    private String signCert;
    private String encCert;
    private String applicationNo;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getApplicationNo() {
        return applicationNo;
    }

    public void setApplicationNo(String applicationNo) {
        this.applicationNo = applicationNo;
    }
}
