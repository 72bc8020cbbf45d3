package com.quaralia.valvirio.service.impl

import android.text.TextUtils
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.business.NetworkServiceImpl
import com.quaralia.platform.service.providers.ISecurityProvider
import service.locator.ServiceLocator
import app.util2.AppConfigReader
import app.util2.LocaleManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

open class WplNetworkServiceImpl : NetworkServiceImpl() {

    override fun provideExtraInterceptors(
        securityParam: SecurityParam?, registerOnline: Boolean
    ): MutableList<Interceptor> {
        val interceptors = mutableListOf<Interceptor>()
        // The parent's interceptors keep their order, and the encryption interceptor is appended
        // after them.
        interceptors.addAll(super.provideExtraInterceptors(securityParam, registerOnline))
        interceptors.add(Interceptor { chain ->
            encryptParams(
                securityParam, chain
            )
        })
        return interceptors
    }

    companion object {

        @Throws(IOException::class)
        private fun encryptParams(
            securityParam: SecurityParam?, chain: Interceptor.Chain
        ): Response {
            val request = chain.request()
            val requestBuilder = request.newBuilder()

            // The language is only attached when the use_multilingual feature is enabled.
            if (AppConfigReader.isFeatureEnabled("use_multilingual")){
                requestBuilder.addHeader("languagetype", LocaleManager.getCachedLanguage())
            }

            // The URL is compared in lowercase, so any casing of getuserauthtoken matches.
            if (request.url().toString()
                    .lowercase()
                    .contains("getuserauthtoken")
            ) {
                // Non-form bodies, or a missing body, pass through unchanged.
                val body = request.body() as? FormBody
                if (null != body) {
                    // The rebuilt body carries only the params field, encrypted. Every other form
                    // field is left out of the new body.
                    val newBody = FormBody.Builder()
                    for (index in 0 until body.size()) {
                        val name = body.name(index)
                        if (TextUtils.equals(name, "params")) {
                            val value = body.value(index)
                            val securityProvider =
                                ServiceLocator.getService(ISecurityProvider::class.java)
                            newBody.add("params", securityProvider.encrypt(value, securityParam))
                        }
                    }
                    requestBuilder.method(request.method(), newBody.build())
                }
            }
            return chain.proceed(requestBuilder.build())
        }
    }
}
