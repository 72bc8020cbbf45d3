/*
 * Exposes a JavaScript bridge whose callMethod routes each request id to a static handler. Most
 * handlers drive a certificate key SDK: they initialise it, build operation, signature and
 * asymmetric instances, apply for, save, renew or revoke certificates, sign data, encrypt and
 * decrypt. Shared state lives in static CertHolder fields (mKey, certOper, signature, certStatus,
 * pinCache) and in ConfigStore keys, mainly "temporary_cache" and the per-user "encPIN_" plus
 * userguid entry. The three get*Instance handlers must succeed before the export, sign, encrypt
 * and decrypt handlers, which dereference the holder fields directly. Handlers that take a PIN
 * first check it against the stored one, and successful issuance persists the pending PIN; the
 * remaining handlers clear caches, compress media, start payments, launch a WeChat mini program
 * and reload user info.
 */
package com.quaralia.app.plugin;

import retrofit2.Call;
import okhttp3.ResponseBody;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.mobileframenew.mshield.test.wxapi.YYZZEntryActivity;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.workarea.bzt.util.BztCertHelper;
import com.quaralia.workarea.bzt.util.BztCertUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppHelper;
import app.frame.biz.cert.util.CertHolder;
import app.frame.biz.cert.util.CertRefresher;
import shared.frame.app.support.helper.VideoCompressor;
import app.core.callback.ResponseCallback;
import app.common.ConfigStore;
import app.frame.common.util.DelegateManager;
import app.frame.common.util.crypto.AESUtil;
import app.common.device.PermissionHelper;
import platform.core.base.common.ui.ToastUtil;
import app.common.util.MessageTipUtil;
import app.framework.common.support.file.FileUtil;
import log.core.Logger2;
import service.locator.ServiceLocator;
import shared.frame.security.Sm2Crypto;
import platform.module.web.bridge.JsBridgeRequest;
import app.popup.DialogUtils;
import app.valvirio.auth.CacheManager;
import shared.pay.channel.PayHelper;
import app.config2.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Stateless bridge: every handler is static and keeps its state only in CertHolder, ConfigStore
 * and the provider below, so any instance of this class behaves the same way.
 */
public class MobileshieldNewApi implements IBridgeImpl {
    /**
     * Name string for this bridge implementation; nothing inside this class reads it.
     */
    public static String RegisterName = "mobileShieldNewApi";

    /**
     * Resolved once when the class loads. Its user info supplies the "userguid" that makes the
     * stored encrypted PIN key user-specific, so each account keeps its own PIN entry.
     */
    private static final ICommonInfoProvider mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    @Override
    public void callMethod(String requestId, JsBridgeRequest request, EJSWebView webview, JSONObject obj,
            Callback callback) {
        // Each case forwards the same four arguments to a handler of the same name. An id with no
        // case matches nothing, so no handler runs and the callback is never invoked.
        switch (requestId) {
            case "getCertOperInstance":
                getCertOperInstance(request, webview, obj, callback);
                break;
            case "getSignatureInstance":
                getSignatureInstance(request, webview, obj, callback);
                break;
            case "getAsymmetricInstance":
                getAsymmetricInstance(request, webview, obj, callback);
                break;
            case "applyEnterpriseCert":
                applyEnterpriseCert(request, webview, obj, callback);
                break;
            case "applyUserCert":
                applyUserCert(request, webview, obj, callback);
                break;
            case "updateEntInfo":
                updateEntInfo(request, webview, obj, callback);
                break;
            case "genEnterpriseUserCSR":
                genEnterpriseUserCSR(request, webview, obj, callback);
                break;
            case "genUserCSR":
                genUserCSR(request, webview, obj, callback);
                break;
            case "saveCert":
                saveCert(request, webview, obj, callback);
                break;
            case "exportUserCert":
                exportUserCert(request, webview, obj, callback);
                break;
            case "exportExChangeUserCert":
                exportExChangeUserCert(request, webview, obj, callback);
                break;
            case "updateCert":
                updateCert(request, webview, obj, callback);
                break;
            case "getCertInfo":
                getCertInfo(request, webview, obj, callback);
                break;
            case "signData":
                signData(request, webview, obj, callback);
                break;
            case "signDataP7":
                signDataP7(request, webview, obj, callback);
                break;
            case "signDataWithHashByte":
                signDataWithHashByte(request, webview, obj, callback);
                break;
            case "pubKeyEncrypt":
                pubKeyEncrypt(request, webview, obj, callback);
                break;
            case "priKeyDecrypt":
                priKeyDecrypt(request, webview, obj, callback);
                break;
            case "item_priKeyDecrypt":
                item_priKeyDecrypt(request, webview, obj, callback);
                break;
            case "priKeyLoopDecrypt":
                priKeyLoopDecrypt(request, webview, obj, callback);
                break;
            case "item_priKeyLoopDecrypt":
                item_priKeyLoopDecrypt(request, webview, obj, callback);
                break;
            case "delayCert":
                delayCert(request, webview, obj, callback);
                break;
            case "blooenPriKeyDecrypt":
                blooenPriKeyDecrypt(request, webview, obj, callback);
                break;
            case "item_blooenPriKeyDecrypt":
                item_blooenPriKeyDecrypt(request, webview, obj, callback);
                break;
            case "setPinCacheStatus":
                setPinCacheStatus(request, webview, obj, callback);
                break;
            case "getPinCacheStatus":
                getPinCacheStatus(request, webview, obj, callback);
                break;
            case "getSerialList":
                getSerialList(request, webview, obj, callback);
                break;
            case "getCertList":
                getCertList(request, webview, obj, callback);
                break;
            case "getCertDetailInfo":
                getCertDetailInfo(request, webview, obj, callback);
                break;
            case "reApplyUserCert":
                reApplyUserCert(request, webview, obj, callback);
                break;
            case "reApplyEnterpriseCert":
                reApplyEnterpriseCert(request, webview, obj, callback);
                break;
            case "modifyPIN":
                modifyPIN(request, webview, obj, callback);
                break;
            case "deleteKey":
                deleteKey(request, webview, obj, callback);
                break;
            case "cleanCache":
                cleanCache(request, webview, obj, callback);
                break;
            case "cleanCacheWithoutAlert":
                cleanCacheWithoutAlert(request, webview, obj, callback);
                break;
            case "saveUpFailed":
                saveUpFailed(request, webview, obj, callback);
                break;
            case "deleteUpFailed":
                deleteUpFailed(request, webview, obj, callback);
                break;
            case "dzyyzzCall":
                dzyyzzCall(request, webview, obj, callback);
                break;
            case "CNPay":
                CNPay(request, webview, obj, callback);
                break;
            case "reloadHomeView":
                reloadHomeView(request, webview, obj, callback);
                break;
            case "compressImage":
                compressImage(request, webview, obj, callback);
                break;
            case "compressVideo":
                compressVideo(request, webview, obj, callback);
                break;
        }
    }

    @Override
    public ArrayList<String> provideMethodNames() {
        // A new list is built on every call, holding the same names as the cases in callMethod; a
        // name added here without a matching case would reach callMethod and do nothing.
        ArrayList<String> methodNames = new ArrayList<>();
        methodNames.add("getCertOperInstance");
        methodNames.add("getSignatureInstance");
        methodNames.add("getAsymmetricInstance");
        methodNames.add("applyEnterpriseCert");
        methodNames.add("applyUserCert");
        methodNames.add("updateEntInfo");
        methodNames.add("genEnterpriseUserCSR");
        methodNames.add("genUserCSR");
        methodNames.add("saveCert");
        methodNames.add("exportUserCert");
        methodNames.add("exportExChangeUserCert");
        methodNames.add("updateCert");
        methodNames.add("getCertInfo");
        methodNames.add("signData");
        methodNames.add("signDataP7");
        methodNames.add("signDataWithHashByte");
        methodNames.add("pubKeyEncrypt");
        methodNames.add("priKeyDecrypt");
        methodNames.add("item_priKeyDecrypt");
        methodNames.add("priKeyLoopDecrypt");
        methodNames.add("item_priKeyLoopDecrypt");
        methodNames.add("delayCert");
        methodNames.add("blooenPriKeyDecrypt");
        methodNames.add("item_blooenPriKeyDecrypt");
        methodNames.add("setPinCacheStatus");
        methodNames.add("getPinCacheStatus");
        methodNames.add("getSerialList");
        methodNames.add("getCertList");
        methodNames.add("getCertDetailInfo");
        methodNames.add("reApplyEnterpriseCert");
        methodNames.add("reApplyUserCert");
        methodNames.add("modifyPIN");
        methodNames.add("deleteKey");
        methodNames.add("cleanCache");
        methodNames.add("cleanCacheWithoutAlert");
        methodNames.add("saveUpFailed");
        methodNames.add("deleteUpFailed");
        methodNames.add("dzyyzzCall");
        methodNames.add("CNPay");
        methodNames.add("reloadHomeView");
        methodNames.add("compressImage");
        methodNames.add("compressVideo");
        return methodNames;
    }

