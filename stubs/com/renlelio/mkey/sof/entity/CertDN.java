package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class CertDN {
    private String CN;
    private String email;
    private String L;
    private String OU;
    private String org;
    private String S;

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getL() {
        return L;
    }

    public void setL(String L) {
        this.L = L;
    }

    public String getOU() {
        return OU;
    }

    public void setOU(String OU) {
        this.OU = OU;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getS() {
        return S;
    }

    public void setS(String S) {
        this.S = S;
    }
}
