package com.mobile.im.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Phone calls from the contact pages: opens the dialer with the number filled in.
 */
object IMCallUtil {
    @JvmStatic
    fun call(context: Context, phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
