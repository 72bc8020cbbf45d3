/*
 * Ties each environment constant to one Endpoints object built when the enum is first loaded. That
 * object is shared by every caller, and its fields are public, so a change to it shows for all
 * users of that constant.
 */
package app.network.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public enum Environment2 {
    ONLINE(new OnlineEndpoints()), 
    PRE_RELEASE(new PreReleaseEndpoints()), 
    DAILY(new DailyEndpoints()), 
    NEW_ONLINE(new NewOnlineEndpoints());

    public Endpoints endpoints;

    Environment2(Endpoints endpoints) {
        this.endpoints = endpoints;
    }
    public final Endpoints getEndpoints() {
        return this.endpoints;
    }
}
