/*
 * Runs a full-screen camera scanner on the HMS scan kit and hands one decoded value to
 * CaptureHelper.globalCallback before finishing. The camera opens only after two events, which can
 * arrive in either order: the permission grant creates cameraOperation, and surface creation sets
 * isShow. Each of these paths calls initCamera, which returns early while cameraOperation is null.
 * Live results reach scanResult, which delivers a single code at once or draws several on
 * scanResultView for a tap, while gallery pictures are decoded in onActivityResult. onPause
 * releases the camera and handler, and onResume reopens the camera directly or waits for the
 * surface again.
 */
package com.quaralia.ui.component.scan.custom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.quaralia.pagerouter.annotation.Route
import com.quaralia.ui.R
import com.quaralia.ui.component.scan.CameraOperation
import com.quaralia.ui.component.scan.CaptureHelper
import com.quaralia.ui.component.scan.CommonHandler
import com.quaralia.ui.component.scan.HmsScanGraphic
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanBase
import com.huawei.hms.ml.scan.HmsScanFrame
import com.huawei.hms.ml.scan.HmsScanFrameOptions

import app.common.device.PermissionHelper
import app.common.permission.PermissionRequester
import app.common.device.DeviceInfo
import app.common.ui.databinding.CustomMultiCaptureBinding
import app.popup.DialogUtils

@Route(path = "/frame/custommultiscan")
class CustomMutilCaptureActivity : FragmentActivity() {

    val PERMISSION_CAMERA = arrayOf(Manifest.permission.CAMERA)

    private var surfaceHolder: SurfaceHolder? = null
    private var cameraOperation: CameraOperation? = null
    /**
     * True while the preview surface exists; SurfaceCallBack sets it, and onResume, onPause and
     * the permission callback read it to decide whether the camera can open now.
     */
    var isShow = false
    private var surfaceCallBack: SurfaceCallBack? = null
    /**
     * Created on the first initCamera and dropped in onPause, so null tells initCamera to build a
     * new one instead of restarting the existing one.
     */
    private var handler: CommonHandler? = null
    val binding by lazy { CustomMultiCaptureBinding.inflate(layoutInflater) }
    /**
     * Scan types used by the gallery decoder; onCreate replaces this from the "type" extra.
     */
    private var scanType: Int = 8191

    /**
     * Sizes the surface to the preview's aspect ratio so it fills the screen, then centres it with
     * a negative margin that crops the overflow. Example: a 1080x2400 screen with the 1080x1920
     * fallback gives 1.0 against 1.25, so the else branch sets the width to 1350 and the left
     * margin to -135.
     */
    private fun adjustSurface(surfaceView: SurfaceView) {
        val layoutParams = surfaceView.layoutParams as FrameLayout.LayoutParams
        if (getSystemService(Context.WINDOW_SERVICE) != null) {
            val screenSize = Point()
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(
                screenSize
            )
            val width = screenSize.x.toFloat()
            val height = screenSize.y.toFloat()
            if (width / previewWidth > height / previewHeight) {
                val tempH = (width / previewWidth * previewHeight).toInt()
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = tempH
                // Half the overflow, negated, so equal parts are cut from both edges; when the
                // ratios match the margin is 0 and the existing margin is left as it is.
                val margin = (-(tempH - height) / 2).toInt()
                if (margin < 0) {
                    layoutParams.topMargin = margin
                }
            } else {
                val tempW = (height / previewHeight * previewWidth).toInt()
                layoutParams.width = tempW
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                val margin = (-(tempW - width) / 2).toInt()
                if (margin < 0) {
                    layoutParams.leftMargin = margin
                }
            }
        }
    }

    private fun initCamera() {
        // Until the permission callback has created cameraOperation this returns; both the surface
        // callback and the permission callback call here, so whichever comes second opens the
        // camera.
        val operation = cameraOperation ?: return
        return try {
            cameraOperation?.open(surfaceHolder)
            // A null handler means first open or return from onPause; otherwise the camera is
            // already set up, so only the preview and the handler's zoom are restarted.
            if (handler == null) {
                handler = CommonHandler(this, operation)
            } else {
                cameraOperation?.startPreview()
                handler?.restart(CommonHandler.DEFAULT_ZOOM)
            }
            // reset view
            binding.scanResultView.clear()
            // Hiding the overlay also ends the multi-result choice, which is how onBackPressed
            // returns to live scanning.
            binding.scanResultView.visibility = View.GONE

        } catch (e: Exception) {
            // Camera.open throws a RuntimeException when another app holds the camera, and the
            // preview surface an IOException.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show()
        }
    }

