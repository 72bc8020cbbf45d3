/*
 * Reports the visit type "isv" for a web fragment whose applet detail has isisv equal to "1", and
 * otherwise uses the default visit service.
 */
package com.quaralia.ec.business.service.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.impl.ECDefaultVisitServiceImpl
import com.quaralia.ec.view.ECWebFragment

/**
 * 业务的埋点统计服务Service实现类.
 */
open class ECBusinessVisitServiceImpl : ECDefaultVisitServiceImpl() {
    override fun provideCurrentVisitType(lifecycleOwner: LifecycleOwner): String {

        if (lifecycleOwner is ECWebFragment) {
            // The applet detail may be null, for example before it has loaded; the comparison
            // below is then false and the default type is returned.
            val appletDetail: ECAppletDetailEntity? = lifecycleOwner.viewModel.appletDetailLiveData.value

            if (appletDetail?.isisv == "1") {// ISV（第三方应用）
                return "isv"
            }
        }
        return super.provideCurrentVisitType(lifecycleOwner)
    }
}
