/*
 * Web tab page that loads the region tab URL from config and hides the toolbar and status bar.
 */
package com.quaralia.workarea.bzt.features.mainfragment

import com.quaralia.ec.view.ECWebFragment
import com.quaralia.pagerouter.annotation.Route

import app.common.ConfigStore

import app.frame.page.web.settings.PageSettings

@Route(path = "/fragment/region")
open class BztRegionFragment: ECWebFragment() {
    override fun beforeInit() {
        super.beforeInit()
        // Set after the base setup runs, so this URL replaces any value set there.
        pageUrl = ConfigStore.getString("ejs_region_tab_url")
    }

    override fun providePageSettings() = PageSettings(
        showToolbar = false,
        hasStatusBar = false
    )
}
