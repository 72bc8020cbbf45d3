/*
 * Endpoint set held by the DAILY environment; its constructor fills the three hosts that Endpoints
 * leaves null and keeps each inherited port of 80.
 */
package app.network.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class DailyEndpoints extends Endpoints {
    public DailyEndpoints() {
        uploadHost = "upload.staging.example";
        downloadHost = "download.staging.example";
        apiHost = "rest.staging.example";
    }
}
