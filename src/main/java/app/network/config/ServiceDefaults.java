/*
 * Abstract base that holds shared request identity values, namely app name, acl, uid key and
 * vendor code, and leaves the loading of endpoints of type T to subclasses. The constructor sets
 * the defaults; setters can replace the app name, acl and uid key later.
 */
package app.network.config;

import android.annotation.SuppressLint;

import com.alipay.mobile.framework.MpaasClassInfo;

@SuppressLint(value={"DefaultLocale"})
@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public abstract class ServiceDefaults<T> {
    public String appName;
    public String acl;
    public String uidKey;
    // No setter exists for this field, so it stays 35 unless code assigns the public field
    // directly.
    public int vendorCode;

    public ServiceDefaults() {
        this.appName = "aliwallet";
        this.vendorCode = 35;
        this.acl = "acl";
        this.uidKey = "uid";
    }

    public String getAcl() {
        return this.acl;
    }
    public int getVendorCode() {
        return this.vendorCode;
    }
    public String getAppName() {
        return this.appName;
    }
    public String getUidKey() {
        return this.uidKey;
    }
    public abstract T loadDefaultEndpoints();

    // Subclasses decide what the flag selects; this class only declares the contract.
    public abstract T loadEndpoints(boolean alternate);

    public void setAcl(String acl) {
        this.acl = acl;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUidKey(String uidKey) {
        this.uidKey = uidKey;
    }
}
