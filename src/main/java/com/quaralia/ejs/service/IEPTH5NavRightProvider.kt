/*
 * Declares a Service2 contract that shows the top-right navigation menu from a menu list string.
 */
package com.quaralia.ejs.service

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import service.api.Service2

interface IEPTH5NavRightProvider : Service2 {
    /**
     * 显示右上角的操作栏
     */
    fun showNavRight(context: FragmentActivity?, menuList: String?, fragmentManager: FragmentManager?)
}
