/*
 * Service2 contract that supplies a LoadingView, or null.
 */
package com.quaralia.ejs.service

import lib.mobile.core.base.view.LoadingView
import service.api.Service2

interface IEjsLoadingViewProvider : Service2 {

   fun getLoadingView() : LoadingView?

}
