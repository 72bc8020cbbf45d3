/*
 * Checks, sets and changes the PIN of an app on a key device, turning device codes (ResultCode2)
 * into caller codes (ResultCode) inside a PinResultVo. Some entry points return that object
 * directly (getPinResult, changePinCode); others report through callbacks after a PIN screen from
 * PinFlowApi. queryPinStatus reads the lock state and can lift a lock whose stored lock time has
 * expired, while getPinResult stores that time when the device reports a lock. Under the THRESHOLD
 * mode a PIN change first sends both PIN hashes to a network service on a joined worker thread,
 * and changes the device PIN only after that succeeds. Device calls pass the sessionId field,
 * which only setPinWithDevice and changePinCode assign, and fields such as opType, netResult and
 * context are shared between the flows.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

import android.content.Context;
import android.widget.Toast;

import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.sof.api.PinService;
import app.mkey.bridge.PinFlowApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.SofCryptoApi;
import app.mkey.bridge.NetApi;
import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.netutil.AuditLogger;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.netutil.TimeUtil;

/**
 * One instance holds the app, session and mode of the current flow in public fields that its
 * methods and their callbacks read and write.
 */
public class CertPinManager implements PinService 
{
	/**
	 * Screens for entering, setting and resetting a PIN; their callbacks drive verifyPinAsync,
	 * setPinAsync and resetPin.
	 */
	public PinFlowApi cardService;
	/**
	 * Replaced by setContext and by the PIN-screen callback in verifyPinAsync; toasts and screens
	 * use it.
	 */
	public Context context;
	/**
	 * Per-app records looked up by appId: remaining retry count, cached PIN and its time, lock
	 * time, containers and key info.
	 */
	public MKeyManager dataStore;

	//应用标识
	public String appId = "YOUR_APP_ID";
	/**
	 * Device calls; each returns an int that is compared with ResultCode2 codes.
	 */
	public SofCryptoApi sofApi;
	public Long sessionId;
	/**
	 * Network service for the threshold PIN change, called synchronously from a worker thread.
	 */
	public NetApi thresholdApi;
	/**
	 * Written by the worker thread in the threshold change and read after join.
	 */
	public NetResultVo netResult = null;
	/**
	 * Set by resetPin from certId; the value THRESHOLD selects the network-backed change.
	 */
	public String authMode;
	public String certAlgorithm = "certApplyNOuserCNRSA";

	/**
	 * Set by getPinResult when types is 0 and by the cached check in checkPinAsync; verifyPinAsync
	 * uses a local of the same name instead.
	 */
	public int lastResult;

	public String appName;

	/**
	 * Operation type written into audit lines; set to OperationType.CHANGE_PIN by resetPin's
	 * callback and by changePinCode.
	 */
	public int opType;

	public String certId;

	/**
	 * All four services come from the one provider returned by ServiceLocator; nothing is read
	 * from the device here.
	 */
	public CertPinManager(Context context)
	{
		this.context = context;
		ServiceProvider serviceProvider = ServiceLocator.getProvider();
		cardService = serviceProvider.getPinFlowApi();
		dataStore = serviceProvider.getMKeyManager();
		sofApi = serviceProvider.getSofCryptoApi();
		thresholdApi = serviceProvider.getNetApi();
	}

	/**
	 * Only stores the values; appId selects which AppInfo record later calls read from dataStore.
	 */
	@Override
	public void setPinWithDevice(
			long sessionId, String appId,String appName, String certId, String certAlgorithm)
	{
		this.sessionId = sessionId;
		this.appId = appId;
		this.certId = certId;
		this.appName = appName;
		this.certAlgorithm = certAlgorithm;
		
	}

