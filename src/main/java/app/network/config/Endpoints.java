/*
 * Holds one host and port per endpoint kind, kept in public fields that subclasses assign in their
 * constructors. ServiceRequest.configure reads these getters, choosing the pair by EndpointType,
 * to set a request's host.
 */
package app.network.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class Endpoints {
    public String uploadHost;
    public int uploadPort;
    public String downloadHost;
    public int downloadPort;
    public String apiHost;
    public int apiPort;

    /**
     * Runs before every subclass constructor, so subclasses only assign hosts; here the hosts stay
     * null.
     */
    public Endpoints() {
        this.uploadPort = 80;
        this.downloadPort = 80;
        this.apiPort = 80;
    }
    public String getApiHost() {
        return this.apiHost;
    }
    public int getApiPort() {
        return this.apiPort;
    }
    public String getDownloadHost() {
        return this.downloadHost;
    }
    public int getDownloadPort() {
        return this.downloadPort;
    }
    public String getUploadHost() {
        return this.uploadHost;
    }
    public int getUploadPort() {
        return this.uploadPort;
    }

    @MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
    public enum EndpointType {
        UPLOAD, DOWNLOAD, API;
    }
}
