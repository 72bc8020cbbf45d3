/*
 * Token request on the API endpoint with a fixed path. The shared static instance is built when
 * the class loads, after ServiceRequest is initialized, so its host comes from
 * currentEndpoints.getApiHost().
 */
package app.network.request;

import com.alipay.mobile.framework.MpaasClassInfo;

import app.network.config.Endpoints;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class TokenRequest extends ServiceRequest {
    public          static TokenRequest tokenRequest = new TokenRequest(Endpoints.EndpointType.API, "rest/1.1/token", HttpMethod.GET);

    public TokenRequest(Endpoints.EndpointType type, String path, HttpMethod method) {
        super(type, path, method);
    }
}
