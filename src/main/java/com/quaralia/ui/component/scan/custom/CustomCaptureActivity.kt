/*
 * Runs a full-screen barcode scanner on the HMS scan kit RemoteView and hands the first decoded
 * value to the shared CaptureHelper.globalCallback. onCreate reads the scan format from the "type"
 * extra and builds a RemoteView bounded by the whole display. It then asks for camera permission,
 * and only a grant creates and attaches the view. Live camera results and images picked from the
 * gallery both lead to the same callback, which is cleared once a value is delivered. The
 * lifecycle overrides forward to RemoteView, and onDestroy resets CaptureHelper's shared state.
 */
package com.quaralia.ui.component.scan.custom

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.quaralia.pagerouter.annotation.Route
import com.quaralia.ui.R
import com.quaralia.ui.component.scan.CaptureHelper
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase

import java.lang.ref.WeakReference

import app.common.permission.PermissionRequester
import app.common.device.PermissionHelper
import app.base.ui.databinding.ActivityCustomCaptureBinding
import app.popup.DialogUtils

@Route(path = "/frame/customsinglescan")
class CustomCaptureActivity : FragmentActivity() {
    /**
     * Lazy, so the layout is inflated on first access, which is the setContentView call in
     * onCreate.
     */
    private val binding by lazy { ActivityCustomCaptureBinding.inflate(layoutInflater) }
    /**
     * Format mask given to both the live RemoteView and the gallery decoder, so both accept the
     * same code types.
     */
    private var scanType = 0x1fff
    /**
     * Null until onCreate builds it, so each lifecycle forward uses a safe call and does nothing
     * before then.
     */
    var remoteView: RemoteView? = null

    /**
     * Life cycle callback method invoked when the activity is created.
     *
     * @param savedInstanceState previous status
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        // Example: "type" = "1" gives 1, a missing bundle or extra keeps 0x1fff, and "abc" throws
        // NumberFormatException and falls back to DATAMATRIX_SCAN_TYPE.
        scanType = try {
            bundle?.getString("type")?.toInt() ?: 0x1fff
        } catch (_: Exception) {
            HmsScanBase.DATAMATRIX_SCAN_TYPE
        }
        // Set full screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.statusBarColor = Color.TRANSPARENT
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        setContentView(binding.root)
        // Bind the camera and start scanning.
        val context = this
        // On a 1080x2340 display the box is Rect(0, 0, 1080, 2340), so a code anywhere in the
        // preview can be recognized.
        remoteView = RemoteView.Builder().setContext(WeakReference(context).get() as Activity)
            .setBoundingBox(
                Rect(
                    0, 0, resources.displayMetrics.widthPixels,
                    resources.displayMetrics.heightPixels
                )
            ).setFormat(scanType).build()
        // Any camera result clears the callback and finishes the activity, even an empty one, so
        // the camera path ends after one result.
        remoteView?.setOnResultCallback {
            if (!it.isNullOrEmpty() && !it[0]?.originalValue.isNullOrEmpty()) {
                CaptureHelper.globalCallback?.invoke(it[0]?.originalValue.orEmpty())
            }
            CaptureHelper.globalCallback = null
            finish()
        }
        // RemoteView.onCreate and addView run only after a grant, so the camera preview never
        // appears without permission.
        PermissionRequester.requestCamera(supportFragmentManager) { b ->
            if (b) {
                remoteView?.onCreate(savedInstanceState)
                binding.scanContainer.addView(remoteView, FrameLayout.LayoutParams(-1, -1))
            } else {
                // On denial, either button finishes the activity; the positive one opens app
                // settings first.
                DialogUtils.showConfirmDialog(
                    this, getString(R.string.permission_camera),
                    { _: DialogInterface?, _: Int ->
                        PermissionHelper.openAppSettings(this)
                        finish()
                    },
                    { _: DialogInterface?, _: Int ->
                        finish()
                    })
            }
        }
        // Set the Flashlight button.
        binding.lightButton.setOnClickListener {
            // The icon follows the light state before the toggle: if the light is on, it is
            // switched off and the normal icon is shown.
            if (remoteView?.lightStatus == true) {
                remoteView?.switchLight()
                binding.lightButton.setImageResource(R.drawable.img_scan_btn_light_normal)
            } else {
                remoteView?.switchLight()
                binding.lightButton.setImageResource(R.drawable.img_scan_btn_light_clicked)
            }
        }
        // Set the Scan from Gallery button.
        binding.galleryButton.setOnClickListener {
            // The picked image comes back through onActivityResult, tagged with
            // REQUEST_CODE_PHOTO.
            val intent = Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, REQUEST_CODE_PHOTO)
        }
        // Set the back button.
        binding.backButton.setOnClickListener { finish() }
        // Animate the scan line.
        val animation = TranslateAnimation(
            TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
            TranslateAnimation.RELATIVE_TO_PARENT, 0.9f
        )
        animation.duration = 1500
        // -1 repeats forever: every 1500 ms the line moves from the top to 90% of the parent's
        // height, then restarts at the top.
        animation.repeatCount = -1
        animation.repeatMode = Animation.RESTART
        animation.interpolator = LinearInterpolator()
        binding.scanLine.animation = animation
    }

    /**
     * Called when the image selection is complete.
     *
     * @param requestCode request code action
     * @param resultCode result code
     * @param data result data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or null data is ignored, and the live scanner keeps running.
        if (resultCode == RESULT_OK && data != null) {
            // Obtain the image URI.
            val uri = data.data
            if (requestCode == REQUEST_CODE_PHOTO) {
                val bitmap: Bitmap? = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                // Photo mode with the same scanType decodes the still image using the same formats
                // as the camera.
                val hmsScanAnalyzerOptions = HmsScanAnalyzerOptions.Creator()
                    .setHmsScanTypes(scanType)
                    .setPhotoMode(true)
                    .create()
                val result = ScanUtil.decodeWithBitmap(this, bitmap, hmsScanAnalyzerOptions)
                // On success it delivers the value, clears the callback and returns early, so the
                // empty-string call below is skipped.
                if (!result.isNullOrEmpty() && !result[0].originalValue.isNullOrEmpty()) {
                    CaptureHelper.globalCallback?.invoke(result[0].originalValue)
                    CaptureHelper.globalCallback = null
                    finish()
                    return
                }
                // When no code is found, the callback gets "" but stays set and the activity stays
                // open, so the user can scan again.
                CaptureHelper.globalCallback?.invoke("")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
        // Reset on every destroy, however the activity ended, so no stale callback or scanning
        // flag outlives the screen.
        CaptureHelper.globalCallback = null
        CaptureHelper.scanning = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // RemoteView gets the permission result before the framework's default handling.
        remoteView?.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Marks the gallery pick so onActivityResult can tell it apart from other results.
         */
        private const val REQUEST_CODE_PHOTO = 4371
    }
}
