/*
 * Initializes the certificate key SDK for the signed-in user and handles each of its result
 * callbacks, reporting outcomes to the web page layer. The certificate callbacks treat result code
 * zero as success. On success the apply, reapply, save and enterprise-info handlers move a
 * six-character temporary PIN into a per-user ConfigStore entry, and every certificate handler
 * except the two CSR ones refreshes Ejs. Each report goes to the static jsCallback when it is set,
 * otherwise to jsInvokeCallback, so at most one channel is answered. checkFirstStart separately
 * starts a background thread that refreshes Ejs when the stored app version changes.
 */
package com.quaralia.app.project.view;

import shared.frame.app.support.helper.CertState;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workarea.bzt.util.BztCertUtil;
import com.google.gson.JsonObject;

import app.config2.ResultCode;
import app.util.AppHelper;
import base.core.app.support.util.EjsUtil;
import app.common.AppContext;
import app.common.ConfigStore;
import shared.frame.security.Sm2Crypto;
import app.common.device.DeviceInfo;
import service.locator.ServiceLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书回调
 */

public class BztCertActivity extends FrmBaseActivity implements InitializeCallBack, ApplyEnterpriseCertCallBack,
        UpdateCertCallBack, DelayCertCallBack, ReApplyEnterpriseCertCallBack, ApplyUserCertCallBack,
        ReApplyUserCertCallBack, GenEnterpriseCSRCallBack, GenUserCSRCallBack, SaveCertCallBack, UpdateEntInfoCallBack {
    /**
     * Resolved from the ServiceLocator when the activity is constructed; its user info supplies
     * the userguid that identifies the SDK user and names the stored PIN entry.
     */
    public final ICommonInfoProvider commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    /**
     * Static, so it is shared by all instances and outlives any one activity; when it is non-null,
     * every handler that reports to the page answers it and skips jsInvokeCallback.
     */
    public static Callback jsCallback;
    /**
     * Used only when jsCallback is null; it receives a Gson object whose code is 1 on success.
     */
    public static Function1<? super JsonObject, Unit> jsInvokeCallback;

    /**
     * Set by checkFirstStart: false on the run that finds the FIRSTStart preference unset, true on
     * every later run.
     */
    public boolean firstStart = false;

    // 为 true 时初始化失败仅提示通用信息
    public boolean initFailed = false;

    /**
     * Takes a key instance from MKeyFactory and initializes it with the MD5 of the user guid as
     * the user name, the business number, and a SHA-1 signature over a query-style string; the
     * result arrives later in initializeCallBack.
     */
    public void initSdk() {
        // Stored before initialize is called, so initializeCallBack can publish this same instance
        // to CertState on success.
        mKeyWithPin = MKeyFactory.getMKeyWithPinInstance();
        String userGuid = commonInfoProvider.getUserInfo().optString("userguid");
        ConfigStore configStore = ConfigStore.INSTANCE;
        String busiNo = configStore.getString("businessno");
        String businessKey = configStore.getString("businesskey");
        // Example: business number B1, hashed name h and key K give
        // busiNo=B1&businessUserName=h&key=K, and the SHA-1 of that string is sent.
        String arg = "busiNo=" + busiNo + "&businessUserName=" + AppHelper.md5Hex(userGuid) + "&key=" + businessKey;
        mKeyWithPin.setContext(getContext()).initialize(AppHelper.md5Hex(userGuid), busiNo, AppHelper.sha1Hex(arg));
    }

    /**
     * Detects the first run with the FIRSTStart preference in SHARE_APP_TAG, which defaults to
     * true when absent. Any exception, for example from a null pageControl, is printed and
     * ignored, leaving firstStart unchanged.
     */
    public void checkFirstStart() {
        try {
            SharedPreferences preferences = pageControl.getContext().getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
            boolean firstStart = preferences.getBoolean("FIRSTStart", true);
            if (firstStart) {
                this.firstStart = false;
                // apply updates the in-memory preferences at once, so a second call in the same
                // process already reads false and does not start a second thread.
                preferences.edit().putBoolean("FIRSTStart", false).apply();
                startEjsUpdateThread();
            } else {
                this.firstStart = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves a PIN left in temporary_cache into storage, but only if it is exactly six characters.
     * It inserts a fixed string after the first two characters, passes the result to Sm2Crypto,
     * and stores it under encPIN_ followed by the user guid.
     */
    public void savePinFromTemporaryCache() {
        String temporary_cache = ConfigStore.INSTANCE.getString("temporary_cache");
        if (!TextUtils.isEmpty(temporary_cache) && temporary_cache.length() == 6) {
            // Example: cache 123456 becomes 12, then the fixed string, then 3456.
            final String m = temporary_cache.substring(0, 2) + "PIN_SALT_PLACEHOLDER" + temporary_cache.substring(2, 6);
            String encrypt = m;
            try {
                encrypt = Sm2Crypto.encrypt(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ConfigStore.INSTANCE.putString("encPIN_" + commonInfoProvider.getUserInfo().optString("userguid"), encrypt);
        }
        // Cleared whatever the length, so a value of any other length is discarded and a later
        // callback cannot save it.
        ConfigStore.INSTANCE.putString("temporary_cache", "");
    }

    /**
     * Kept so onDestroy can interrupt it; it is null until a first run starts the thread and again
     * after destroy.
     */
    public Thread ejsUpdateThread;

    /**
     * On a background thread, initializes Ejs, then refreshes it only when ejs_lastappversion
     * differs from the current version name, and records that name. Example: stored 1.0 and
     * current 1.1 cause one refresh and store 1.1; the next start finds them equal and skips the
     * refresh.
     */
    private void startEjsUpdateThread() {
        ejsUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                EjsUtil.initEjs(AppContext.getApplication());
                ConfigStore configStore = ConfigStore.INSTANCE;
                String lastAppVersion = configStore.getString("ejs_lastappversion");
                if (!lastAppVersion.equals(DeviceInfo.getVersionName(pageControl.getContext()))) {
                    EjsUtil.refreshEjs(AppContext.getApplication());
                    configStore.putString("ejs_lastappversion", DeviceInfo.getVersionName(pageControl.getContext()));
                }
            }
            // end Runnable()
        });   // end Thread()
        ejsUpdateThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ejsUpdateThread != null) {
            // The run body never reads the interrupt flag, so this does not stop work already
            // under way; it only drops the reference.
            ejsUpdateThread.interrupt();
            ejsUpdateThread = null;
        }
    }

    /**
     * Assigned by initSdk and null before it runs; initializeCallBack copies it to CertState.
     */
    public MKeyWithPin mKeyWithPin;

    @Override
    public void initializeCallBack(ResultVo resultVo) {
        // Compares against ResultCode.SAR_OK, while the other handlers test for literal zero; the
        // outcome is also stored as the string 1 or 0 under init_sdk_result.
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            ConfigStore.INSTANCE.putString("init_sdk_result", "1");
            // CertState.mKey is set only on success, so a failed initialization leaves any earlier
            // key in place.
            CertState.mKey = mKeyWithPin;
        } else {
            ConfigStore.INSTANCE.putString("init_sdk_result", "0");
            // When initFailed is true, a generic string resource is shown; otherwise the message
            // is built from the code in hex (10 becomes a, -1 becomes ffffffff), the SDK
            // description and the name initSdk.
            if (initFailed) {
                toast(getString(R.string.bzt_sdk_init_sdk_fail));
            } else {
                toast(AppHelper.getCertErrorMessage(Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc(), "initSdk"));
            }
        }
    }


    /**
     * Saves the pending PIN before refreshing Ejs and answering the page, so the PIN is stored
     * even when neither channel is set.
     */
    @Override
    public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            savePinFromTemporaryCache();
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                // The invoke channel gets only code 1 with no result payload.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            // Failure passes the raw code and a message built from its hex form, the SDK
            // description and the operation name; jsCallback goes through AppHelper and the invoke
            // channel through BztCertUtil. Example: code 255 appears as ff.
            if (jsCallback != null) {
                AppHelper.callbackResult(applyCertResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "applyEnterpriseCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(applyCertResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "applyEnterpriseCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Follows the same flow as applyEnterpriseCertCallBack, including the PIN save, with
     * applyUserCert as the label in error messages.
     */
    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            savePinFromTemporaryCache();
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(applyCertResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "applyUserCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(applyCertResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "applyUserCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Unlike the apply handlers, success here does not touch the temporary PIN, so temporary_cache
     * keeps its value; it only refreshes Ejs and answers the page.
     */
    @Override
    public void delayCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(applyCertResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "delayCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(applyCertResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "delayCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Same as applyEnterpriseCertCallBack, including the PIN save, with reApplyEnterpriseCert as
     * the error label.
     */
    @Override
    public void reApplyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            savePinFromTemporaryCache();
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(applyCertResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "reApplyEnterpriseCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(applyCertResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "reApplyEnterpriseCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Same as applyUserCertCallBack, including the PIN save, with reApplyUserCert as the error
     * label.
     */
    @Override
    public void reApplyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            savePinFromTemporaryCache();
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(applyCertResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "reApplyUserCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(applyCertResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "reApplyUserCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Like delayCertCallBack, success refreshes Ejs and answers the page without saving the
     * temporary PIN.
     */
    @Override
    public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(applyCertResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "updateCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(applyCertResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc(), "updateCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Success returns the CSR and application number and neither refreshes Ejs nor saves the PIN.
     * jsCallback gets an org.json object with both values; the invoke channel gets a Gson object
     * with them nested under result next to code 1.
     */
    @Override
    public void genEnterpriseCSRCallBack(GenCSRResultVo genCSRResultVo) {
        if (genCSRResultVo.getResultCode() == 0) {
            if (jsCallback != null) {
                JSONObject jsonObject = new JSONObject();
                // On a JSONException the trace is printed and the object, possibly incomplete, is
                // still sent.
                try {
                    jsonObject.put("csr", genCSRResultVo.getCsr());
                    jsonObject.put("applicationNo", genCSRResultVo.getApplicationNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallback.applySuccess(jsonObject);
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                JsonObject resultObject = new JsonObject();
                resultObject.addProperty("csr", genCSRResultVo.getCsr());
                resultObject.addProperty("applicationNo", genCSRResultVo.getApplicationNo());
                jsonObject.add("result", resultObject);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(genCSRResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(genCSRResultVo.getResultCode()), genCSRResultVo.getResultDesc(), "genEnterpriseCSR"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(genCSRResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(genCSRResultVo.getResultCode()), genCSRResultVo.getResultDesc(), "genEnterpriseCSR"), jsInvokeCallback);
            }
        }
    }

    /**
     * Same as genEnterpriseCSRCallBack, with genUserCSR as the error label.
     */
    @Override
    public void genUserCSRCallBack(GenCSRResultVo genCSRResultVo) {
        if (genCSRResultVo.getResultCode() == 0) {
            if (jsCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("csr", genCSRResultVo.getCsr());
                    jsonObject.put("applicationNo", genCSRResultVo.getApplicationNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallback.applySuccess(jsonObject);
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                JsonObject resultObject = new JsonObject();
                resultObject.addProperty("csr", genCSRResultVo.getCsr());
                resultObject.addProperty("applicationNo", genCSRResultVo.getApplicationNo());
                jsonObject.add("result", resultObject);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(genCSRResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(genCSRResultVo.getResultCode()), genCSRResultVo.getResultDesc(), "genUserCSR"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(genCSRResultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(genCSRResultVo.getResultCode()), genCSRResultVo.getResultDesc(), "genUserCSR"), jsInvokeCallback);
            }
        }
    }

    /**
     * Receives a plain ResultVo rather than an ApplyCertResultVo; success behaves like the apply
     * handlers, including the PIN save.
     */
    @Override
    public void saveCertCallBack(ResultVo resultVo) {
        if (resultVo.getResultCode() == 0) {
            savePinFromTemporaryCache();
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                AppHelper.callbackResult(resultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc(), "saveCert"), jsCallback);
            } else if (jsInvokeCallback != null) {
                BztCertUtil bztCertUtil = BztCertUtil.INSTANCE;
                bztCertUtil.goBackH5CallBackWithInvoke(resultVo.getResultCode(), bztCertUtil.getErrorMessage(Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc(), "saveCert"), jsInvokeCallback);
            }
        }
    }

    /**
     * Success matches the apply handlers, but failure sends only the SDK description, with no
     * code-based message.
     */
    @Override
    public void updateEntInfoCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            savePinFromTemporaryCache();
            EjsUtil.refreshEjs(pageControl.getContext());
            if (jsCallback != null) {
                jsCallback.applySuccess();
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", 1);
                jsInvokeCallback.invoke(jsonObject);
            }
        } else {
            if (jsCallback != null) {
                // Appending an empty string turns a null description into the text null, so
                // applyFail never receives null.
                jsCallback.applyFail(applyCertResultVo.getResultDesc() + "");
            } else if (jsInvokeCallback != null) {
                JsonObject jsonObject = new JsonObject();
                // The invoke channel gets code 0 and msg directly, instead of the BztCertUtil
                // error helper the other handlers use.
                jsonObject.addProperty("code", 0);
                jsonObject.addProperty("msg", applyCertResultVo.getResultDesc() + "");
                jsInvokeCallback.invoke(jsonObject);
            }
        }
    }
}
