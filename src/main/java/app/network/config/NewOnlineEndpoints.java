/*
 * Endpoint set held by the NEW_ONLINE environment; it assigns the three hosts and keeps each
 * inherited port of 80.
 */
package app.network.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class NewOnlineEndpoints extends Endpoints {
    public NewOnlineEndpoints() {
        uploadHost = "upload.secondary.example";
        downloadHost = "download.cdn.example";
        apiHost = "rest.secondary.example";
    }
}
