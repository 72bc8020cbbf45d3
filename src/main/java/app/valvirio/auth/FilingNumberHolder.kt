/*
 * Builds, once when the object is first used, an underlined span of the stored filing number
 * together with its query URL. When no URL is stored, the URL falls back to a string resource.
 * Both values stay null when no number is stored.
 */
package app.valvirio.auth

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import app.common.AppContext
import app.common.ConfigStore
import com.quaralia.app.R

object FilingNumberHolder {
    private var filingNumberSpan: SpannableStringBuilder? = null
    private var filingNumberUrl: String? = null

    init {
        val num = ConfigStore.getString("app_filing_number")
        if (num.isNotEmpty()) {
            filingNumberUrl = ConfigStore.getString("filing_number_queryurl")
            if (filingNumberUrl.isNullOrEmpty()) {
                filingNumberUrl = AppContext.application.getString(R.string.wpl_filing_number_url)
            }
            filingNumberSpan = SpannableStringBuilder(num).apply {
                // The span covers the whole number, from 0 to its length, and is inclusive at both
                // ends, so text inserted at either edge is underlined too.
                setSpan(UnderlineSpan(), 0, num.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    }

    fun getFilingNumberSpan(): SpannableStringBuilder? = filingNumberSpan
    fun getFilingNumberUrl(): String? = filingNumberUrl
}
