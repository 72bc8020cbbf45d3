package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class ContainerInfo {
    private String appName;
    private String containerName;
    private String certApplyNo;
    private int certChangeFlag;
    private long certNo;
    private int isCertExist;
    private int isCertImport;
    private int isDouble;
    private String thresholdNo;
    private int algkeyLen;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getCertApplyNo() {
        return certApplyNo;
    }

    public void setCertApplyNo(String certApplyNo) {
        this.certApplyNo = certApplyNo;
    }

    public int getCertChangeFlag() {
        return certChangeFlag;
    }

    public void setCertChangeFlag(int certChangeFlag) {
        this.certChangeFlag = certChangeFlag;
    }

    public long getCertNo() {
        return certNo;
    }

    public void setCertNo(long certNo) {
        this.certNo = certNo;
    }

    public int getIsCertExist() {
        return isCertExist;
    }

    public void setIsCertExist(int isCertExist) {
        this.isCertExist = isCertExist;
    }

    public int getIsCertImport() {
        return isCertImport;
    }

    public void setIsCertImport(int isCertImport) {
        this.isCertImport = isCertImport;
    }

    public int getIsDouble() {
        return isDouble;
    }

    public void setIsDouble(int isDouble) {
        this.isDouble = isDouble;
    }

    public String getThresholdNo() {
        return thresholdNo;
    }

    public void setThresholdNo(String thresholdNo) {
        this.thresholdNo = thresholdNo;
    }

    public int getAlgkeyLen() {
        return algkeyLen;
    }

    public void setAlgkeyLen(int algkeyLen) {
        this.algkeyLen = algkeyLen;
    }
}
