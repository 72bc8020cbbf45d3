/*
 * Serves the image-loading and phone-action service with a Glide-based loader and the default
 * phone dialer.
 */
package com.quaralia.core.serviceprovider.impl

import com.quaralia.core.serviceprovider.IFrmFunDelegatorServiceProvider
import app.image.DefaultPhoneDialer
import app.image.GlideImageLoader
import app.image.ImageLoader
import app.image.PhoneActions

open class FrmFunDelegatorServiceImpl : IFrmFunDelegatorServiceProvider {
    /**
     * Each call builds a new loader, and nothing is cached between calls.
     */
    override fun getFunDelegator(): ImageLoader {
        return GlideImageLoader()
    }

    override fun getFunHelper(): PhoneActions {
        return DefaultPhoneDialer()
    }
}
