/*
 * Implements KeyExchange by taking a PinService, a SofCryptoApi and an MKeyManager from the
 * provider that ServiceLocator.getProvider() returns during construction, and keeping them in
 * public fields. exchangeKey unboxes its numeric arguments, runs the two symmetric algorithm
 * lookups, and then hands the PIN and related values to signer.setPinWithDevice. release only
 * unboxes its id, so a null id throws NullPointerException.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

import app.config2.AlgorithmMapper;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.SofCryptoApi;
import app.sof.api.KeyExchange;
import app.sof.api.PinService;
import com.renlelio.mkey.sof.entity.AppInfo;

/** KeyExchange的客户端实现 */
public class SignClient implements KeyExchange {

	public PinService signer;

	public SofCryptoApi keyStore;

	public MKeyManager certStore;
	
	/** 从服务提供者获取所需的服务对象
	 * 
	 */
	public SignClient() {
		new AppInfo();
		// The provider is read once here, and the three fields keep the services obtained at this
		// point for the object's whole life.
		ServiceProvider serviceProvider = ServiceLocator.getProvider();
		this.signer = serviceProvider.getPinService();
		this.keyStore = serviceProvider.getSofCryptoApi();
		this.certStore = serviceProvider.getMKeyManager();
	}

	@Override
	public void finalize() throws Throwable {
	}

	@Override
	public void release(Long id) {
		id.longValue();
	}
	
	@Override
	public void exchangeKey(String label, String userinfo, Long A, String szPIN, Long phRk3, String algoType, String algorithm) {
		// A null A, phRk3 or algorithm throws NullPointerException here or in getSymmetricId, before
		// setPinWithDevice runs.
		A.longValue();
		phRk3.longValue();
		
		// 对称算法映射结果未使用
		AlgorithmMapper.getSymmetricId(algorithm);
		AlgorithmMapper.getSymmetricFamily(algorithm);
		
		// Arguments are passed in a different order than they arrive (A, userinfo, label,
		// algoType, szPIN), and phRk3 and algorithm are not forwarded at all.
		signer.setPinWithDevice(A, userinfo, label, algoType, szPIN);
	}
}
