package app.common.tools

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.renlelio.mkey.sof.factory.MKeyFactory
import service.locator.ServiceLocator
import shared.frame.app.support.helper.CertCleaner

/**
 * Ends the signed-out user's session: the signed-in state (so the next start asks for sign-in),
 * what web pages remember of the user, their cookies and web storage, and the certificate session
 * with the key SDK's own (so that the key SDK starts again for the next user) and the app's certificate recorder.
 */
object SessionCleaner {
    @JvmStatic
    fun clear(context: Context) {
        ServiceLocator.getService(ICommonInfoProvider::class.java).setLoginState(false)
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
        CertCleaner.clear(context)
        MKeyFactory.release()
        // the app's own certificate recorder hands on no opened container to the next user
        app.mkey.sof.core.service.provider.locator.ServiceLocator.getProvider().certOperLogic.endSession()
    }
}