	/**
	 * Checks a plain PIN on the device and returns a PinResultVo with a ResultCode code. The PIN
	 * is hashed with hashName and sessionId, and the retry count is read from dataStore after the
	 * call. With types 0, a lock found by queryPinStatus returns at once without a device check. A
	 * device code outside the four handled ones leaves the object unchanged: the queryPinStatus
	 * result when types is 0, otherwise a fresh PinResultVo.
	 */
	@Override
	public PinResultVo getPinResult(String setPin, int types)
	{
		//types取值说明：
		//0:首次校验pin码，会先校验pin码锁定状态
		//1:非首次校验pin码，即非0情况下，不再校验pin码锁定状态


		Integer remainRetryCount = new Integer(200);
		PinResultVo pinResultVo = new PinResultVo();
		
		if(types == 0 ){
		 // queryPinStatus may also lift a lock whose stored time has expired, so the PIN can be
		 // checked again.
		 pinResultVo = queryPinStatus("");
		 lastResult = pinResultVo.getResultCode();
		  //根据已查询出来的pin码状态（pinResultVo），再去校验pin码
		   Logger2.log("------isPinLock----->", "结果：" + lastResult); 
		   Logger2.log("------remainRetryCount--------->", "remainRetryCount值为：" +pinResultVo.getRemainRetryCount());
		   if( lastResult == (ResultCode2.SAR_PIN_LOCKED.getCode()) ){
			   pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
			   pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc() + "，请在24小时后重试！");
			   return pinResultVo;
		   }
		}

		String pinHash = SofMkeyLogicImpl.hashName(setPin, sessionId);
		Logger2.log("----pinHash--->>", "pinHash:******");

		int result = sofApi.closeSession(sessionId, pinHash,remainRetryCount);
		// the device cannot write the count back through the Integer: the key store keeps it
		remainRetryCount = dataStore.getAppInfo(appId).getRemainRetryCount();

