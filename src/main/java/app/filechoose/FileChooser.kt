/*
 * Turns a WebView file-chooser request into either a direct picker launch or a menu of source
 * choices, and sends the picked URIs back to the page. handleFileChooser stores the page's
 * callback first; openChooser then reduces the first accept type to one or more source keys. A
 * single known key goes straight to FileChooseHolder, and anything else builds an ActionMenu in
 * showPicker. Results, or null on a user dismiss, come back through deliverResult, which answers
 * the stored callback once and clears it.
 */
package app.filechoose

import android.net.Uri
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.FragmentActivity
import app.common.AppContext
import ui.menu.ActionMenu
import com.quaralia.app.R

open class FileChooser(private val activity: FragmentActivity) {

    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private var pickerDialog: ActionMenu? = null

    open fun openChooser(acceptType: String?, camera: Boolean) {
        // A null accept type returns here without opening any picker or menu.
        val type = acceptType ?: return
        val realType = if (TextUtils.isEmpty(type)) {
            "image_camera"
        } else if ("*/*" == type) {
            "image_camera_file"
        } else {
            val typeArray = type.split("/").toTypedArray()
            typeArray[0]
        }
        // Underscore-joined keys become menu entries, so "image_camera_file" gives three choices.
        val types = realType.split("_").toTypedArray()
        if (types.size == 1) {
            when (val mode = toMode(types[0])) {
                -1 -> showPicker(types, camera)
                else -> {
                    openPicker(mode, camera)
                }
            }
        } else {
            showPicker(types, camera)
        }
    }

    open fun deliverResult(results: Array<Uri>?) {
        try {
            fileCallback?.onReceiveValue(results)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing the callback means a later call reaches no callback, so the page is answered at
        // most once per request.
        fileCallback = null
    }

    // 返回选择模式，未知类型返回 -1
    private fun toMode(type: String): Int {
        return when (type) {
            "image" -> 0
            "imagevideo" -> 1
            "video" -> 3
            "camera" -> 2
            "file" -> 4
            else -> -1
        }
    }

    open fun openPicker(mode: Int, camera: Boolean) {
        FileChooseHolder.startChooser(
            activity.supportFragmentManager, mode, camera, ::deliverResult,
        )
    }

    open fun handleFileChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        this.fileCallback = callback
        val acceptType = params?.acceptTypes ?: emptyArray()
        val type = if (acceptType.isEmpty()) "" else acceptType[0]
        // The camera flag is true only for multi-select requests and is passed through as
        // cameraFirst.
        val useCamera = params != null && params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
        openChooser(type, useCamera)
    }

    open fun showPicker(typeArray: Array<String>, cameraFirst: Boolean) {
        val types = if (typeArray.isEmpty()) arrayOf("camera", "image") else typeArray
        // Labels line up with types by index, so a clicked position maps back through
        // toMode(types[position]).
        val dataArray = Array(types.size) { "" }
        for (i in types.indices) {
            val type = types[i]
            dataArray[i] = when (type) {
                "image" -> AppContext.application.getString(R.string.album)
                "imagevideo" -> AppContext.application.getString(R.string.album)
                "video" -> AppContext.application.getString(R.string.record_video)
                "camera" -> AppContext.application.getString(R.string.take_photo)
                "file" -> AppContext.application.getString(R.string.file_name)
                else -> {
                    ""
                }
            }
        }
        pickerDialog = ActionMenu(activity)
        pickerDialog?.setOnItemClickListener { position, _ ->
            openPicker(toMode(types[position]), cameraFirst)
        }
        // Only a user-caused dismiss answers the page with null; choosing an item continues
        // through openPicker instead.
        pickerDialog?.setOnDismissListener { causedByUser ->
            if (causedByUser) {
                deliverResult(null)
            }
        }
        pickerDialog?.setItems(dataArray)
        pickerDialog?.show()
    }
}
