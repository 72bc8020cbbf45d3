/*
 * Singleton front for the key SDK's certificate operations. setContext must run first: it keeps
 * the context and builds a CertManager for it. Every certificate call then opens a session on that
 * manager through the service locator and passes the same context, cast to the SDK callback type
 * that call needs, as its result listener. PIN change and last-error reads go through the SDK's
 * PIN-capable key instance instead. Context and manager are shared state, so the most recent
 * setContext decides where every later result is delivered.
 */
package base.frame.cert.sdk.helper

import android.content.Context
import app.cert.apply.CertManager
import app.mkey.sof.core.service.provider.locator.ServiceLocator
import com.renlelio.mkey.sof.entity.EncKeyInfo
import com.renlelio.mkey.sof.entity.Enterprise
import com.renlelio.mkey.sof.entity.ResultVo
import com.renlelio.mkey.sof.entity.User
import com.renlelio.mkey.sof.entity.UserCert
import com.renlelio.mkey.sof.factory.MKeyFactory
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack

/**
 * 证书SDK入口: the certificate operations of the key SDK for one context. Each operation reports
 * to the context, which implements the matching SDK callback.
 */
class CertSdk private constructor() {
    /**
     * Also serves as the callback target: each operation casts it, so a context lacking the needed
     * callback interface fails with ClassCastException at the call.
     */
    private var context: Context? = null
    private var certManager: CertManager? = null

    companion object {
        @JvmStatic
        val instance: CertSdk by lazy { CertSdk() }
    }

    /**
     * A null context is ignored, and passing the same instance again keeps the existing
     * CertManager; only a different context replaces both fields. Returns this so calls can be
     * chained.
     */
    fun setContext(context: Context?): CertSdk {
        if (context != null && context !== this.context) {
            this.context = context
            certManager = CertManager(context)
        }
        return this
    }

    /** The certificate service, on the container that the last getCertOperInstance opened. */
    private val certs: CertManager
        get() = ServiceLocator.getProvider().certOperLogic.openSession(certManager ?: throw IllegalStateException("setContext first"))

    /**
     * certs is evaluated before the cast, so without setContext this throws IllegalStateException
     * rather than a cast error.
     */
    fun genUserCSR(user: User, pin: String) = certs.generateUserCsr(user, pin, context as GenUserCSRCallBack)

    fun applyUserCert(user: User, pin: String, month: Int, param: String) =
        certs.applyUserCert(user, pin, month, param, context as ApplyUserCertCallBack)

    fun reApplyUserCert(user: User, pin: String, certSerial: String, param: String) =
        certs.reapplyUserCert(user, pin, certSerial, param, context as ReApplyUserCertCallBack)

    fun applyEnterpriseCert(enterprise: Enterprise, pin: String, month: Int, param: String) =
        certs.applyEnterpriseCert(enterprise, pin, month, param, context as ApplyEnterpriseCertCallBack)

    fun updateEntInfo(enterprise: Enterprise, pin: String, param: String) =
        certs.updateEnterpriseInfo(enterprise, pin, param, context as UpdateEntInfoCallBack)

    fun reApplyEnterpriseCert(enterprise: Enterprise, pin: String, certSerial: String, param: String) =
        certs.reapplyEnterpriseCertWithPin(enterprise, pin, certSerial, param, context as ReApplyEnterpriseCertCallBack)

    fun genEnterpriseCSR(enterprise: Enterprise, pin: String) =
        certs.generateEnterpriseCsr(enterprise, pin, context as GenEnterpriseCSRCallBack)

    fun saveCert(signCert: String, encCert: String, encKeyInfo: EncKeyInfo, fillMode: String, pin: String) =
        certs.saveCertWithKeyPair(signCert, encCert, encKeyInfo, fillMode, pin, context as SaveCertCallBack)

    /**
     * The SDK call takes month before pin, the reverse of this method's parameter order.
     */
    fun updateCert(pin: String, month: Int, param: String) =
        certs.updateCertWithPin(month, pin, param, context as UpdateCertCallBack)

    fun delayCert(month: Int, param: String) = certs.delayCert(month, param, context as DelayCertCallBack)

    /** The PIN change and the last error of the key logic that the SDK initialised. */
    private val mKey get() = MKeyFactory.getMKeyWithPinInstance().setContext(context)

    /**
     * The key instance is fetched and given the current context on each call rather than being
     * kept in a field.
     */
    fun modifyPIN(oldPin: String, newPin: String): Boolean = mKey.modifyPIN(oldPin, newPin)

    fun getLastError(): ResultVo = mKey.lastError

    /**
     * Like the operations, this needs setContext first, or the certs getter throws
     * IllegalStateException.
     */
    fun getUserList(): UserCert? = certs.userList
}