		Logger2.log("----验pin--->>", "结果码:" + result + "====>次数：" + remainRetryCount);
		// Only success carries the hash and the remaining count back; the failure branches set
		// code and text only.
		if(result == (ResultCode2.SAR_OK.getCode()))
		{  
			pinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
			pinResultVo.setSetPin(pinHash);
			pinResultVo.setRemainRetryCount(remainRetryCount);
		}
		else if(result == (ResultCode2.SAR_PIN_INCORRECT.getCode()))
		{
			// Example: with 2 tries left, the text is the verify-failed description followed by
			// ，还可输入2次.
			pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc() + "，还可输入" + remainRetryCount + "次");
		}
		else if(result == (ResultCode2.SAR_PIN_LOCKED.getCode()))
		{
			pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc() + "，请在24小时后重试！");

			//寻找appinfo
			AppInfo ai = dataStore.getAppInfo(appId);
			//借用PinLockTimeST变量，存储锁定时间
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
			// The lock time is kept as yyyyMMddHHmmss text in PinLockTimeST; queryPinStatus later
			// passes it to TimeUtil.isExpired to decide whether to unlock.
			String currTime = simpleDateFormat.format(new Date());
			Logger2.log("----获取到的系统时间------->>", currTime);

			ai.setPinLockTimeST(currTime);
			dataStore.updateApp(ai);
			Logger2.log("--取出锁定时间--->>", "入参：" + appId);
			// Reads the record back only to log that the time was stored.
			String tt = dataStore.getAppInfo(appId).getPinLockTimeST();
			Logger2.log("----测试数据系统时间是否保存成功------->>", "结果："+ tt);
		}
		
		else if(result == (ResultCode2.SAR_PIN_INVALID.getCode()))
		{
			// An invalid PIN gets the same verify-failed code as a wrong one, but no retry count
			// in the text.
			pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
		}

		return pinResultVo;
	}
	
	// 验证pin码是否正确，pin码缓存未过期时直接使用缓存的pin码
	@Override
	public void checkPinAsync(final CheckPinResultCallBack callBack) 
	{
		// Uses the PIN stored in AppInfo while its cache time is set and TimeUtil.isExpired
		// reports false; an empty or expired time falls back to verifyPinAsync and its PIN screen.
		// On the cached path the callback is invoked exactly once, with setCacheEffective(true)
		// only on success.
		AppInfo appInfo = dataStore.getAppInfo(appId);
		String timeSt = appInfo.getPinCacheTimeST();
		String iPin = appInfo.getPin();
		
		Logger2.log("-------从数据库里拿时间----------->>", "..." +timeSt);
		if(SofParamUtils.isEmpty(timeSt))
		{
			verifyPinAsync(callBack);
		}
		else
		{
			boolean isCache = TimeUtil.isExpired(timeSt); 
			// Passed to the device only as an argument; the count used below is read from
			// dataStore after the call.
			Integer remainRetryCount = 201; 
			if(isCache)
			{
				verifyPinAsync(callBack);
			}
			else
			{
				//验pin码(这里注意pin码的场景判断)
				lastResult = sofApi.closeSession(sessionId, iPin, remainRetryCount);
				remainRetryCount = dataStore.getAppInfo(appId).getRemainRetryCount();

				PinResultVo checkPinResultVo = new PinResultVo();
				if(lastResult == (ResultCode2.SAR_OK.getCode()))
				{
					checkPinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
					checkPinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
					checkPinResultVo.setSetPin(iPin);
					checkPinResultVo.setRemainRetryCount(remainRetryCount);
					checkPinResultVo.setCacheEffective(true);
				}
				else if (lastResult == (ResultCode2.SAR_PIN_INCORRECT.getCode())) 
				{
					// Unlike the other branches, this keeps the raw ResultCode2 code and sets no
					// description; the count is shown in a toast instead.
					checkPinResultVo.setResultCode(lastResult); 
					Toast.makeText(context, "Pin码输入错误,还可输入"+remainRetryCount.intValue()+"次", Toast.LENGTH_SHORT).show();
				}
				else if (lastResult == ResultCode2.SAR_PIN_LOCKED.getCode()) 
				{
					checkPinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
					checkPinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc());
				}
				else if (lastResult == ResultCode2.SAR_PIN_INVALID.getCode()) 
				{
					checkPinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
					checkPinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
				}

				callBack.checkPinResultCallBack(context, checkPinResultVo);	
			}
		}

	}
	// 验证pin码是否正确
	@Override
	public void verifyPinAsync(final CheckPinResultCallBack callBack) 
	{
		// Checks the lock state, then opens the PIN entry screen and verifies what the user typed.
		// The outer callback is invoked only when getPinResult succeeds or when the screen returns
		// a non-OK code; a lock or a wrong PIN is shown as a toast. If queryPinStatus returns a
		// code other than OK or locked, nothing further happens.
		Logger2.log("------结果描述----->", "1");
		PinResultVo pinResultVo = queryPinStatus("");
		// A local that hides the lastResult field, so the field is not updated here.
		int lastResult = pinResultVo.getResultCode();
		
		Logger2.log("------isPinLock----->", "结果：" + lastResult); 
		Logger2.log("------remainRetryCount--------->", "remainRetryCount值为：" +pinResultVo.getRemainRetryCount());

		// queryPinStatus sets a code only in its zero-retries branch, so in other cases this test
		// sees the code that a new PinResultVo starts with.
		if(lastResult == (ResultCode2.SAR_OK.getCode()))
		{
			//录入密码
			Logger2.log("------结果描述----->", "2");
			cardService.checkPin(context, new CheckPinResultCallBack()
			{
				@Override
				public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) 
				{
					Logger2.log("------结果描述----->", "3");
					String setPin = pinResultVo.getSetPin();
					// Marks the result as newly entered rather than taken from the cache.
					pinResultVo.setCacheEffective(false);
					// This path starts the reset flow and never calls the outer callback.
					if(setPin.equals("")) //无法获取到密码时视为忘记密码，转入修改pin码流程
					{		
						// Keeps the screen's context so that resetPin and its toasts use it.
						CertPinManager.this.context = context;
						resetPin(new ResetPinResultCallBack() 
						{
							@Override
							public void callBackResetPin(Context context, PinResultVo pinResultVo) 
							{
								int code = pinResultVo.getResultCode();
								// Code 0 leads to a toast and closes ChangePinActivity; other
								// codes show their description and leave it open.
								if( code == 0)
								{
									Toast.makeText(context, "修改pin码成功", Toast.LENGTH_LONG).show();
									ChangePinActivity.closeActivity();
								}
								else
								{
									Toast.makeText(context, pinResultVo.getResultDesc(), Toast.LENGTH_LONG).show();
								}
							}
						});
						
					}
					else if(setPin.equals("1")) 
					{
						
					}
					else 
					{
						Logger2.log("------结果描述----->", "4");
						if(pinResultVo.getResultCode() == (ResultCode.SAR_OK.getCode()))
						{
							// types 1 skips the lock query, which already ran before the screen
							// opened.
							PinResultVo pr = getPinResult(setPin,1);
							
							int result = pr.getResultCode();
							Logger2.log("------结果描述----->", "-->>" + result);
							
							if(result == (ResultCode.SAR_PIN_LOCKED.getCode()))
							{
								Toast.makeText(CertPinManager.this.context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
								InputPinActivity.closeActivity();
							}
							else if(result == (ResultCode.SAR_OK.getCode()))
							{
								Logger2.log("------checkWithPin结果描述----->", "-->>成功");
								callBack.checkPinResultCallBack(CertPinManager.this.context, pr);
								
								InputPinActivity.closeActivity();
							}
							else if(result == (ResultCode.SAR_PIN_VERIFY_FAILED.getCode()))
							{
								// The input screen stays open on a wrong PIN so the user can
								// retry; the description already holds the remaining count.
								Toast.makeText(context, pr.getResultDesc(), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							// A non-OK code from the screen is passed on unchanged.
							callBack.checkPinResultCallBack(CertPinManager.this.context, pinResultVo);
						}

					}
				}
			});
		}
		else if( lastResult == (ResultCode2.SAR_PIN_LOCKED.getCode()) )
		{
			Toast.makeText(context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
			InputPinActivity.closeActivity();
		}
	}

	/**
	 * Opens the set-PIN screen and replaces the entered PIN with its hash before passing the
	 * result on; here hashName gets null rather than sessionId. A user cancel skips hashing and
	 * passes the screen's result through, and an empty hash yields SAR_UNKNOWN_ERR. The callback
	 * is invoked once on every path.
	 */
	@Override
	public void setPinAsync(final SetPinResultCallBack callBack) 
	{
		//设置Pin码
		cardService.setPin(context, new SetPinResultCallBack()
		{
			@Override
			public void setPinResultCallBack(Context context, PinResultVo pinResultVo) 
			{
				if(pinResultVo.getResultCode() != ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getCode())
				{
					String pin = pinResultVo.getSetPin();
					Logger2.log("设置的pin码", "******");
					//计算pin码的sm3
					String pinHash = SofMkeyLogicImpl.hashName(pin, null);
					if(!SofParamUtils.isEmpty(pinHash))
					{
						pinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
						pinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
						pinResultVo.setSetPin(pinHash);
					}
					else
					{
						pinResultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
						pinResultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc()+"sm3Hash异常");
					}
				}
				callBack.setPinResultCallBack(context, pinResultVo);
			}
		});
	}

	/**
	 * Changes the PIN under the THRESHOLD mode: it checks the old PIN with a lock check, asks the
	 * network service to change it, then changes it on the device with changePinNormal. The device
	 * change runs only after NET_SUCCESS, and each outcome reaches the callback once. The call
	 * blocks until the network request ends.
	 */
	public final void changePinThreshold(final String newPin,final String oldPin, final ResetPinResultCallBack callBack) 
	{
		// The container for appId and certAlgorithm supplies the threshold number sent with the
		// request.
		ContainerInfo ci = dataStore.findContainer(appId, certAlgorithm);
		PinResultVo pr = getPinResult(oldPin, 0); //验证pin码
		if( pr.getResultCode() != ResultCode.SAR_OK.getCode() )
		{
			callBack.callBackResetPin(context, pr);
			AuditLogger.OperationLogger.writeLog(appId,certAlgorithm,appName, opType, 2, Integer.toString(pr.getResultCode(),16), pr.getResultDesc());
			return;
		}
		
		
		MKeyInfo mKeyInfo = dataStore.getMKeyInfo();
		
		//取出门限编号
		final String tslNo = ci.getThresholdNo();
		final String mKeyId = mKeyInfo.getmKeyId();
		// The request runs on a new thread, and join makes the caller wait; join also makes the
		// thread's write to netResult visible afterwards.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String newPiNihash = SofMkeyLogicImpl.hashName(newPin, null);
        		String oldPiNihash = SofMkeyLogicImpl.hashName(oldPin, null);
			 netResult = thresholdApi.sendRequestSync(certAlgorithm, appId, mKeyId, 
        				newPiNihash, oldPiNihash,tslNo);
				
			}
		});
		t.start();
		try {
			Logger2.log("---门限修改pin---->>>", "---门限生成修改pin---->>等待");
			t.join();
		} catch (Exception e) {
			// An interrupted wait reports SAR_UNKNOWN_ERR and leaves the device PIN as it was.
			e.printStackTrace();
			PinResultVo vo = new PinResultVo();
			vo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
			vo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc()+"门限修改pin异常");
			callBack.callBackResetPin(context, vo);
			AuditLogger.OperationLogger.writeLog(appId,certAlgorithm,appName, opType, 2, Integer.toString(vo.getResultCode(),16), "门限算法-调用平台修改密码失败");
			return;
		}
		// 平台修改成功后再修改本地pin码
		if(NetResultCode.NET_SUCCESS.getCode().equals(netResult.getResultCode())){
			PinResultVo vo = changePinNormal( oldPin, newPin);
        	callBack.callBackResetPin(context, vo);
        } else{
        	String resultCode = netResult.getResultCode();
        	String resultDesc = netResult.getResultDesc();
        	PinResultVo vo = new PinResultVo();
        	// The network code is a string and is parsed as a decimal int; the audit line then
        	// writes it in hex, for example 255 becomes ff.
        	vo.setResultCode(Integer.parseInt(resultCode));
        	vo.setResultDesc(resultDesc);
        	callBack.callBackResetPin(context, vo);
        	AuditLogger.OperationLogger.writeLog(appId,certAlgorithm,appName, opType, 2, Integer.toString(vo.getResultCode(),16), "门限算法-调用平台修改密码失败");
        }
	}
	
	/**
	 * Changes the device PIN from old to new via sofApi.renameContainer, with both PINs hashed by
	 * hashName and a null second argument. Result codes map as in getPinResult. Every call writes
	 * one audit line: type 1 on success, 2 otherwise, with the code in hexadecimal.
	 */
	public final PinResultVo changePinNormal(String oldPin, String newPin)
	{
		// Only an argument; the count reported back is read from dataStore after the call.
		Integer iremainRetryCount = 200;
		String newPinHash = SofMkeyLogicImpl.hashName(newPin, null);
		String oldPinHash = SofMkeyLogicImpl.hashName(oldPin, null);
		Logger2.log("---oldPinHash-1-->>", "******");
		Logger2.log("---newPinHash-2-->>", "******");
		int result = sofApi.renameContainer(sessionId, oldPinHash, newPinHash, iremainRetryCount);
		iremainRetryCount = dataStore.getAppInfo(appId).getRemainRetryCount();
		Logger2.log("---------修改pin的结果--------->>", "..."+result);
		Logger2.log("---------剩余次数--------->>", "..."+iremainRetryCount);
		
		PinResultVo pinResultVo = new PinResultVo();
		int auditType = 2;

		if (result == (ResultCode2.SAR_OK.getCode())) 
		{
			Logger2.log("---ChangePIN--->>", "结果：" + result);
			pinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
			// On success the new hash is returned, so callers receive the PIN value now in force.
			pinResultVo.setSetPin(newPinHash);
			pinResultVo.setRemainRetryCount(iremainRetryCount);
			auditType = 1;

		}else if(result == (ResultCode2.SAR_PIN_INCORRECT.getCode())) 
		{
			pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc() + "，还可输入" + iremainRetryCount + "次");
		}
		else if (result == (ResultCode2.SAR_PIN_LOCKED.getCode())) 
		{
			pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc() + "，请在24小时后重试！");
		}
		else if (result == (ResultCode2.SAR_PIN_INVALID.getCode())) 
		{
			pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
			pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
		}

		AuditLogger.OperationLogger.writeLog(appId,certAlgorithm,appName, opType, auditType, Integer.toString(pinResultVo.getResultCode(),16), pinResultVo.getResultDesc());

		return pinResultVo;

	}

	/**
	 * Opens the reset screen, which returns the old and new PIN, and changes the PIN by the mode
	 * mapped from certId. THRESHOLD goes through changePinThreshold, which reports every outcome
	 * itself. Otherwise only success reaches the callback, while a lock or a wrong old PIN is
	 * shown as a toast. A non-OK result from the screen is only written to the audit log.
	 */
	public void resetPin(final ResetPinResultCallBack callBack) {
		
		Logger2.log("------结果描述----->", "4"); 
		
		authMode = AlgorithmMapper.getAsymmetricName(certId);

		cardService.resetPin(context, new ResetPinResultCallBack()
		{

			@Override
			public void callBackResetPin(Context context,
					PinResultVo pinResultVo) 
			{
				Logger2.log("------结果描述----->", "5"); 
				
				// Set before either branch so that their audit lines record a PIN change.
				opType = OperationType.CHANGE_PIN;
				
				if(pinResultVo.getResultCode() == (ResultCode.SAR_OK.getCode()))
				{
					final String newPin = pinResultVo.getNewPin();
					final String oldPin = pinResultVo.getOldPin();
					
					if(authMode.equals( "THRESHOLD" ))
					{
						Logger2.log("------结果描述----->", "6"); 
						changePinThreshold(newPin, oldPin, callBack);
					}
					else
					{
						Logger2.log("------结果描述----->", "7"); 
						PinResultVo pr = changePinNormal(oldPin, newPin);
						
						int result = pr.getResultCode();
						if(result == (ResultCode.SAR_PIN_LOCKED.getCode()))
						{
							Toast.makeText(context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
							ChangePinActivity.closeActivity();
						}
						else if(result == (ResultCode.SAR_OK.getCode()))
						{
							Logger2.log("------checkWithPin结果描述----->", "-->>成功");
							callBack.callBackResetPin(context, pr);
							ChangePinActivity.closeActivity();
						}
						else if(result == (ResultCode.SAR_PIN_VERIFY_FAILED.getCode()))
						{
							Logger2.log("------checkWithPin结果描述----->", "-->>失败");
							// ChangePinActivity stays open so another attempt can be made.
							Toast.makeText(context,pr.getResultDesc(), Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					AuditLogger.OperationLogger.writeLog(appId,certAlgorithm,appName, opType, 2, Integer.toString(pinResultVo.getResultCode(),16), pinResultVo.getResultDesc());
				}
				
			}
			
		});
	}

	/**
	 * Later toasts, screens and callbacks use this context.
	 */
	@Override
	public void setContext(Context context) 
	{
		this.context = context;
	}
	/**
	 * Empty: nothing is released when the object is collected.
	 */
	@Override
	public void finalize() 
	{
	}
	/**
	 * Changes the PIN synchronously: it sets sessionId and opType, checks the old PIN with a lock
	 * check, then changes it directly or, for THRESHOLD, after a network request. The appId and
	 * certId parameters only reach the audit log and the network request; getPinResult and
	 * changePinNormal read the appId field. Each failure before the device change writes one audit
	 * line with certId, while changePinNormal writes its own line.
	 */
	@Override
	public PinResultVo changePinCode(String appId, Long sessionId,
			String certId, String authMode, String amtEntity, String oldPin,
			String newPin) {
		
		this.sessionId = sessionId;
		opType = OperationType.CHANGE_PIN;

		String mAuthMode = AlgorithmMapper.getAsymmetricName(authMode);//上传的是authMode，不是certID
		
		PinResultVo pinResultVo = new PinResultVo();
		
		pinResultVo = getPinResult(oldPin, 0);  //预验证
		
		if(pinResultVo.getResultCode() == (ResultCode.SAR_OK.getCode()))  {
			
			if("THRESHOLD".equals(mAuthMode)){
				// Without a network the request is never sent and the old PIN stays in force.
				if (!NetUtils.isNetworkAvailable(context)) {
					pinResultVo.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
					pinResultVo.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
					AuditLogger.OperationLogger.writeLog(appId,certId,appName, opType, 2, Integer.toString(pinResultVo.getResultCode(),16), "门限修改pin网络连接超时");
					return pinResultVo; 
				}
				Logger2.log("------结果描述----->", "6");
				
				MKeyInfo mKeyInfo = dataStore.getMKeyInfo();
				final String mKeyId = mKeyInfo.getmKeyId();
				final String certType = amtEntity;
				// This request carries certId and amtEntity where changePinThreshold passes
				// certAlgorithm and the threshold number.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						String newPiNihash = SofMkeyLogicImpl.hashName(newPin, null);
		        		String oldPiNihash = SofMkeyLogicImpl.hashName(oldPin, null);
					netResult = thresholdApi.sendRequestSync(certId, appId, mKeyId, 
		        				newPiNihash, oldPiNihash,certType);
						
					}
				});
				t.start();
				try {
					Logger2.log("---门限修改pin---->>>", "---门限生成修改pin---->>等待");
					t.join();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 平台修改成功后再修改本地pin码
				if(NetResultCode.NET_SUCCESS.getCode().equals(netResult.getResultCode())){
					pinResultVo = changePinNormal( oldPin, newPin);
		        } else if(NetResultCode.NET_OPR_FAILURE.getCode().equals(netResult.getResultCode())) {
		        	//调用失败
		        	pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
					// NET_OPR_FAILURE reaches the caller as a verify failure.
					pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
		        	AuditLogger.OperationLogger.writeLog(appId,certId,appName, opType, 2, Integer.toString(pinResultVo.getResultCode(),16), "门限算法调用平台修改PIN接口失败");
		        } else{
		        	//通讯失败
		        	ResultVo vo = NetResultCode.toResultVo(netResult);
		        	pinResultVo.setResultCode(vo.getResultCode());
		        	pinResultVo.setResultDesc(vo.getResultDesc());
		        	AuditLogger.OperationLogger.writeLog(appId,certId,appName, opType, 2, Integer.toString(pinResultVo.getResultCode(),16), "门限算法调用平台修改PIN接口失败");
		        }
			}
			else
			{
				Logger2.log("------结果描述----->", "7"); 
				//非门限情况下，直接修改PIN码
				pinResultVo = changePinNormal( oldPin,  newPin);
				
			}
			
			
		}
		else
		{
			AuditLogger.OperationLogger.writeLog(appId,certId,appName, opType, 2, Integer.toString(pinResultVo.getResultCode(),16), pinResultVo.getResultDesc());
		}
		
		
		
		return pinResultVo;
		
	}
	
	// 查询pin码状态（次数、是否锁定）
	public PinResultVo queryPinStatus(String pin) 
	{
		// Reads the PIN state by calling sofApi.allocateBuffer and then reading the remaining
		// count from dataStore. A result code is set only when that call succeeds and zero tries
		// remain. The code is then locked, unless a stored lock time has expired and
		// sofApi.getKeyLength succeeds; that clears the time and sets the success code. Example: a
		// success result with 3 tries left returns no explicit code and a count of 3.
		Integer rentry = 260;
		Integer byPinValue = 261;
		Logger2.log("----appHandle----->", "" + sessionId);
		int result = sofApi.allocateBuffer(sessionId, byPinValue,rentry);
		// the device cannot write the count back through the Integer: the key store keeps it
		rentry = dataStore.getAppInfo(appId).getRemainRetryCount();
		
		Logger2.log("----获取pin信息----->", "结果：" + result);
		
		PinResultVo vo = new PinResultVo();
		
		
		ResultCode2 success = ResultCode2.SAR_OK;
		if (result == (success.getCode()) && rentry == 0 )
		{
			
			Logger2.log("--取出锁定时间--->>", "入参：" + appId);
			AppInfo app = dataStore.getAppInfo(appId);
			String st = app.getPinLockTimeST();
			
			if (!SofParamUtils.isEmpty(st)) 
			{
				Logger2.log("----时间locktime----->", "结果："+st);
				boolean isLockExpired = TimeUtil.isExpired(st);
				Logger2.log("----时间校验结果----->", "结果："+isLockExpired);
				if (isLockExpired) 
				{
					//解锁
					int isUnlockRetry = sofApi.getKeyLength(sessionId, rentry);
					Logger2.log("----解锁结果----->", "结果："+isUnlockRetry);
					if (isUnlockRetry == success.getCode()) 
					{
						//清除时间标志
						app.setPinLockTimeST("");
						// Clearing the lock time stops the next zero-count query from finding the
						// old time again; the count is then read again after the unlock.
						dataStore.updateApp(app);
						rentry = dataStore.getAppInfo(appId).getRemainRetryCount();
						vo.setResultCode(isUnlockRetry);
					}
					else
					{
						vo.setResultCode(ResultCode2.SAR_PIN_LOCKED.getCode());
					}
				}
				else
				{
					vo.setResultCode(ResultCode2.SAR_PIN_LOCKED.getCode());
				}
			}
			else
			{
				// With no lock time stored, the lock cannot expire, so it is reported as locked at
				// once and without a count.
				Logger2.log("--取出锁定时间--->>", "结果："+st);
				vo.setResultCode(ResultCode2.SAR_PIN_LOCKED.getCode());
				return vo;
			}
		}
		
		// Reached on every path except the early return above, so the count is set even when no
		// code was.
		vo.setRemainRetryCount(rentry);
		
	
		return vo;
	}


}
