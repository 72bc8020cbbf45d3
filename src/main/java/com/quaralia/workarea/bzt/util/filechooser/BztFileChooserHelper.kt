/*
 * Starts a file picker by finding or attaching a headless FileChooseFragment under one fixed tag
 * in the given FragmentManager, giving it the caller's callback, then setting its pick mode. Every
 * start also stores that callback in chooseCallback, which keeps only the latest one.
 */
package com.quaralia.workarea.bzt.util.filechooser

import android.net.Uri
import androidx.fragment.app.FragmentManager
import app.filechoose.FileChooseFragment

object BztFileChooserHelper {

    /**
     * The same tag is used for lookup and for the add, so repeated starts on one FragmentManager
     * reuse the fragment instead of adding another.
     */
    private const val TAG = "FileChooseHolderFragment"

    internal var chooseCallback: ((Array<Uri>?) -> Unit)? = null

    /**
     * 查找已存在的Fragment实例
     */
    private fun findHolderFragment(manager: FragmentManager): FileChooseFragment? {
        return manager.findFragmentByTag(TAG) as FileChooseFragment?
    }

    /**
     * 新建或获取已存在的Fragment实例
     */
    private fun getHolderFragment(manager: FragmentManager): FileChooseFragment {
        var fragment = findHolderFragment(manager)
        if (fragment == null) {
            fragment = FileChooseFragment()
            val ft = manager.beginTransaction()
            ft.add(fragment, TAG)
            // commitNow runs the add synchronously, so a later findFragmentByTag finds this
            // fragment at once.
            ft.commitNow()
        }
        return fragment
    }

    /**
     * 快速启用文件选择器
     */
    fun start(fragmentManager: FragmentManager, pickMode: Int, callback: ((Array<Uri>?) -> Unit)) {
        // photoSelector defaults to false.
        start(fragmentManager, pickMode, false, callback)
    }

    /**
     * 快速启用文件选择器
     */
    fun start(fragmentManager: FragmentManager, pickMode: Int, photoSelector: Boolean, callback: ((Array<Uri>?) -> Unit)) {
        // Overwritten on each start, so a callback from an earlier, unfinished start is no longer
        // held here.
        this.chooseCallback = callback
        getHolderFragment(fragmentManager).also { it.callback = callback }.setPickMode(pickMode, photoSelector)
    }
}
