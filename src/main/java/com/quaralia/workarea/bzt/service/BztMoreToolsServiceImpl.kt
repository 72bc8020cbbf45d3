/*
 * Hides the toolbar view toolbar_right_a when H5 more-tools are set up, without calling the
 * parent's version.
 */
package com.quaralia.workarea.bzt.service

import android.view.View
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.valvirio.service.impl.WplMoreToolsServiceImpl

open class BztMoreToolsServiceImpl  : WplMoreToolsServiceImpl(){

    override fun onH5InitMoreTools(fragment: ECWebFragment) {
        fragment.toolbarHelper.getToolbarBinding().root.findViewById<View>(R.id.toolbar_right_a)?.visibility = View.GONE
    }

}