    /**
     * Checks storage access, then makes sure the SDK is initialised and an MKey instance is held
     * before building the certificate operation instance.
     */
    public static void getCertOperInstance(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        // From API 30 the check requires all-files access (isExternalStorageManager); below 30 it
        // requires every runtime storage permission. When access is missing the dialog is shown
        // and the method returns without invoking the callback.
        int version = android.os.Build.VERSION.SDK_INT;
        if (((version >= 30) && (!Environment.isExternalStorageManager())) || ((version < 30) &&
                (!PermissionHelper.hasAllPermissions(webView.getContext(), PermissionHelper.storagePermissions)))) {
            DialogUtils.showPermissionDialog(
                    webView.getContext(),
                    webView.getContext().getString(R.string.bzt_apply_for_permission),
                    BztCertUtil.INSTANCE.getNoticeByAndroidVersion(),
                    false, (dialog, which) -> {
                        // The confirm action opens the all-files-access settings screen on API 30
                        // and later and the app settings page on older versions, then finishes the
                        // hosting activity, so the page must be opened again once access has been
                        // granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            webView.getContext().startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                        } else {
                            PermissionHelper.openAppSettings(webView.getContext());
                        }
                        request.getPageControl().getActivity().finish();
                    });
            return;
        }

        // Both conditions are needed: the "1" flag is read from ConfigStore while mKey is a static
        // field, so the flag can be set while mKey is still null. In that case the SDK is
        // initialised again.
        if (TextUtils.equals("1", ConfigStore.INSTANCE.getString("init_sdk_result")) && CertHolder.mKey != null) {
            doCertOperateInstance(webView.getContext(), jsonObject, callback);
        } else {
            AppHelper.checkFirstStart(webView.getContext());
            // The instance is fetched before initialisation but is stored in CertHolder.mKey only
            // after the SDK reports SAR_OK, so a failed initialisation leaves the holder
            // unchanged.
            MKeyWithPin mKeyInstance = MKeyFactory.getMKeyWithPinInstance();
            String jdToken = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");
            String busiNo = ConfigStore.INSTANCE.getString("businessno");
            String busiKey = ConfigStore.INSTANCE.getString("businesskey");
            // Signature input for initialisation. With busiNo "B1", key "K" and an MD5 hex of "h",
            // the string is "busiNo=B1&businessUserName=h&key=K", and its SHA-1 hex is passed. The
            // user name sent is always the MD5 hex of userguid, never the raw value.
            String signString = "busiNo=" + busiNo + "&businessUserName=" + AppHelper.md5Hex(jdToken) + "&key=" + busiKey;
            BztCertHelper.INSTANCE.initialize(webView.getContext(), AppHelper.md5Hex(jdToken), busiNo, AppHelper.sha1Hex(signString), resultVo -> {
                // The callback's function type must return a value, so the lambda returns null. On
                // failure only a toast is shown and the bridge callback is not called.
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    CertHolder.mKey = mKeyInstance;
                    doCertOperateInstance(webView.getContext(), jsonObject, callback);
                } else {
                    request.getPageControl().showToast(webView.getContext().getString(R.string.bzt_sdk_init_sdk_fail));
                }
                return null;
            });
        }

    }

    /**
     * Precondition: CertHolder.mKey is non-null, which both callers guarantee. Parses the key
     * length, asks the SDK for an operation instance and stores it for the export, info and detail
     * handlers.
     */
    public static void doCertOperateInstance(Context context, JSONObject jsonObject, Callback callback) {
        String certApplyNo = jsonObject.optString("certApplyNO");
        String userCN = jsonObject.optString("userCN");
        String algorithm = jsonObject.optString("algorithm");
        String algKeyLen = jsonObject.optString("algKeyLen");
        String isDouble = jsonObject.optString("isDouble"); // 1：双证书 0：单证书
        int algKeyLenInt;
        try {
            // A non-numeric "algKeyLen", such as a missing field that reads as "", ends here with
            // a format error if parseInt throws, before any SDK call.
            algKeyLenInt = MessageTipUtil.parseInt(algKeyLen);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(context.getString(R.string.bzt_cert_algkeylen_data_format_error));
            return;
        }

        // The assignment happens even when the SDK returns null, so a failed call clears any
        // earlier operation instance. Only an "isDouble" of exactly "1" selects the
        // double-certificate mode; any other value selects single.
        CertHolder.certOper = CertHolder.mKey.setContext(context).getCertOperInstance(certApplyNo, userCN,
                algorithm, algKeyLenInt, TextUtils.equals("1", isDouble));
        // The message is built lazily and reads the last error even after a successful call.
        Logger2.log(() -> "getCertOperInstance:" + CertHolder.mKey.getLastError().getResultDesc() + CertHolder.mKey.getLastError().getResultCode());
        if (CertHolder.certOper != null) {
            callback.applySuccess();
        } else {
            // The error code is formatted as lowercase hex for the message; a code of 255, for
            // example, becomes "ff". The tag names the operation for getCertErrorMessage.
            ResultVo vo = CertHolder.mKey.setContext(context).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "getCertOperInstance"), callback);
        }
    }

    /**
     * Uses the same initialise-then-continue flow as getCertOperInstance but skips the storage
     * permission check, then builds the signature instance used by the signData handlers.
     */
    public static void getSignatureInstance(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {

        if (TextUtils.equals("1", ConfigStore.INSTANCE.getString("init_sdk_result")) && CertHolder.mKey != null) {
            doSignatureInstance(webView, jsonObject, callback);
        } else {
            AppHelper.checkFirstStart(webView.getContext());
            MKeyWithPin mKeyInstance = MKeyFactory.getMKeyWithPinInstance();
            String jdToken = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");

            String busiNo = ConfigStore.INSTANCE.getString("businessno");
            String busiKey = ConfigStore.INSTANCE.getString("businesskey");
            String signString = "busiNo=" + busiNo + "&businessUserName=" + AppHelper.md5Hex(jdToken) + "&key=" + busiKey;
            BztCertHelper.INSTANCE.initialize(webView.getContext(), AppHelper.md5Hex(jdToken), busiNo, AppHelper.sha1Hex(signString), resultVo -> {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    CertHolder.mKey = mKeyInstance;
                    doSignatureInstance(webView, jsonObject, callback);
                } else {
                    request.getPageControl().showToast(webView.getContext().getString(R.string.bzt_sdk_init_sdk_fail));
                }
                return null;
            });
        }
    }

    /**
     * Unlike certOper, CertHolder.signature is replaced only on success, so a failure keeps the
     * previous instance. The success callback fires before the field is assigned.
     */
    public static void doSignatureInstance(EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String certApplyNo = jsonObject.optString("certApplyNO");
        String userCN = jsonObject.optString("userCN");
        String algorithm = jsonObject.optString("algorithm");
        String signAlg = jsonObject.optString("signAlg");
        SignatureWithPin signatureWithPin = CertHolder.mKey.setContext(webView.getContext()).getSignatureInstance(certApplyNo, userCN,
                algorithm, signAlg);
        if (signatureWithPin != null) {
            callback.applySuccess();
            CertHolder.signature = signatureWithPin;
        } else {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "getSignatureInstance"), callback);
        }
    }


    /**
     * Uses the same initialisation flow as getSignatureInstance, then builds the asymmetric
     * instance that pubKeyEncrypt and the single-certificate decrypt handlers read from
     * CertHolder.certStatus.
     */
    public static void getAsymmetricInstance(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {

        if (TextUtils.equals("1", ConfigStore.INSTANCE.getString("init_sdk_result")) && CertHolder.mKey != null) {
            doAsymmetricInstance(webView, jsonObject, callback);
        } else {
            AppHelper.checkFirstStart(webView.getContext());
            MKeyWithPin mKeyInstance = MKeyFactory.getMKeyWithPinInstance();
            String jdToken = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");
            String busiNo = ConfigStore.INSTANCE.getString("businessno");
            String busiKey = ConfigStore.INSTANCE.getString("businesskey");
            String signString = "busiNo=" + busiNo + "&businessUserName=" + AppHelper.md5Hex(jdToken) + "&key=" + busiKey;
            BztCertHelper.INSTANCE.initialize(webView.getContext(), AppHelper.md5Hex(jdToken), busiNo, AppHelper.sha1Hex(signString), resultVo -> {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    CertHolder.mKey = mKeyInstance;
                    doAsymmetricInstance(webView, jsonObject, callback);
                } else {
                    request.getPageControl().showToast(webView.getContext().getString(R.string.bzt_sdk_init_sdk_fail));
                }
                return null;
            });
        }
    }

    public static void doAsymmetricInstance(EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String certApplyNo = jsonObject.optString("certApplyNO");
        String userCN = jsonObject.optString("userCN");
        String algorithm = jsonObject.optString("algorithm");
        // Looks the key up by apply number, user CN and algorithm. The loop decrypt handlers make
        // the same call with values from the server certificate list.
        app.mkey.sof.core.crypto.CertInfo2 certStatus = CertHolder.mKey.setContext(webView.getContext()).getAsymmetricInstance(certApplyNo, userCN, algorithm);
        if (certStatus != null) {
            callback.applySuccess();
            CertHolder.certStatus = certStatus;
        } else {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "getAsymmetricInstance"), callback);
        }
    }

    /**
     * Applies for an enterprise certificate. checkLocalCertPin returns true only after it has
     * already reported a PIN mismatch, so returning here is enough.
     */
    public static void applyEnterpriseCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        // The PIN waits in "temporary_cache" so that saveEncPIN, called only on success, can
        // persist it in encrypted form and then clear the entry.
        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        String month = jsonObject.optString("month");
        MessageTipUtil.parseInt(month);
        Enterprise enterprise = getEntInfo(jsonObject);
        // A missing "parameter" becomes "", the same as an empty one.
        String otherParam = jsonObject.has("parameter") ? jsonObject.optString("parameter") : "";

        BztCertHelper.INSTANCE.applyEnterpriseCert(webView.getContext(), enterprise, month, pin, otherParam, resultVo -> {
            if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                // On success the PIN is persisted before the certificate state is refreshed and JS
                // is told of success. On failure the error goes through callbackResult with the
                // hex-coded message.
                saveEncPIN();
                CertRefresher.refreshCertState(webView.getContext());
                callback.applySuccess();
            } else {
                AppHelper.callbackResult(resultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc(), "applyEnterpriseCert"), callback);
            }
            return null;
        });
    }

    /**
     * Same flow as applyEnterpriseCert for a personal certificate, except that a user name is
     * required and the lambda guards against a null callback.
     */
    public static void applyUserCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        String month = jsonObject.optString("month");
        MessageTipUtil.parseInt(month);
        // optString returns "" for a missing key, so a missing and an empty "userName" are both
        // rejected. The PIN has already been placed in "temporary_cache" by this point.
        if (TextUtils.equals("", jsonObject.optString("userName"))) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_no_user_name));
            return;
        }
        User user = getUserInfo(jsonObject);
        String otherParam = jsonObject.has("parameter") ? jsonObject.optString("parameter") : "";
        BztCertHelper.INSTANCE.applyUserCert(webView.getContext(), user, month, pin, otherParam, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                if (callback != null) {
                    saveEncPIN();
                    CertRefresher.refreshCertState(webView.getContext());
                    callback.applySuccess();
                }
            } else {
                if (callback != null) {
                    AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "applyUserCert"), callback);
                }
            }
            return null;
        });
    }

    /**
     * Updates enterprise details with the same PIN handling as the apply handlers; on failure it
     * reports the SDK's raw description instead of the formatted certificate error.
     */
    public static void updateEntInfo(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        Enterprise enterprise = getEntInfo(jsonObject);
        String otherParam = jsonObject.has("parameter") ? jsonObject.optString("parameter") : "";
        BztCertHelper.INSTANCE.updateEntInfo(webView.getContext(), enterprise, pin, otherParam, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                saveEncPIN();
                CertRefresher.refreshCertState(webView.getContext());
                callback.applySuccess();
            } else {
                callback.applyFail(vo.getResultDesc());
            }
            return null;
        });
    }

    /**
     * Generates an enterprise CSR. On success JS receives {"csr", "applicationNo"}. saveEncPIN is
     * not called, so the PIN stays in "temporary_cache" for a later saveCert.
     */
    public static void genEnterpriseUserCSR(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        Enterprise enterprise = getEntInfo(jsonObject);
        BztCertHelper.INSTANCE.genEnterpriseCSR(webView.getContext(), enterprise, pin, resultVo -> {
            if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                if (callback != null) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("csr", resultVo.getCsr());
                        jsonObject1.put("applicationNo", resultVo.getApplicationNo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.applySuccess(jsonObject1);
                }
            } else {
                AppHelper.callbackResult(resultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc(), "genEnterpriseCSR"), callback);
            }
            return null;
        });
    }

    /**
     * Personal-user counterpart of genEnterpriseUserCSR: same PIN check, cache write and response
     * shape, plus the required "userName".
     */
    public static void genUserCSR(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        if (TextUtils.equals("", jsonObject.optString("userName"))) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_no_user_name));
            return;
        }

        User user = getUserInfo(jsonObject);
        BztCertHelper.INSTANCE.genUserCSR(webView.getContext(), user, pin, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("csr", vo.getCsr());
                    jsonObject1.put("applicationNo", vo.getApplicationNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.applySuccess(jsonObject1);
            } else {
                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "genUserCSR"), callback);
            }
            return null;
        });
    }

    /**
     * Installs issued certificates. It does not write "temporary_cache" itself, so the saveEncPIN
     * on success persists whatever PIN an earlier handler left there, typically genUserCSR or
     * genEnterpriseUserCSR, before clearing it.
     */
    public static void saveCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        String signCert = jsonObject.optString("signCert");
        String encCert = jsonObject.optString("encCert");
        // Each optional key field is set only when non-empty, so absent fields keep EncKeyInfo's
        // own defaults.
        EncKeyInfo encKeyInfo = new EncKeyInfo();
        String encKey = jsonObject.optString("encKey");
        if (!TextUtils.equals("", encKey)) {
            encKeyInfo.setEncKey(encKey);
        }
        String symAlg = jsonObject.optString("symAlg");
        if (!TextUtils.equals("", symAlg)) {
            encKeyInfo.setSymAlg(symAlg);
        }
        String encKeyType = jsonObject.optString("encKeyType");
        if (!TextUtils.equals("", encKeyType)) {
            encKeyInfo.setEncKeyType(encKeyType);
        }
        String pfxCertPin = jsonObject.optString("pfxCertPin");
        if (!TextUtils.equals("", pfxCertPin)) {
            encKeyInfo.setPfxCertPin(pfxCertPin);
        }
        String protectedType = jsonObject.optString("protectedType");
        BztCertHelper.INSTANCE.saveCert(webView.getContext(), signCert, encCert, encKeyInfo, protectedType, pin, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                saveEncPIN();
                CertRefresher.refreshCertState(webView.getContext());
                callback.applySuccess();
            } else {
                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "saveCert"), callback);
            }
            return null;
        });
    }

    /**
     * Reads the signing certificate from the operation instance, which getCertOperInstance must
     * have stored, and returns it under "Cert". A null result becomes JSON null through Gson's
     * addProperty.
     */
    public static void exportUserCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String data = CertHolder.certOper.setContext(webView.getContext()).exportUserCert();
        JsonObject object = new JsonObject();
        object.addProperty("Cert", data);
        callback.applySuccess(object);
    }

    /**
     * Same as exportUserCert for the exchange certificate, with the same "Cert" key and the same
     * certOper precondition.
     */
    public static void exportExChangeUserCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String data = CertHolder.certOper.setContext(webView.getContext()).exportExChangeUserCert();
        JsonObject object = new JsonObject();
        object.addProperty("Cert", data);
        callback.applySuccess(object);
    }

    /**
     * Renews the certificate. Unlike the apply handlers, success only refreshes state and reports
     * back; saveEncPIN is not called, so the cached PIN is not persisted here.
     */
    public static void updateCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        String month = jsonObject.optString("month");
        MessageTipUtil.parseInt(month);
        String otherParam = jsonObject.has("parameter") ? jsonObject.optString("parameter") : "";
        BztCertHelper.INSTANCE.updateCert(webView.getContext(), pin, month, otherParam, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                CertRefresher.refreshCertState(webView.getContext());
                callback.applySuccess();
            } else {
                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "updateCert"), callback);
            }
            return null;
        });
    }

    /**
     * Queries the SDK for info items 1 to 19 and stores item i+1 under str[i]: i=0 asks for item 1
     * and stores it as "version", i=11 asks for item 12 and stores it as "notAfterTime". The loop
     * bound must match the array length.
     */
    public static void getCertInfo(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        JsonObject jsonObject1 = new JsonObject();
        String[] str = {"version", "subject_CN", "serial", "issuer_C", "issuer_O", "issuer_OU",
                "issuer_ST", "issuer_CN", "issuer_L", "issuer_Email", "notBeforeTime", "notAfterTime", "subject_C", "subject_O",
                "subject_OU", "subject_ST", "", "subject_L", "subject_Email"};
        for (int i = 0; i < 19; i++) {
            String data = CertHolder.certOper.setContext(webView.getContext()).getCertInfo(i + 1);
            jsonObject1.addProperty(str[i], data);
        }
        callback.applySuccess(jsonObject1);
    }

    /**
     * Signs Base64 input with the held signature instance after the PIN check.
     */
    public static void signData(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("inputData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        SignResultVo signResultVo;
        try {
            // NO_WRAP decoding; malformed Base64 throws and, like an SDK exception, ends in the
            // generic signing error.
            byte[] bytes = Base64.decode(inputData, Base64.NO_WRAP);
            signResultVo = CertHolder.signature.setContext(webView.getContext()).signDataWithByte(bytes, pin);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_sign_data_error));
            return;
        }
        // A result code of 0 counts as success; any other code goes through callbackResult with
        // the hex-formatted message.
        if (signResultVo.getResultCode() == 0) {
            String data = signResultVo.getSignData();
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("signData", data);
            // Only a 6-character PIN is stored: the first two characters, the fixed salt literal
            // and the last four, then SM2-encrypted under the user's "encPIN_" key. For "123456"
            // the plain form is "12" + salt + "3456". checkLocalCertPin and modifyPIN strip the
            // salt to compare.
            if (pin.length() == 6) {
                String pinEncrypted = pin.substring(0, 2) +
                        "YOUR_PIN_SALT" +
                        pin.substring(2, 6);
                try {
                    pinEncrypted = Sm2Crypto.encrypt(pinEncrypted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ConfigStore.INSTANCE.putString("encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid"), pinEncrypted);
            }
            callback.applySuccess(jsonObject1);
        } else {
            AppHelper.callbackResult(signResultVo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(signResultVo.getResultCode()), signResultVo.getResultDesc(), "signData"), callback);
        }
    }

    /**
     * PKCS#7 variant of signData. There is no result code to check, so any return without an
     * exception is reported as success, with the string under "signData". No PIN is stored.
     */
    public static void signDataP7(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("inputData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        String data;
        try {
            byte[] bytes = Base64.decode(inputData, Base64.NO_WRAP);
            data = CertHolder.signature.setContext(webView.getContext()).signDataByP7WithByte(bytes, pin);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_sign_data_error));
            return;
        }
        JsonObject jsonObject1 = new JsonObject();
        jsonObject1.addProperty("signData", data);
        callback.applySuccess(jsonObject1);
    }

    /**
     * Signs with signDataWithHashByte on the held signature instance. On failure it reports the
     * SDK's raw description, and it never stores the PIN.
     */
    public static void signDataWithHashByte(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("inputData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        SignResultVo signResultVo;
        try {
            byte[] bytes = Base64.decode(inputData, Base64.NO_WRAP);
            signResultVo = CertHolder.signature.setContext(webView.getContext()).signDataWithHashByte(bytes, pin);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_sign_data_error));
            return;
        }
        if (signResultVo.getResultCode() == 0) {
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("signData", signResultVo.getSignData());
            callback.applySuccess(jsonObject1);
        } else {
            callback.applyFail(signResultVo.getResultDesc());
        }
    }

    /**
     * Needs no PIN: encrypts "inputData" for the Base64 certificate in "cert" through the held
     * asymmetric instance and returns the result under "encData".
     */
    public static void pubKeyEncrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("inputData");
        String base64Certificate = jsonObject.optString("cert");
        String result = CertHolder.certStatus.setContext(webView.getContext()).encrypt(base64Certificate, inputData);
        JsonObject jsonObject1 = new JsonObject();
        jsonObject1.addProperty("encData", result);
        callback.applySuccess(jsonObject1);
    }

    /**
     * Decrypts with CertHolder.certStatus. A null or empty result counts as failure, and the error
     * is read from mKey's last error rather than from the asymmetric instance.
     */
    public static void priKeyDecrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("encData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        String result;
        try {
            result = CertHolder.certStatus.setContext(webView.getContext()).decrypt(inputData, pin);
        } catch (Exception e) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_decrypt_data_error));
            e.printStackTrace();
            return;
        }
        if (result == null || "".equals(result)) {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "priKeyDecrypt"), callback);
        } else {
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("outData", result);
            Logger2.log(() -> "priKeyDecrypt: 解密成功，结果长度为 " + result.length());
            callback.applySuccess(jsonObject1);
        }
    }

    /**
     * Same contract as priKeyDecrypt but calls digest on the asymmetric instance; the output is
     * still returned under "outData".
     */
    public static void item_priKeyDecrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("encData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        String result;
        try {
            result = CertHolder.certStatus.setContext(webView.getContext()).digest(inputData, pin);
        } catch (Exception e) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_decrypt_data_error));
            e.printStackTrace();
            return;
        }
        if (result == null || "".equals(result)) {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "item_priKeyDecrypt"), callback);
        } else {
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("outData", result);
            Logger2.log(() -> "priKeyDecrypt: 解密成功，结果长度为 " + result.length());
            callback.applySuccess(jsonObject1);
        }
    }

    /**
     * Decrypts without a held instance. Each ciphertext is tried against every server certificate
     * whose "dognum" matches a local certificate serial, and the first non-empty result is
     * returned with that server certificate's JSON as "certInfo".
     */
    public static void priKeyLoopDecrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {

        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        String encDatas = jsonObject.optString("encData");
        // The delimiter is the literal "**_@@_##" with regex metacharacters escaped; "A**_@@_##B"
        // yields ["A", "B"], and input without the delimiter yields a single element.
        String[] encDataArray = encDatas.split("\\*\\*_@@_##");
        List<CertInfo> certInfoList = AppHelper.getCertList(webView.getContext());
        // No local certificate means no candidate can match, so the call fails before the server
        // list is read.
        if (certInfoList.size() == 0) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_has_no_local_cert));
        } else {
            JSONObject certListJsonObj = jsonObject.optJSONObject("certList");
            if (certListJsonObj != null && certListJsonObj.has("certs")) {
                try {
                    JSONArray certListJsonArray = certListJsonObj.getJSONArray("certs");

                    for (String encData : encDataArray) {
                        Logger2.log(() -> "priKeyLoopDecrypt: 待解密数据为 " + encData);
                        for (int i = 0; i < certListJsonArray.length(); i++) {
                            JSONObject serverCert = (JSONObject) certListJsonArray.get(i);
                            for (int j = 0; j < certInfoList.size(); j++) {
                                // get on a missing key throws JSONException, which aborts the
                                // whole call with the decrypt error instead of skipping that
                                // entry.
                                if (TextUtils.equals(serverCert.get("dognum").toString(), certInfoList.get(j).getSerial())) {
                                    String certApplyNo = serverCert.get("certapplyno").toString();
                                    String dogNum = serverCert.get("certid").toString();
                                    String algorithm = serverCert.get("alg").toString();
                                    // The instance is built per candidate and kept local;
                                    // CertHolder.certStatus is left untouched.
                                    app.mkey.sof.core.crypto.CertInfo2 certStatus = CertHolder.mKey.setContext(webView.getContext()).getAsymmetricInstance(certApplyNo, dogNum, algorithm);
                                    if (certStatus != null) {
                                        if (encData.contains("&&&")) {
                                            // 分段密文逐段解密后拼接，任一段失败则换下一张证书
                                            String[] encDataParts = encData.split("&&&");
                                            String result = "";
                                            // k counts segments decrypted so far. An empty or
                                            // failing segment stops the loop, and an exception is
                                            // swallowed here rather than aborting the call. With
                                            // "X&&&Y&&&Z", a failure on Y leaves k at 1, below 3,
                                            // so the next candidate is tried.
                                            int k = 0;
                                            while (k < encDataParts.length) {
                                                String partResult;
                                                try {
                                                    partResult = certStatus.setContext(webView.getContext()).decrypt(encDataParts[k], pin);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    partResult = "";
                                                }
                                                if (TextUtils.isEmpty(partResult)) {
                                                    break;
                                                }
                                                result = result + partResult;
                                                k++;
                                            }
                                            // k reaches the segment count only when every segment
                                            // decrypted; the concatenated text is then returned.
                                            // This branch never checks for a PIN error.
                                            if (k >= encDataParts.length) {
                                                JsonObject jsonObject1 = new JsonObject();
                                                jsonObject1.addProperty("outData", result);
                                                jsonObject1.addProperty("certInfo", serverCert.toString());
                                                callback.applySuccess(jsonObject1);
                                                return;
                                            }
                                        } else {
                                            String result;
                                            try {
                                                // In the unsegmented branch an exception aborts the
                                                // whole call instead of moving to the next
                                                // candidate.
                                                result = certStatus.setContext(webView.getContext()).decrypt(encData, pin);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                callback.applyFail(webView.getContext().getString(R.string.bzt_cert_decrypt_data_error));
                                                return;
                                            }
                                            if (!TextUtils.isEmpty(result)) {
                                                JsonObject jsonObject1 = new JsonObject();
                                                jsonObject1.addProperty("outData", result);
                                                jsonObject1.addProperty("certInfo", serverCert.toString());
                                                callback.applySuccess(jsonObject1);
                                                return;
                                            }
                                            // An empty result reads mKey's last error. Errors that
                                            // do not mention "PIN" fall through to the next
                                            // candidate.
                                            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
                                            if (vo.getResultDesc().contains("PIN")) { // pin码错误则直接停止
                                                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "priKeyLoopDecrypt"), callback);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when no ciphertext and candidate pair produced output; it
                    // reports code 0 with the fixed decryption-failure message.
                    AppHelper.callbackResult(0, AppHelper.getCertErrorMessage("b000057", webView.getContext().getString(R.string.bzt_cert_decryption_failure), "priKeyLoopDecrypt"), callback);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.applyFail(webView.getContext().getString(R.string.bzt_cert_decrypt_data_error));
                }
            } else {
                callback.applyFail(webView.getContext().getString(R.string.bzt_cert_not_obtain_server_certificate_list));
            }
        }
    }

    /**
     * Same search as priKeyLoopDecrypt, using digest instead of decrypt and with no "&&&" segment
     * handling.
     */
    public static void item_priKeyLoopDecrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        String encDatas = jsonObject.optString("encData");
        String[] encDataArray = encDatas.split("\\*\\*_@@_##");
        List<CertInfo> certInfoList = AppHelper.getCertList(webView.getContext());
        if (certInfoList.size() == 0) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_has_no_local_cert));
        } else {
            JSONObject certListJsonObj = jsonObject.optJSONObject("certList");
            if (certListJsonObj != null && certListJsonObj.has("certs")) {
                try {
                    JSONArray certListJsonArray = certListJsonObj.getJSONArray("certs");
                    for (String encData : encDataArray) {
                        Logger2.log(() -> "priKeyLoopDecrypt: 待解密数据为 " + encData);
                        for (int i = 0; i < certListJsonArray.length(); i++) {
                            JSONObject serverCert = (JSONObject) certListJsonArray.get(i);
                            for (int j = 0; j < certInfoList.size(); j++) {
                                if (TextUtils.equals(serverCert.get("dognum").toString(), certInfoList.get(j).getSerial())) {
                                    String certApplyNo = serverCert.get("certapplyno").toString();
                                    String dogNum = serverCert.get("certid").toString();
                                    String algorithm = serverCert.get("alg").toString();
                                    app.mkey.sof.core.crypto.CertInfo2 certStatus = CertHolder.mKey.setContext(webView.getContext()).getAsymmetricInstance(certApplyNo, dogNum, algorithm);
                                    if (certStatus != null) {

                                        String result;
                                        try {
                                            // Any exception ends the whole call here, as in the
                                            // unsegmented branch of priKeyLoopDecrypt.
                                            result = certStatus.setContext(webView.getContext()).digest(encData, pin);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_decrypt_data_error));
                                            return;
                                        }

                                        if (!TextUtils.isEmpty(result)) {
                                            JsonObject jsonObject1 = new JsonObject();
                                            jsonObject1.addProperty("outData", result);
                                            jsonObject1.addProperty("certInfo", serverCert.toString());
                                            callback.applySuccess(jsonObject1);
                                            return;
                                        }

                                        ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
                                        if (vo.getResultDesc().contains("PIN")) { // pin码错误则直接停止
                                            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "item_priKeyLoopDecrypt"), callback);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    AppHelper.callbackResult(0, AppHelper.getCertErrorMessage("b000057", webView.getContext().getString(R.string.bzt_cert_decryption_failure), "item_priKeyLoopDecrypt"), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.applyFail(webView.getContext().getString(R.string.bzt_cert_decrypt_data_error));
                }
            } else {
                callback.applyFail(webView.getContext().getString(R.string.bzt_cert_not_obtain_server_certificate_list));
            }
        }
    }

    /**
     * Extends the certificate's validity with no PIN check; optString already turns a missing
     * "parameter" into "". Success refreshes the certificate state before replying.
     */
    public static void delayCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String month = jsonObject.optString("month");
        MessageTipUtil.parseInt(month);
        String otherParam = jsonObject.optString("parameter");
        BztCertHelper.INSTANCE.delayCert(webView.getContext(), month, otherParam, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                CertRefresher.refreshCertState(webView.getContext());
                callback.applySuccess();
            } else {
                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "delayCert"), callback);
            }
            return null;
        });
    }

    /**
     * Decrypts with the held asymmetric instance but returns only a flag: {"msg": "true", "code":
     * ""} on a non-empty result. There is no try block, so an SDK exception leaves this method.
     */
    public static void blooenPriKeyDecrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("encData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        String result = CertHolder.certStatus.setContext(webView.getContext()).decrypt(inputData, pin);
        JsonObject jsonObject1 = new JsonObject();
        if (!TextUtils.isEmpty(result)) {
            jsonObject1.addProperty("msg", "true");
            jsonObject1.addProperty("code", "");
            callback.applySuccess(jsonObject1);
        } else {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "booleanPriKeyDecrypt"), callback);
        }
    }

    /**
     * Flag-only counterpart of item_priKeyDecrypt: calls digest and reports just whether a
     * non-empty result came back.
     */
    public static void item_blooenPriKeyDecrypt(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String inputData = jsonObject.optString("encData");
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }

        String result = CertHolder.certStatus.setContext(webView.getContext()).digest(inputData, pin);
        JsonObject jsonObject1 = new JsonObject();
        if (!TextUtils.isEmpty(result)) {
            jsonObject1.addProperty("msg", "true");
            jsonObject1.addProperty("code", "");
            callback.applySuccess(jsonObject1);
        } else {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "item_blooenPriKeyDecrypt"), callback);
        }
    }

    /**
     * An "isCache" of exactly "1" stores the PIN AES-encrypted with a fixed key literal in the
     * static CertHolder.pinCache, so it lives only in memory. Any other value clears the cache; an
     * empty PIN with "1" is rejected.
     */
    public static void setPinCacheStatus(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        String isCache = jsonObject.optString("isCache");

        if (TextUtils.equals("1", isCache)) {
            if (TextUtils.isEmpty(pin)) {
                callback.applyFail(webView.getContext().getString(R.string.bzt_cert_pin_lack_of_pin));
            } else {
                CertHolder.pinCache = AESUtil.encrypt("YOUR_PIN_CACHE_KEY", jsonObject.optString("pin"));
                callback.applySuccess();
            }
        } else {
            CertHolder.pinCache = "";
            callback.applySuccess();
        }
    }

    public static void getPinCacheStatus(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        // Turns a null cache into "" so the comparison below takes the not-cached branch.
        if (TextUtils.isEmpty(CertHolder.pinCache)) {
            CertHolder.pinCache = "";
        }
        String pin = CertHolder.pinCache;
        JsonObject jsonObject1 = new JsonObject();
        // With no cache JS gets pin "" and isCache "0"; otherwise it gets the decrypted PIN and
        // isCache "1".
        if (TextUtils.equals("", pin)) {
            jsonObject1.addProperty("pin", "");
            jsonObject1.addProperty("isCache", "0");
        } else {
            jsonObject1.addProperty("pin", AESUtil.decrypt("YOUR_PIN_CACHE_KEY", pin));
            jsonObject1.addProperty("isCache", "1");
        }
        callback.applySuccess(jsonObject1);
    }

    /**
     * Uses the same storage-access gate and initialisation flow as getCertOperInstance, ending in
     * doGetSerialList.
     */
    public static void getSerialList(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        int version = android.os.Build.VERSION.SDK_INT;
        if (((version >= 30) && (!Environment.isExternalStorageManager())) || ((version < 30) &&
                (!PermissionHelper.hasAllPermissions(webView.getContext(), PermissionHelper.storagePermissions)))) {
            DialogUtils.showPermissionDialog(
                    webView.getContext(),
                    webView.getContext().getString(R.string.bzt_apply_for_permission),
                    BztCertUtil.INSTANCE.getNoticeByAndroidVersion(),
                    false, (dialog, which) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            webView.getContext().startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                        } else {
                            PermissionHelper.openAppSettings(webView.getContext());
                        }
                        request.getPageControl().getActivity().finish();
                    });
            return;
        }

        if (TextUtils.equals("1", ConfigStore.INSTANCE.getString("init_sdk_result")) && CertHolder.mKey != null) {
            doGetSerialList(webView, callback);
        } else {
            AppHelper.checkFirstStart(webView.getContext());
            MKeyWithPin mKeyInstance = MKeyFactory.getMKeyWithPinInstance();
            String jdToken = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");
            String busiNo = ConfigStore.INSTANCE.getString("businessno");
            String busiKey = ConfigStore.INSTANCE.getString("businesskey");
            String signString = "busiNo=" + busiNo + "&businessUserName=" + AppHelper.md5Hex(jdToken) + "&key=" + busiKey;
            BztCertHelper.INSTANCE.initialize(webView.getContext(), AppHelper.md5Hex(jdToken), busiNo, AppHelper.sha1Hex(signString), resultVo -> {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    CertHolder.mKey = mKeyInstance;
                    doGetSerialList(webView, callback);
                } else {
                    request.getPageControl().showToast(webView.getContext().getString(R.string.bzt_sdk_init_sdk_fail));
                }
                return null;
            });
        }
    }

    /**
     * Joins the serials of all SDK user certificates with a trailing comma: serials "S1" and "S2"
     * give "S1,S2,". A null list still reports success, with "data" set to "".
     */
    public static void doGetSerialList(EJSWebView webView, Callback callback) {
        UserCert userCert = CertHolder.mKey.setContext(webView.getContext()).getUserList();
        if (userCert != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < userCert.getCertList().size(); i++) {
                sb.append(userCert.getCertList().get(i).getSerial());
                sb.append(",");
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", sb.toString());
            callback.applySuccess(jsonObject);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", "");
            callback.applySuccess(jsonObject);
            Logger2.log(() -> "getSerialList: 获取用户证书列表失败");
        }
    }

    /**
     * Calls mKey directly without the initialisation step, so an earlier handler must have set
     * CertHolder.mKey. The certificate list is returned as a Gson JSON string under "data".
     */
    public static void getCertList(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        UserCert userCert = CertHolder.mKey.setContext(webView.getContext()).getUserList();
        JsonObject jsonObject1 = new JsonObject();
        if (userCert != null) {
            jsonObject1.addProperty("data", new Gson().toJson(userCert.getCertList()));
            callback.applySuccess(jsonObject1);
        } else {
            jsonObject1.addProperty("data", "");
            callback.applySuccess(jsonObject1);
            Logger2.log(() -> "getCertList: 获取用户证书列表失败");
        }
    }

    /**
     * Looks up a local certificate by "dognum" and returns its fields. An empty local list fails;
     * an unknown serial succeeds with "data" set to "".
     */
    public static void getCertDetailInfo(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        List<CertInfo> certList = AppHelper.getCertList(webView.getContext());

        if (certList.size() == 0) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_no_local_certificate));
            return;
        }

        String serial = jsonObject.optString("dognum");

        JsonObject jsonObject1 = new JsonObject();
        boolean flag = false;
        for (int i = 0; i < certList.size(); i++) {
            if (TextUtils.equals(serial, certList.get(i).getSerial())) {

                jsonObject1.addProperty("data", certList.get(i).getSerial());

                jsonObject1.addProperty("Serial", certList.get(i).getSerial());
                jsonObject1.addProperty("CertApplyNo", certList.get(i).getCertApplyNo());
                jsonObject1.addProperty("EndDate", certList.get(i).getEndDate());
                jsonObject1.addProperty("PublicKey", certList.get(i).getPublicKey());
                jsonObject1.addProperty("SignAlg", certList.get(i).getSignAlg());
                jsonObject1.addProperty("StartDate", certList.get(i).getStartDate());
                jsonObject1.addProperty("SubjectCN", certList.get(i).getSubjectCN());
                jsonObject1.addProperty("Subject", certList.get(i).getSubject().toString());
                jsonObject1.addProperty("Version", certList.get(i).getVersion());
                jsonObject1.addProperty("Issuer", certList.get(i).getIssuer().toString());
                // The two exports come from CertHolder.certOper, whichever certificate it was
                // built for, not from the matched entry, and they need certOper to be set.
                jsonObject1.addProperty("exportUserCert", CertHolder.certOper.setContext(webView.getContext()).exportUserCert());
                jsonObject1.addProperty("exportExChangeUserCert", CertHolder.certOper.setContext(webView.getContext()).exportExChangeUserCert());

                flag = true;

                callback.applySuccess(jsonObject1);

                // Stops at the first match, so duplicate serials produce a single reply.
                break;
            }
        }

        if (!flag) {
            jsonObject1.addProperty("data", "");
            callback.applySuccess(jsonObject1);
            Logger2.log(() -> "getCertList: 获取证书信息失败，未找到该证书");
        }

    }

    /**
     * Re-issues an enterprise certificate for "certSerial", following the apply flow: PIN check,
     * cached PIN, then saveEncPIN and a refresh on success.
     */
    public static void reApplyEnterpriseCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        String certSerial = jsonObject.optString("certSerial");
        Enterprise enterprise = getEntInfo(jsonObject);
        String otherParam = jsonObject.has("parameter") ? jsonObject.optString("parameter") : "";
        BztCertHelper.INSTANCE.reApplyEnterpriseCert(webView.getContext(), enterprise, certSerial, pin, otherParam, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                if (callback != null) {
                    saveEncPIN();
                    CertRefresher.refreshCertState(webView.getContext());
                    callback.applySuccess();
                }
            } else {
                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "reApplyEnterpriseCert"), callback);
            }
            return null;
        });
    }

    /**
     * Personal-user counterpart of reApplyEnterpriseCert; it also requires "userName".
     */
    public static void reApplyUserCert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String pin = jsonObject.optString("pin");
        if (checkLocalCertPin(pin, callback)) {
            return;
        }
        ConfigStore.INSTANCE.putString("temporary_cache", pin);
        String certSerial = jsonObject.optString("certSerial");
        if (TextUtils.equals("", jsonObject.optString("userName"))) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_cert_no_user_name));
            return;
        }
        User user = getUserInfo(jsonObject);
        // A missing "parameter" is passed as null here, while the other issuing handlers pass "".
        String otherParam = jsonObject.has("parameter") ? jsonObject.optString("parameter") : null;
        BztCertHelper.INSTANCE.reApplyUserCert(webView.getContext(), user, pin, certSerial, otherParam, vo -> {
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                if (callback != null) {
                    saveEncPIN();
                    CertRefresher.refreshCertState(webView.getContext());
                    callback.applySuccess();
                }
            } else {
                AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "reApplyUserCert"), callback);
            }
            return null;
        });
    }

    /**
     * Expects a data URL and uses the segment after the first comma as the Base64 payload. Input
     * without a comma, an undecodable image (decodeByteArray returns null) or any other exception
     * ends in the compression-failure reply.
     */
    public static void compressImage(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        try {
            String base64Image = jsonObject.optString("image");
            String[] split = base64Image.split(",");
            byte[] bytes = Base64.decode(split[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 40 whatever the input format, so the reply always
            // carries the "data:image/jpeg;base64," prefix. Base64.DEFAULT adds line breaks to the
            // output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            byte[] bitmapdata = outputStream.toByteArray();
            String newBase64Image = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("image", "data:image/jpeg;base64," + newBase64Image);
            callback.applySuccess(jsonObject1);
        } catch (Exception e) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_image_compression_failure));
        }
    }

    /**
     * All work and the reply are left to VideoCompressor, which receives the callback.
     */
    public static void compressVideo(JsBridgeRequest obj, EJSWebView w, JSONObject json, Callback callback) {
        final VideoCompressor v = new VideoCompressor(obj, w, json, callback);
        v.compress();
    }

    /**
     * Compares oldPin with the locally stored PIN before touching the key. With no stored PIN the
     * SDK checks oldPin itself; a mismatch fails with the same code map checkLocalCertPin uses,
     * and an unchanged PIN succeeds without any SDK call.
     */
    public static void modifyPIN(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String oldPin = jsonObject.optString("oldPin");
        String newPin = jsonObject.optString("newPin");
        String base64Pin =
                ConfigStore.INSTANCE.getString("encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid"));
        String pin = "";
        // Undoes the encoding used by signData and saveEncPIN: SM2-decrypt, then remove the salt
        // literal, so "12" + salt + "3456" becomes "123456". A decrypt exception leaves "" and
        // falls back to the SDK check.
        if (!TextUtils.isEmpty(base64Pin)) {
            try {
                pin = Sm2Crypto.decrypt(base64Pin);
            } catch (Exception e) {
                e.printStackTrace();
                pin = "";
            }
            if (pin.contains("YOUR_PIN_SALT")) {
                pin = pin.replace("YOUR_PIN_SALT", "");
            }
        }
        if (TextUtils.isEmpty(pin)) {
            doModifyPinByCy(webView, oldPin, newPin, callback);
        } else {
            if (!TextUtils.equals(oldPin, pin)) {
                Map<String, Object> map = new HashMap<>();
                String err_code = "184549420";
                map.put("code", err_code);
                callback.apply(0, "用户pin码验证失败!", map);
            } else {
                if (!TextUtils.equals(oldPin, newPin)) {
                    doModifyPinByCy(webView, oldPin, newPin, callback);
                } else {
                    callback.applySuccess();
                }
            }
        }
    }

    /**
     * Changes the PIN on the key. On success a 6-character new PIN replaces the stored one in the
     * same salted, SM2-encrypted form; JS is answered before the certificate state refresh.
     */
    public static void doModifyPinByCy(EJSWebView webView, String oldPin, String newPin, Callback callback) {
        boolean result = CertHolder.mKey.setContext(webView.getContext()).modifyPIN(oldPin, newPin);
        if (result) {
            if (!TextUtils.isEmpty(newPin) && newPin.length() == 6) {
                String pinEncrypted = newPin.substring(0, 2) +
                        "YOUR_PIN_SALT" +
                        newPin.substring(2, 6);
                try {
                    pinEncrypted = Sm2Crypto.encrypt(pinEncrypted);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ConfigStore.INSTANCE.putString("encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid"), pinEncrypted);
            }

            callback.applySuccess();
            CertRefresher.refreshCertState(webView.getContext());
        } else {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "modifyPIN"), callback);
        }
    }

    /**
     * Deletes the key through mKey; success refreshes the certificate state, failure reports
     * mKey's last error.
     */
    public static void deleteKey(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        boolean result = CertHolder.mKey.setContext(webView.getContext()).deleteKey();
        if (result) {
            CertRefresher.refreshCertState(webView.getContext());
            callback.applySuccess();
        } else {
            ResultVo vo = CertHolder.mKey.setContext(webView.getContext()).getLastError();
            AppHelper.callbackResult(vo.getResultCode(), AppHelper.getCertErrorMessage(Integer.toHexString(vo.getResultCode()), vo.getResultDesc(), "deleteKey"), callback);
        }
    }

    public static void cleanCache(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String cacheSize = CacheManager.INSTANCE.getCacheSize();

        // A reported size of "0B" shows a toast and skips the dialog; otherwise clearing waits for
        // the user to confirm a dialog that shows the size.
        if (TextUtils.equals("0B", cacheSize)) {
            ToastUtil.showToast(webView.getContext().getString(R.string.bzt_no_cache));
        } else {
            DialogUtils.showConfirmDialog(webView.getContext(),
                    webView.getContext().getString(R.string.wpl_setting_clear_cache_now),
                    cacheSize,
                    (dialog, which) -> {
                        // Clears, in order, the cache manager, the app cache directory, the two
                        // WebView databases, and the delegate service's cache and then its data.
                        CacheManager.INSTANCE.clearCache();
                        FileUtil.deleteFile(new File(webView.getContext().getCacheDir().getAbsolutePath()));
                        webView.getContext().deleteDatabase("webview.db");
                        webView.getContext().deleteDatabase("webviewCache.db");
                        DelegateManager.INSTANCE.getDelegateService().clearCache();

                        DelegateManager.INSTANCE.getDelegateService().clearData();

                        ToastUtil.showToast(webView.getContext().getString(R.string.set_clear_cache_success));
                    }, null);
        }
    }

    /**
     * Runs the same clearing steps as cleanCache without asking and without checking the size,
     * then reports success.
     */
    public static void cleanCacheWithoutAlert(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {

        CacheManager.INSTANCE.clearCache();
        FileUtil.deleteFile(new File(webView.getContext().getCacheDir().getAbsolutePath()));
        webView.getContext().deleteDatabase("webview.db");
        webView.getContext().deleteDatabase("webviewCache.db");
        DelegateManager.INSTANCE.getDelegateService().clearCache();

        DelegateManager.INSTANCE.getDelegateService().clearData();

        ToastUtil.showToast(webView.getContext().getString(R.string.set_clear_cache_success));

        callback.applySuccess();
    }

    /**
     * Keeps a comma-separated ID list in ConfigStore under the key given by "listName" and appends
     * "certID" only if it is absent. With "a,b", "c" gives "a,b,c", "a" leaves it unchanged, and
     * an empty list becomes "c".
     */
    public static void saveUpFailed(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String certID = jsonObject.optString("certID");
        String listId = jsonObject.optString("listName");
        String upListString = ConfigStore.INSTANCE.getString(listId);
        if (!TextUtils.isEmpty(upListString)) {
            String[] uploadList = upListString.split(",");

            boolean isContain = false;
            for (String upItemId : uploadList) {
                if (TextUtils.equals(certID, upItemId)) {
                    isContain = true;
                    break;
                }
            }

            if (!isContain) {
                ConfigStore.INSTANCE.putString(listId, upListString + "," + certID);
            }
        } else {
            ConfigStore.INSTANCE.putString(listId, certID);
        }
    }

    /**
     * Rebuilds the list without any entry equal to "certID", so every occurrence is removed:
     * "a,b,a" without "a" becomes "b". An empty or missing list is written back as "".
     */
    public static void deleteUpFailed(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String certID = jsonObject.optString("certID");
        String listId = jsonObject.optString("listName");
        String upListString = ConfigStore.INSTANCE.getString(listId);
        if (TextUtils.isEmpty(upListString)) {
            ConfigStore.INSTANCE.putString(listId, "");
        } else {
            String[] uploadList = upListString.split(",");

            StringBuilder newListString = new StringBuilder();
            for (int i = 0; i < uploadList.length; i++) {
                if (!TextUtils.equals(certID, uploadList[i])) {
                    if (newListString.length() == 0) {
                        newListString.append(uploadList[i]);
                    } else {
                        newListString.append(",").append(uploadList[i]);
                    }
                }
            }
            ConfigStore.INSTANCE.putString(listId, newListString.toString());
        }
    }

    /**
     * Moves the PIN from "temporary_cache" into the user's encrypted "encPIN_" entry. Only
     * 6-character PINs are stored, but the temporary entry is cleared in every case.
     */
    public static void saveEncPIN() {
        String pin = ConfigStore.INSTANCE.getString("temporary_cache");
        if (!TextUtils.isEmpty(pin) && pin.length() == 6) {
            String pinEncrypted = pin.substring(0, 2) +
                    "YOUR_PIN_SALT" +
                    pin.substring(2, 6);
            try {
                pinEncrypted = Sm2Crypto.encrypt(pinEncrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ConfigStore.INSTANCE.putString("encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid"), pinEncrypted);
        }
        ConfigStore.INSTANCE.putString("temporary_cache", "");
    }

    /**
     * Returns true, after replying with the failure map, only when a stored PIN exists and differs
     * from userPin. With no stored PIN, or one that fails to decrypt, every PIN passes: stored
     * "123456" against "654321" fails, while nothing stored lets any value through.
     */
    private static boolean checkLocalCertPin(String userPin, Callback callback) {
        String encPIN = ConfigStore.INSTANCE.getString("encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid"));

        String localCertPin = "";

        if (!TextUtils.isEmpty(encPIN)) {
            try {
                localCertPin = Sm2Crypto.decrypt(encPIN);
            } catch (Exception e) {
                e.printStackTrace();
                localCertPin = "";
            }

            if (localCertPin.contains("YOUR_PIN_SALT")) {
                localCertPin = localCertPin.replace("YOUR_PIN_SALT", "");
            }
        }

        if (!TextUtils.isEmpty(localCertPin) && !TextUtils.equals(localCertPin, userPin)) {
            Map<String, Object> map = new HashMap<>();
            String err_code = "184549420";
            map.put("code", err_code);
            callback.apply(0, "用户pin码验证失败!", map);
            return true;
        }

        return false;
    }

    public static void dzyyzzCall(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String qrData = jsonObject.optString("qrdata");
        String ruteId = jsonObject.optString("ruteid");
        String toPathTemp = "";
        // Picks the page path for "ruteid"; an unknown value leaves the path empty, so the request
        // path becomes "?parm=" followed by the raw QR data.
        switch (ruteId) {
            case "LICLIST": // 电子营业执照列表
                toPathTemp = MiniProgramPaths.licenseListPage;
                break;
            case "DOWNLIST": // 下载营业执照页
                toPathTemp = MiniProgramPaths.downloadLicListPage;
                break;
            case "QRCODE": // 企业页
                toPathTemp = MiniProgramPaths.companyPage;
                break;
        }
        String appId = ConfigStore.INSTANCE.getString("WX_PAY_APP_ID");
        final String toPath = toPathTemp + "?parm=" + qrData;
        // Builds and sends the launch request on a new thread, then keeps the bridge callback in a
        // static field of the entry activity for the test or release package; this method never
        // calls it itself.
        new Thread(() -> {
            IWXAPI api = WXAPIFactory.createWXAPI(webView.getContext(), appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序的原始id
            req.path = toPath;                  // 跳转页面的路径
            req.miniprogramType = 2; // 正式版:0，测试版:1，体验版:2
            api.sendReq(req);
            if (AppHelper.isTestPackage()) {
                YYZZEntryActivity.callback = callback;
            } else {
                com.quaralia.mobileframenew.mshield.upperversion.wxapi.YYZZEntryActivity.callback = callback;
            }
        }).start();
    }

    /**
     * Requires "authCode". "ALIPAY" and "WXPAY" start the matching payment, and any other
     * "payType" fails. Both branches cast the WebView context to Activity.
     */
    public static void CNPay(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        String authCode = jsonObject.optString("authCode");
        String payType = jsonObject.optString("payType");
        String appId = ConfigStore.INSTANCE.getString("WX_PAY_APP_ID");
        if (TextUtils.isEmpty(authCode)) {
            callback.applyFail(webView.getContext().getString(R.string.bzt_failed_to_get_authCode));
            return;
        }

        if ("ALIPAY".equals(payType)) {
            PayHelper.payAlipay((Activity) webView.getContext(), authCode, result -> {
                // Only a result status of "9000" counts as success; otherwise the status, result
                // and memo are joined with no separators, as in "resultStatus=Sresult=Rmemo=M".
                if (TextUtils.equals("9000", result.getResultStatus())) {

                    callback.applySuccess();
                } else {
                    callback.applyFail("resultStatus=" + result.getResultStatus() + "result=" + result.getResult() + "memo=" + result.getMemo());
                }
            });
        } else if ("WXPAY".equals(payType)) {
            // The WeChat branch also requires the configured app ID, registers it before starting
            // the payment, and does not invoke the callback.
            if (TextUtils.isEmpty(appId)) {
                callback.applyFail(webView.getContext().getString(R.string.bzt_failed_to_get_appId));
                return;
            }
            WXAPIFactory.createWXAPI(webView.getContext(), appId, true).registerApp(appId);
            PayHelper.payWechat((Activity) webView.getContext(), appId, authCode);

        } else {
            callback.applyFail(webView.getContext().getString(R.string.bzt_failed_to_get_payType));
        }

    }

    /**
     * Fetches the user info again, stores the whole response as the provider's user info and its
     * "roletype" under "ejs_roleType", then reports success. Any request failure returns a generic
     * error.
     */
    public static void reloadHomeView(JsBridgeRequest request, EJSWebView webView, JSONObject jsonObject, Callback callback) {
        ICommonInfoProvider mWelcomeService = ServiceLocator.getService(ICommonInfoProvider.class);
        Call<ResponseBody> request1 = BztApiCall.getUserInfo();
        new SimpleRequest(request1, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                mWelcomeService.setUserInfo(entity.toString());
                ConfigStore.INSTANCE.putString("ejs_roleType", entity.get("roletype").getAsString());
                callback.applySuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject originResponse) {
                callback.applyFail(webView.getContext().getString(R.string.bzt_interface_call_failure));
            }
        }).call();
    }

    /**
     * Copies each enterprise field from the JSON only when it is non-empty, leaving the other
     * Enterprise fields unset. Card type and gender are parsed to integers; keys are read exactly
     * as spelled.
     */
    public static Enterprise getEntInfo(JSONObject jsonObject) {
        Enterprise enterprise = new Enterprise();
        String entName = jsonObject.optString("entName");
        if (!TextUtils.equals("", entName)) {
            enterprise.setEntName(entName);
        }
        String entCreditCode = jsonObject.optString("entCreditCode");
        if (!TextUtils.equals("", entCreditCode)) {
            enterprise.setEntCreditCode(entCreditCode);
        }
        String entRegNo = jsonObject.optString("entRegNo");
        if (!TextUtils.equals("", entRegNo)) {
            enterprise.setEntRegNo(entRegNo);
        }
        String entOrgCode = jsonObject.optString("entOrgCode");
        if (!TextUtils.equals("", entOrgCode)) {
            enterprise.setEntOrgCode(entOrgCode);
        }
        String entTINNo = jsonObject.optString("entTINNo");
        if (!TextUtils.equals("", entTINNo)) {
            enterprise.setEntTINNo(entTINNo);
        }
        String province = jsonObject.optString("province");
        if (!TextUtils.equals("", province)) {
            enterprise.setProvince(province);
        }
        String city = jsonObject.optString("city");
        if (!TextUtils.equals("", city)) {
            enterprise.setCity(city);
        }
        String country = jsonObject.optString("country");
        if (!TextUtils.equals("", country)) {
            enterprise.setCountry(country);
        }
        String zipCode = jsonObject.optString("zipCode");
        if (!TextUtils.equals("", zipCode)) {
            enterprise.setZipCode(zipCode);
        }
        String email = jsonObject.optString("email");
        if (!TextUtils.equals("", email)) {
            enterprise.setEmail(email);
        }
        String fax = jsonObject.optString("fax");
        if (!TextUtils.equals("", fax)) {
            enterprise.setFax(fax);
        }
        String contactMan = jsonObject.optString("contactMan");
        if (!TextUtils.equals("", contactMan)) {
            enterprise.setContactMan(contactMan);
        }
        String contactCardType = jsonObject.optString("contactCardType");
        if (!TextUtils.equals("", contactCardType)) {
            enterprise.setContactCardType(MessageTipUtil.parseInt(contactCardType));
        }
        String contactCardNo = jsonObject.optString("contactCardNo");
        if (!TextUtils.equals("", contactCardNo)) {
            enterprise.setContactCardNo(contactCardNo);
        }
        String contactGender = jsonObject.optString("contactGender");
        if (!TextUtils.equals("", contactGender)) {
            enterprise.setContactGender(MessageTipUtil.parseInt(contactGender));
        }
        String contactEmail = jsonObject.optString("contactEmail");
        if (!TextUtils.equals("", contactEmail)) {
            enterprise.setContactEmail(contactEmail);
        }
        String contactMoblie = jsonObject.optString("contactMoblie");
        if (!TextUtils.equals("", contactMoblie)) {
            enterprise.setContactMoblie(contactMoblie);
        }
        String contactAddress = jsonObject.optString("contactAddress");
        if (!TextUtils.equals("", contactAddress)) {
            enterprise.setContactAddress(contactAddress);
        }
        String contactZipCode = jsonObject.optString("contactZipCode");
        if (!TextUtils.equals("", contactZipCode)) {
            enterprise.setContactZipCode(contactZipCode);
        }
        String contactProvince = jsonObject.optString("contactProvince");
        if (!TextUtils.equals("", contactProvince)) {
            enterprise.setContactProvince(contactProvince);
        }
        String contactCity = jsonObject.optString("contactCity");
        if (!TextUtils.equals("", contactCity)) {
            enterprise.setContactCity(contactCity);
        }
        String contactUnit = jsonObject.optString("contactUnit");
        if (!TextUtils.equals("", contactUnit)) {
            enterprise.setContactUnit(contactUnit);
        }
        String contactOrg = jsonObject.optString("contactOrg");
        if (!TextUtils.equals("", contactOrg)) {
            enterprise.setContactOrg(contactOrg);
        }
        return enterprise;
    }

    public static User getUserInfo(JSONObject jsonObject) {
        User user = new User();
        String userName = jsonObject.optString("userName");
        if (!TextUtils.equals("", userName)) {
            user.setUserName(userName);
        }
        String cardType = jsonObject.optString("cardType");
        // The check is a substring test on "1234569": the single digits 1 to 6 and 9 pass, "7" is
        // dropped, and multi-digit values such as "12" or "234" also pass and are parsed as 12 or
        // 234.
        if (!TextUtils.equals("", cardType) && "1234569".contains(cardType)) {
            user.setCardType(MessageTipUtil.parseInt(cardType));
        }
        String cardNo = jsonObject.optString("cardNo");
        if (!TextUtils.equals("", cardNo)) {
            user.setCardNo(cardNo);
        }
        String mobile = jsonObject.optString("mobile");
        if (!TextUtils.equals("", mobile)) {
            user.setMobile(mobile);
        }
        String address = jsonObject.optString("address");
        if (!TextUtils.equals("", address)) {
            user.setAddress(address);
        }
        String zipcode = jsonObject.optString("zipcode");
        if (!TextUtils.equals("", zipcode)) {
            user.setZipcode(zipcode);
        }
        String email = jsonObject.optString("email");
        if (!TextUtils.equals("", email)) {
            user.setEmail(email);
        }
        String gender = jsonObject.optString("gender");
        // The same substring test on "12" accepts "1", "2" and "12"; any other gender value leaves
        // it unset.
        if (!TextUtils.equals("", gender) && "12".contains(gender)) {
            user.setGender(MessageTipUtil.parseInt(gender));
        }
        String province = jsonObject.optString("province");
        if (!TextUtils.equals("", province)) {
            user.setProvince(province);
        }
        String city = jsonObject.optString("city");
        if (!TextUtils.equals("", city)) {
            user.setCity(city);
        }
        String unit = jsonObject.optString("unit");
        if (!TextUtils.equals("", unit)) {
            user.setUnit(unit);
        }
        String country = jsonObject.optString("country");
        if (!TextUtils.equals("", country)) {
            user.setCountry(country);
        }
        String org = jsonObject.optString("org");
        if (!TextUtils.equals("", org)) {
            user.setOrg(org);
        }
        return user;
    }

    /**
     * Page paths that dzyyzzCall selects by "ruteid" and sends with the QR data appended as
     * "?parm=".
     */
    public static class MiniProgramPaths {
        public static String licenseListPage = "pages/login/license-list/license-list";
        public static String downloadLicListPage = "pages/main-company/company/download/licList/licList";
        public static String companyPage = "pages/main-company/company/company";
    }

}
