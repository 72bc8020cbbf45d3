package app.cert.apply;

import android.content.Context;
import android.os.AsyncTask;
import app.config2.CertConstants;
import app.mkey.bridge.MKeyManager;
import log.core.Logger2;
import app.sof.api.CertService;
import app.sof.api.PinService;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import java.util.concurrent.Callable;

/**
 * 证书 操作类
 */

public class CertManager implements CertService {
    public Context context;
    public ApplyCertResultVo applyResult2;
    public Long appHandle;
    public String appName;
    public PinService pinManager;
    public byte[] certBytes2;
    public int algorithmType;
    public String containerName2;
    public MKeyManager appDataStore;

    /**
     * Forwards a PIN result to checkPinCallBack. With no PIN set yet it runs setPin; otherwise it
     * dispatches on the flag passed as container.
     */
    public final void checkPin(AppInfo appInfo, String container, String pin, CheckPinResultCallBack checkPinCallBack) {

        // A null appInfo is looked up by this manager's appName, so appName must be set when
        // callers pass null.
        if (null == appInfo) {// app信息
            appInfo = appDataStore.getAppInfo(appName);
        }

        String containerName = container;
        // pin码没有被设置

        if (appInfo.getIsPinSet() == 0) {

            // Both flag values become a null container before setPin, so a flag is never used as a
            // container name. Any other value passes through unchanged.
            if (CertConstants.VERIFY_PIN_FLAG.equals(container)) {
                containerName = null;
            }

            if (CertConstants.CHECK_PIN_FLAG.equals(containerName)) {
                containerName = null;
            }

            // 新的设置PIN
            this.setPin(containerName, new SetPinResultCallBack() {

                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
                }

            });

        } else {

            // The verify and check flags go to the async pinManager calls. Any other value is
            // treated as a container name.
            if (CertConstants.VERIFY_PIN_FLAG.equals(container)) {

                pinManager.verifyPinAsync(new CheckPinResultCallBack() {

                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                        checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
                    }

                });

            } else if (CertConstants.CHECK_PIN_FLAG.equals(container)) {
                pinManager.checkPinAsync(new CheckPinResultCallBack() {

                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                        checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
                    }

                });

            } else {

                // This branch runs synchronously and reports with this manager's context field,
                // not a context supplied by pinManager.
                PinResultVo pinResultVo = pinManager.getPinResult(container, 0);
                checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
            }
        }
    }

    @Override
    public void finalize() {

    }

    // 生成密钥对
    public class ApplyKeyTask extends AsyncTask<Void, Void, Integer> {
        // 算法类型 RSA、SM2
        public String algorithm;
        /**
         * action picks the step in onPostExecute. Any value other than the three listed runs the
         * key step but fires no callback.
         */
        public String dn, extInfo, tag, action, pinCode;// 申请证书 action = "APPLY_CERT";
        // 生成CSR action = "GEN_CSR";
        // 更新证书 action = "UPDATE_CERT";
        public byte[] certBytes = new byte[300];
        /**
         * Integer is immutable, so callees cannot change this field through the argument. The
         * length handed on in onPostExecute stays 300.
         */
        public Integer cert_bytes_length = 300;
        public ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack = null;
        public ApplyUserCertCallBack applyUserCertCallBack = null;
        public GenUserCSRCallBack genUserCSRCallBack = null;
        public GenEnterpriseCSRCallBack genEnterpriseCSRCallBack = null;
        public UpdateCertCallBack updateCertCallBack = null;

        public ApplyKeyTask(String action, String algorithm, String dn, String extInfo, String tag,
                String pinCode) {
            this.action = action;
            this.algorithm = algorithm;
            this.dn = dn;
            this.extInfo = extInfo;
            this.tag = tag;
            this.pinCode = pinCode;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // An algorithm other than RSA or SM2 leaves the key index unset and passes -1 to the
            // next step.
            int result = -1;

            if ("RSA".equals(algorithm)) {
                CertManager.setKeyIndex(CertManager.this, 1);

                result = CertManager.getStoreManager(CertManager.this).loadKeyFile(
                        CertManager.getUserIdLong(CertManager.this), dn,
                        CertManager.getRetryCount(CertManager.this), certBytes, cert_bytes_length);
            } else if ("SM2".equals(algorithm)) {

                CertManager.setKeyIndex(CertManager.this, 2);

                result = CertManager.getStoreManager(CertManager.this).generateKey(
                        CertManager.getUserIdLong(CertManager.this), dn, certBytes, cert_bytes_length);
                Logger2.log("genKeyPair0>>", "密钥对：" + result);
                Logger2.log("genKeyPair1>>", "密钥对：" + CertManager.getUserIdLong(CertManager.this));
                Logger2.log("genKeyPair2>>", "密钥对：" + dn);
                // Concatenating a byte[] logs its identity string, not its contents.
                Logger2.log("genKeyPair3>>", "密钥对：" + certBytes);
                Logger2.log("genKeyPair4>>", "密钥对：" + cert_bytes_length);

            }
            return result;
        }

        /**
         * This runs on the main thread after doInBackground, so the key result reaches the apply,
         * CSR or update step there.
         */
        @Override
        public void onPostExecute(Integer result2) {
            if ("APPLY_CERT".equals(action)) {
                // Callbacks must be set through the setters before execute(); otherwise the next
                // step gets null.
                CertManager.applyCertFull(CertManager.this, result2, dn, extInfo, certBytes,
                        cert_bytes_length, pinCode, applyEnterpriseCertCallBack, applyUserCertCallBack);
            } else if ("GEN_CSR".equals(action)) {
                CertManager.genCsrForUser(CertManager.this, result2, tag, dn, extInfo, "", certBytes,
                        cert_bytes_length, genUserCSRCallBack, genEnterpriseCSRCallBack);
            } else if ("UPDATE_CERT".equals(action)) {
                CertManager.updateCertBytes(CertManager.this, result2, dn, extInfo, certBytes,
                        cert_bytes_length, pinCode, updateCertCallBack);
            }
        }

        public void setApplyCallbacks(ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack,
                ApplyUserCertCallBack applyUserCertCallBack) {
            this.applyEnterpriseCertCallBack = applyEnterpriseCertCallBack;
            this.applyUserCertCallBack = applyUserCertCallBack;
        }

        public void setCsrCallbacks(GenEnterpriseCSRCallBack genEnterpriseCSRCallBack,
                GenUserCSRCallBack genUserCSRCallBack) {
            this.genUserCSRCallBack = genUserCSRCallBack;
            this.genEnterpriseCSRCallBack = genEnterpriseCSRCallBack;
        }

        public void setUpdateCallback(UpdateCertCallBack updateCertCallBack) {
            this.updateCertCallBack = updateCertCallBack;
        }
    }

    // 网络请求
    public class NetRequestTask implements Callable<NetResultVo> {
        public String handleId = "";
        public String appName = "";
        public String certData = "";
        public String cert = "";
        public String containerName = "";
        public String thresholdNo = "";

        public NetRequestTask(Long appHandle, String appName, String containerName,
                String certData, String cert, String thresholdNo) {

            // A null appHandle becomes the text "null" here, not an empty id.
            this.handleId = "" + appHandle;
            this.appName = appName;
            this.containerName = containerName;
            this.certData = certData;
            this.cert = cert;
            this.thresholdNo = thresholdNo;
        }

        /**
         * This runs on the thread of whichever executor submits the task.
         */
        @Override
        public NetResultVo call() throws Exception {
            return CertManager.getNetManager(CertManager.this).sendRequest(handleId, appName,
                    containerName, certData, cert, thresholdNo);
        }
    }

}
