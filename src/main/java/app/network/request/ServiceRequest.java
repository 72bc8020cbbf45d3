/*
 * Describes one HTTP call as an endpoint kind plus a path and turns them into an http URL. The
 * constructor picks the host from the shared static endpoint set by type. After that, getUrl or
 * buildUrl join host and path.
 */
package app.network.request;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;

import app.network.config.EnvironmentManager;
import app.network.config.Endpoints;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class ServiceRequest {

    /**
     * Read once when this class initializes, so later environment switches reach new requests only
     * if this field is reassigned.
     */
    public static Endpoints             currentEndpoints = EnvironmentManager.getCurrent().getEndpoints();
    public               String                host;
    public               String                path;
    public               String cachedUrl;
    public               String                builtUrl;
    public               Endpoints.EndpointType type;

    public ServiceRequest(Endpoints.EndpointType type, String path, HttpMethod method) {
        this.type = type;
        this.path = path;
        // Must follow the assignment of type, because configure switches on it; a null type makes
        // the switch throw.
        this.configure(currentEndpoints);
    }

    public String buildUrl() {
        builtUrl = String.format("http://%1$s/%2$s", getHost(), path);
        return builtUrl;
    }

    public String getHost() {
        return host;
    }

    /**
     * Caches the first result, so changing host or path afterwards does not change what this
     * returns.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(cachedUrl)) {
            cachedUrl = String.format("http://%1$s/%2$s", getHost(), path);
        }
        return cachedUrl;
    }

    public void configure(Endpoints endpoints) {
        switch (type) {
            case API:
                endpoints.getApiPort();
                host = endpoints.getApiHost();
                break;
            case UPLOAD:
                endpoints.getUploadPort();
                host = endpoints.getUploadHost();
                break;
            case DOWNLOAD:
                endpoints.getDownloadPort();
                host = endpoints.getDownloadHost();
                break;
            // No host is assigned here, so host keeps its earlier value, which is null for a new
            // request.
            default:
                break;
        }
    }
}
