package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class AsymdencryptResultVo extends ResultVo {
    private String data;
    private byte[] plainData;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    public void setPlainData(byte[] plainData) {
        this.plainData = plainData;
    }
}
