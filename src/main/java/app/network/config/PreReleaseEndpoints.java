/*
 * Endpoints preset to the pre-release upload, download and API hosts, each assigned once in the
 * constructor.
 */
package app.network.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class PreReleaseEndpoints extends Endpoints {
    public PreReleaseEndpoints() {
        uploadHost = "upload.prerelease.example";
        downloadHost = "download.prerelease.example";
        apiHost = "rest.prerelease.example";
    }
}
