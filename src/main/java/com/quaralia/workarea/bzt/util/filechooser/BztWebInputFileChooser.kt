/*
 * Turns a WebView file-input request into a picker launch. showFileChooser stores the page's
 * ValueCallback and reduces the request to one accept string and a multiple flag.
 * dealOpenFileChooser then either opens one picker through openChooser or shows a ChooserMenuView
 * of options whose click also ends in openChooser. Results come back through filePathCallback,
 * which hands the Uris, or null on a cancelled menu, to the stored callback and then clears it.
 * The host page calls onDestroy to dismiss any open menu.
 */
package com.quaralia.workarea.bzt.util.filechooser

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.FragmentActivity
import app.common.AppContext
import framework.core.widget.menu.chooser.ChooserMenuView

/**
 * 文件选择组件
 */
open class BztWebInputFileChooser(private val activity: FragmentActivity) {

    /**
     * Set by showFileChooser and cleared after the first delivery, so one WebView request is
     * answered at most once.
     */
    private var filePathCallbacks: ValueCallback<Array<Uri>>? = null

    /**
     * Kept only so onDestroy can dismiss the last menu shown.
     */
    private var menuView: ChooserMenuView? = null

    //注意这个不一定是H5传过来的值，也可以在android端定制自己的文件选择类型
    private fun getType(item: String): Int {
        // -1 marks an unknown keyword; dealOpenFileChooser then falls back to the menu.
        var type = -1
        when (item) {
            "image" -> type = 0
            "imagevideo" -> type = 1
            "video" -> type = 3
            "file" -> type = 4
            "camera" -> type = 2
        }
        return type
    }

    /**
     * 根据具体控件情况来执行不同文件选择操作
     * @param typeStr 是H5端传了accept=""，通过它来做的区分操作，android同学自行扩展增加不同文件类型选择，
     *             但是支持H5支持的常见类型对应的操作，例如image对应着图库等；
     *             H5支持的常见文件选择操作，用"_"连接每个操作，例如imagevideo_camera,意思是有两个选项，图库和拍照
     * @param isCapture 是否多选，showFileChooser中取自FileChooserParams的MODE_OPEN_MULTIPLE
     * */
    open fun dealOpenFileChooser(typeStr: String?, isCapture: Boolean) {
        // showFileChooser never passes null, so only a direct caller reaches this early return.
        if (typeStr == null) {
            return
        }
        //typeStr为空，不代表此控件不能使用，当做可选图库和拍照处理
        val types = (if (TextUtils.isEmpty(typeStr)) {
            "image_camera"
        } else if (typeStr == "*/*") {
            "image_camera_file"
        } else {
            // Keeps the part before "/", so "image/png" becomes "image". The result is then split
            // on "_", so "imagevideo_camera" becomes ["imagevideo", "camera"].
            typeStr.split("/")[0]
        }).split("_").toTypedArray()
        // A single known keyword opens its picker directly, for example "image" gives type 0. A
        // single unknown one, or several, shows the menu.
        if (types.size == 1) {
            val item = types[0]
            val type = getType(item)
            if (type != -1) {
                openChooser(type, isCapture)
            } else {
                showMenuItem(types, isCapture)
            }
        } else {
            showMenuItem(types, isCapture)
        }
    }

    open fun dealOpenFileChooser(acceptType: String) {
        dealOpenFileChooser(acceptType, false)
    }

    /**
     * 有的时候需要对文件进行处理，例如压缩，重命名，文件存储和获取等等，可以在此方法进行扩展，也可以在openChooser中重写
     * */
    open fun filePathCallback(uris: Array<Uri>?) {
        // Exceptions from the page callback are caught so that the field below is still cleared.
        try {
            filePathCallbacks?.onReceiveValue(uris)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Later calls find null and do nothing.
        filePathCallbacks = null
    }

    /**
     * 页面调用了onDestroy,此页面也需要调用，主要是为了释放，防止内存泄漏
     * */
    fun onDestroy() {
        if (menuView != null) {
            menuView?.dismiss()
            menuView = null
        }
    }

    /**
     * 打开具体的添加文件或操作，有需要进行二次封装的，请修改此方法，而不修改dealOpenFileChooser
     * */
    open fun openChooser(type: Int, isCapture: Boolean) {
        // type is passed as the pick mode and isCapture as photoSelector; the result is routed
        // through filePathCallback.
        BztFileChooserHelper.start(activity.supportFragmentManager, type, isCapture) { uris -> filePathCallback(uris) }
    }

    /**
     * 有的控件的属性accept=".jpg"，需要识别这种类型的文件选择，请在这里扩展或者修改
     * */
    open fun showFileChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        this.filePathCallbacks = callback
        var acceptType = arrayOfNulls<String>(0)
        // acceptTypes is read only on API 21+. Otherwise the empty array sends "" on, which
        // becomes "image_camera". Only the first accept type is used.
        if (Build.VERSION.SDK_INT >= 21 && params != null) {
            acceptType = params.acceptTypes
        }
        dealOpenFileChooser(
                if (acceptType.isNotEmpty()) acceptType[0] else "",
                params != null && params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
    }

    /**
     * 为了选择不同的添加文件的方式，可以在此方法扩展
     * */
    open fun showMenuItem(acceptTypes: Array<String>, multiple: Boolean) {
        // split always returns at least one element, so dealOpenFileChooser never passes an empty
        // array; this default serves other callers.
        val types = if (acceptTypes.isEmpty()) arrayOf("camera", "image") else acceptTypes
        // Labels stay parallel to types by index, so a clicked index maps back through
        // types[item]. Unknown keywords get an empty label.
        val items = types.map {
            when (it) {
                "image" -> AppContext.application.getString(com.quaralia.baidumap.R.string.album)
                "imagevideo" -> AppContext.application.getString(com.quaralia.baidumap.R.string.album)
                "video" -> AppContext.application.getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.record_video)
                "file" -> AppContext.application.getString(com.quaralia.baidumap.R.string.file_name)
                "camera" -> AppContext.application.getString(com.quaralia.baidumap.R.string.take_photo)
                else -> ""
            }
        }.toTypedArray()
        val dialog = ChooserMenuView(activity)
        menuView = dialog
        dialog.setOnItemClickListener { item, _ ->
            val type = getType(types[item])
            openChooser(type, multiple)
        }
        // Only a cancelled dismiss answers the page with null; after a pick the callback is left
        // for the picker's result.
        dialog.setOnDismissListener { canceled ->
            if (canceled) {
                filePathCallback(null)
            }
        }
        dialog.setItems(items)
        dialog.show()
    }
}
