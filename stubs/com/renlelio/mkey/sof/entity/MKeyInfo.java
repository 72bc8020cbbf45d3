package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class MKeyInfo {
    private String mKeyId;
    private int mKeyStatus;
    private int isUpload;

    public String getmKeyId() {
        return mKeyId;
    }

    public void setmKeyId(String mKeyId) {
        this.mKeyId = mKeyId;
    }

    public int getmKeyStatus() {
        return mKeyStatus;
    }

    public void setmKeyStatus(int mKeyStatus) {
        this.mKeyStatus = mKeyStatus;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }
}
