/*
 * Endpoint set held by the ONLINE environment; it assigns the three hosts and keeps each inherited
 * port of 80.
 */
package app.network.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class OnlineEndpoints extends Endpoints {
    public OnlineEndpoints() {
        uploadHost = "upload.production.example";
        downloadHost = "download.cdn.example";
        apiHost = "rest.production.example";
    }
}
