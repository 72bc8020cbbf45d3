/*
 * Routable web activity that adds nothing to ECWebActivity.
 */
package com.quaralia.workarea.bzt.features.zaojia

import com.quaralia.ec.view.ECWebActivity
import com.quaralia.pagerouter.annotation.Route

@Route(path = "/activity/bztecweb")
class BztEcWebActivity : ECWebActivity() {
}
