/*
 * Lists the HTTP verbs that ServiceRequest and TokenRequest constructors take.
 */
package app.network.request;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public enum HttpMethod {
	GET, POST, DELETE, PUT,
}
