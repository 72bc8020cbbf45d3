/*
 * Web tab page that loads the message tab URL from config, with no toolbar and an immersive status
 * bar.
 */
package com.quaralia.workarea.bzt.features.mainfragment

import com.quaralia.ec.view.ECWebFragment
import com.quaralia.pagerouter.annotation.Route

import app.common.ConfigStore

import app.frame.page.web.settings.PageSettings

@Route(path = "/fragment/message")
class BztMessageFragment: ECWebFragment() {
    override fun beforeInit() {
        super.beforeInit()
        // Set after the base setup runs, so this URL replaces any value set there.
        pageUrl = ConfigStore.getString("ejs_message_tab_url")
    }

    override fun providePageSettings() = PageSettings(
        showToolbar = false,
        immersiveStatusBar = true,
        hasStatusBar = false
    )
}