    fun addView(scan: HmsScan) {
        val hmsScanGraphic = HmsScanGraphic(binding.scanResultView, scan)
        binding.scanResultView.add(hmsScanGraphic)
    }

    /**
     * previewHeight reports the camera's width and previewWidth its height; the 1920 and 1080
     * fallbacks apply while cameraOperation is null, as during onCreate's adjustSurface if
     * permission has not yet been granted.
     */
    val previewHeight: Int
        get() = if (null != cameraOperation) {
            cameraOperation!!.width
        } else {
            1920
        }

    val previewWidth: Int
        get() = if (null != cameraOperation) {
            cameraOperation!!.height
        } else {
            1080
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4371 is the request code that the gallery button uses when it starts the picker.
        if (resultCode == RESULT_OK && data != null && requestCode == 4371) {
            val uri = data.data
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            val hmsScanFrame = HmsScanFrame(bitmap)
            val options = HmsScanFrameOptions.Creator()
            // Multi mode may return several codes from one picture, but only the first is used
            // below.
            val resultInfo =
                ScanUtil.decode(
                    this,
                    hmsScanFrame,
                    options.setHmsScanTypes(scanType).setMultiMode(true).setPhotoMode(true)
                        .create()
                )
            val hmsScanResults = resultInfo.hmsScans
            // Only a non-empty first value counts; the callback is then cleared so it fires once,
            // and the screen closes.
            if (hmsScanResults != null && hmsScanResults.isNotEmpty() && hmsScanResults[0] != null && !hmsScanResults[0].originalValue.isNullOrEmpty()) {
                CaptureHelper.globalCallback?.invoke(hmsScanResults[0].originalValue)
                CaptureHelper.globalCallback = null
                finish()
            } else {
                // With no usable result the callback receives an empty string but stays set, and
                // the screen stays open for another try.
                CaptureHelper.globalCallback?.invoke("")
            }
        }
    }

