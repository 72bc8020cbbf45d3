package com.renlelio.mkey.sof.certoper.impl;

import android.content.Context;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;

import app.cert.apply.CertManager;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.sof.api.CertService;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Base of the certificate handles: every call goes to the app's certificate service, which works
// on the container that the factory opened.
public class CertOperImpl implements CertOperWithPin, CertOperWithoutPin {
    public Context context;
    public CertService certService;

    @Override
    public CertOperImpl setContext(Context context) {
        if (certService == null || this.context != context) {
            certService = new CertManager(context);
        }
        this.context = context;
        return this;
    }

    /** The service on the container that the last opened certificate handle works on. */
    private CertService certs() {
        return ServiceLocator.getProvider().getCertOperLogic().openSession(certService);
    }

    @Override
    public String exportUserCert() {
        return certs().exportUserCert();
    }

    @Override
    public String exportExChangeUserCert() {
        return certs().exportExChangeUserCert();
    }

    @Override
    public String getCertInfo(int certInfoName) {
        return certs().getCertInfo(certInfoName);
    }
}
