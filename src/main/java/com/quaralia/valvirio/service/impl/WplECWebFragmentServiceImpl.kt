package com.quaralia.valvirio.service.impl

import app.base.ec.web.chrome.BaseWebChromeClient
import app.web.chrome2.ECWebChromeClient
import com.quaralia.ec.business.service.impl.ECBusinessWebFragmentServiceImpl
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

open class WplECWebFragmentServiceImpl : ECBusinessWebFragmentServiceImpl() {

    /**
     * Swaps in ECWebChromeClient; the fragment is handed on only through the given WeakReference.
     */
    override fun provideWebChromeClient(webFragmentRef: WeakReference<ECWebFragment>): BaseWebChromeClient? {
        return ECWebChromeClient(webFragmentRef)
    }

}