    override fun onBackPressed() {
        // While several results are on screen, back returns to live scanning instead of leaving.
        if (binding.scanResultView.visibility == View.VISIBLE) {
            initCamera()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.statusBarColor = 0 //把状态栏设置成透明
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        val bundle = intent.extras
        // A missing extra keeps 8191; a value that fails toInt falls back to DATAMATRIX_SCAN_TYPE.
        scanType = try {
            bundle?.getString("type")?.toInt() ?: 8191
        } catch (e: Exception) {
            HmsScanBase.DATAMATRIX_SCAN_TYPE
        }
        setContentView(binding.root)
        isShow = false
        surfaceCallBack = SurfaceCallBack()
        // Runs before any camera exists, so it uses the fallback preview sizes unless
        // cameraOperation has already been created.
        adjustSurface(binding.surfaceView)
        surfaceHolder = binding.surfaceView.holder

        // If permission is denied, the dialog offers settings, and both of its buttons finish the
        // activity.
        PermissionRequester.requestWithoutDescription(
            supportFragmentManager, PERMISSION_CAMERA
        ) { granted ->
            if (granted) {
                this.cameraOperation = CameraOperation(this)
                // If the surface already exists, its callback has already fired while
                // cameraOperation was null, so the camera opens here; otherwise surfaceCreated
                // opens it later.
                if (isShow) {
                    initCamera()
                }
            } else {
                val msg = getString(R.string.permission_camera)
                DialogUtils.showPermissionDialog(this, msg, { _, _ ->
                    PermissionHelper.openAppSettings(this)
                    finish()
                }, { _, _ ->
                    finish()
                })
            }
        }

        binding.lightButton.setOnClickListener { view: View? ->
            val flag = cameraOperation?.getLightStatus() ?: false
            if (flag) {
                cameraOperation?.switchLight()
                binding.lightButton.setImageResource(R.drawable.img_scan_btn_light_normal)
            } else {
                cameraOperation?.switchLight()
                binding.lightButton.setImageResource(R.drawable.img_scan_btn_light_clicked)
            }
        }
        binding.galleryButton.setOnClickListener { view: View? ->
            PermissionRequester.requestWithoutDescription(
                supportFragmentManager, PermissionHelper.imagePermissions
            ) { granted ->
                if (granted) {
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    startActivityForResult(intent, 4371)
                } else {
                    // The image-permission text is used only when the app targets API 33 or higher
                    // and the device also runs API 33 or higher; otherwise the storage text is
                    // shown. Unlike a camera denial, this one only dismisses the dialog and
                    // scanning continues.
                    val msg = if (DeviceInfo.targetSdkVersion() >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getString(R.string.permission_image)
                    } else {
                        getString(R.string.permission_storage)
                    }
                    DialogUtils.showPermissionDialog(this, msg, { dialog, _ ->
                        PermissionHelper.openAppSettings(this)
                        dialog?.dismiss()
                    }, { dialog, _ ->
                        dialog?.dismiss()
                    })
                }
            }


        } // gallery
        binding.backButton.setOnClickListener { view: View? -> finish() }

        // The scan line slides from the parent's top to 90% of its height over 1.5 s, restarting
        // forever since a repeatCount of -1 is Animation.INFINITE.
        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f
        )
        translateAnimation.duration = 1500
        translateAnimation.repeatCount = -1
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.interpolator = LinearInterpolator()
        binding.scanLine.animation = translateAnimation
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any callback that never received a value and resets the scanning flag when the
        // screen goes away.
        CaptureHelper.globalCallback = null
        CaptureHelper.scanning = false
    }

    override fun onPause() {
        // Nulling the handler makes the next initCamera create a new CommonHandler instead of
        // calling restart.
        if (null != handler) {
            handler!!.quit()
            handler = null
        }
        cameraOperation?.stopPreview()
        cameraOperation?.close()
        // The callback is removed only while no surface exists; once the surface is shown it stays
        // registered, and onResume reopens the camera directly.
        if (!isShow) {
            surfaceHolder?.removeCallback(surfaceCallBack)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (isShow) {
            initCamera()
        } else {
            surfaceHolder?.addCallback(surfaceCallBack)
        }
    }

    inner class SurfaceCallBack : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // The guard keeps a repeated surfaceCreated from opening the camera a second time.
            if (!isShow) {
                isShow = true
                initCamera()
            }
        }

        override fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int, width: Int, height: Int
        ) {
            // do nothing
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Clearing isShow makes the next onResume register this callback and wait for a new
            // surface rather than opening the camera.
            isShow = false
        }
    }

    /**
     * Handles one batch of decoded codes: an empty batch only clears the overlay, a single code is
     * delivered at once, and several are drawn so the user can pick one.
     */
    fun scanResult(hmsScans: Array<HmsScan>) {
        binding.scanResultView.clear()
        if (hmsScans.isEmpty()) {
            return
        }
        // multi-code
        binding.scanResultView.setCameraInfo(previewWidth, previewHeight)
        binding.scanResultView.invalidate()
        // Hiding the scan frame and clearing the animation stops the scan-line display once codes
        // are found.
        binding.scanArea.visibility = View.GONE
        binding.scanLine.animation = null

        if (hmsScans.size == 1) {
            CaptureHelper.globalCallback?.invoke(hmsScans[0].originalValue)
            CaptureHelper.globalCallback = null
            finish()
        } else {
            binding.scanResultView.visibility = View.VISIBLE
            // Each tap delivers the tapped code once, clears the callback and closes the screen,
            // the same way as the single-result path.
            binding.scanResultView.setOnClickQrCordeListener {
                CaptureHelper.globalCallback?.invoke(it.originalValue)
                CaptureHelper.globalCallback = null
                finish()
            }
            for (hmsScan in hmsScans) {
                addView(hmsScan)
            }
        }
    }
}
