/*
 * Adds a call to the provider's initialize method on construction; Java runs SignClient's
 * constructor first, so all three services are fetched before initialize runs.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;


/** 构造时额外调用服务提供者的初始化方法 */
public class SignClientGuard extends SignClient {

	public SignClientGuard() {
		ServiceLocator.getProvider().initialize();
	}
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
}
