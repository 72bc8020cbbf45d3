/*
 * Gives each web fragment an app.web ECWebChromeClient that holds the fragment's weak reference;
 * the rest of the business web fragment service is inherited.
 */
package com.quaralia.valvirio.service.impl

import app.web.ECWebChromeClient
import com.quaralia.ec.business.service.impl.ECBusinessWebFragmentServiceImpl
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

open class WplECWebFragmentServiceImpl : ECBusinessWebFragmentServiceImpl() {

    override fun provideWebChromeClient(webFragmentRef: WeakReference<ECWebFragment>): app.web.chrome2.ECWebChromeClient? {
        return ECWebChromeClient(webFragmentRef)
    }

}
