package shared.frame.app.support.helper

import android.content.Context

/**
 * Drops the certificate handles and the cached PIN once the key changed (deleted, reapplied, new
 * PIN) or the user signed out, so the next certificate call initialises the SDK (for the signed-in
 * user) and opens its handles again.
 */
object CertCleaner {
    @JvmStatic
    fun clear(context: Context?) {
        CertState.mKey = null
        CertState.certOper = null
        CertState.signature = null
        CertState.asymmetric = null
        CertState.pinCache = ""
    }
}
