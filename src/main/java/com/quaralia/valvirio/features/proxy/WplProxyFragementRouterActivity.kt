/*
 * Shows a routed fragment inside an otherwise empty activity. initView reads a route path from the
 * launching intent, builds it through PageRouter with the intent's extras, and adds the result to
 * the base layout's content container.
 */
package com.quaralia.valvirio.features.proxy

import androidx.fragment.app.Fragment
import com.quaralia.app.R
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter

@Route(path = "/activity/proxyfragment")
class WplProxyFragementRouterActivity : BaseMvvmActivity() {
    override fun initData() {
    }

    override fun observeData() {
    }
    override fun initView() {
        val fragmentRouter = intent.getStringExtra("fragmentRouter")
        // A missing or empty path closes the activity at once.
        if (fragmentRouter.isNullOrEmpty()) {
            finish()
        } else {
            val fragment =
                PageRouter.getsInstance().build(fragmentRouter).withBundle(intent.extras).navigation()
            // If the route resolves to anything other than a Fragment, the activity stays open
            // with an empty container.
            if (fragment is Fragment) {
                supportFragmentManager.beginTransaction()
                    .add(rootBinding.contentContainer.id, fragment, "proxyfragment")
                    .commitNowAllowingStateLoss()
            }
        }
    }

}
