/*
 * Routed activity that asks for camera plus image or storage permission, then opens the HMS scan
 * kit and hands the decoded text to CaptureHelper.globalCallback. onCreate reads the scan type and
 * queues the permission request. Only a grant calls startScan, whose result comes back through
 * onActivityResult under CAPTURE_HOLDER_REQUEST_CODE. Both onActivityResult and onDestroy clear
 * the shared callback, and onDestroy also resets CaptureHelper.scanning.
 */
package com.quaralia.ui.component.scan.middleware

import timber.log.Timber
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.ui.R
import com.quaralia.ui.component.scan.CaptureHelper
import app.common.AppContext
import app.common.device.DeviceInfo
import app.common.permission.PermissionRequester
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import io.reactivex.disposables.CompositeDisposable
import log.core.LogConstants
import log.core.LogFormatter

/**
 * 二维码、条形码扫描
 */
@Route(path = "/frame/scan")
class CaptureHolderActivity : FragmentActivity() {

    companion object {
        /**
         * Pairs the launch in startScan with the matching result in onActivityResult.
         */
        private const val CAPTURE_HOLDER_REQUEST_CODE = 0x88
    }

    /**
     * Stays DATAMATRIX_SCAN_TYPE unless onCreate parses a valid "type" extra.
     */
    private var scanType: Int = HmsScanBase.DATAMATRIX_SCAN_TYPE//扫描类型，可通过 intent 的 type 参数指定

    private fun startScan() {
        // The scanner accepts QR codes plus the single type held in scanType.
        val options = HmsScanAnalyzerOptions.Creator()
            .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE, scanType)
            .create()
        ScanUtil.startScan(this, CAPTURE_HOLDER_REQUEST_CODE, options)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (CAPTURE_HOLDER_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            // A missing extra casts to null, so obj is null and nothing is delivered.
            val obj = data?.extras?.get(ScanUtil.RESULT) as HmsScan?
            if(!obj?.originalValue.isNullOrEmpty()){
                CaptureHelper.globalCallback?.invoke(obj?.originalValue!!)
            }
        }
        // Runs for every result, including cancelled or unrelated ones, so the callback can never
        // be invoked by a later result.
        CaptureHelper.globalCallback = null
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            // The extra is a string, so "1" gives 1, a missing value gives the default, and text
            // like "qr" throws NumberFormatException and also falls back.
            scanType = try {
                it.getString("type")?.toInt() ?: HmsScanBase.DATAMATRIX_SCAN_TYPE
            } catch (exception: Exception) {
                HmsScanBase.DATAMATRIX_SCAN_TYPE
            }
        }

        var permissionArray: Array<String> = arrayOf()

        // READ_MEDIA_IMAGES is chosen only when both the app target and the device are at API 33
        // or above; otherwise WRITE_EXTERNAL_STORAGE is used.
        if (DeviceInfo.targetSdkVersion() >= 33 && Build.VERSION.SDK_INT >= 33) {
            permissionArray = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            permissionArray = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // The rationale joins the camera text and the image or storage text with a full-width
        // comma, using the same condition as the permission array.
        PermissionRequester.enqueueRequest(supportFragmentManager, permissionArray, getString(R.string.permission_camera_description)
                + "，" +if (DeviceInfo.targetSdkVersion() >= 33 && Build.VERSION.SDK_INT >= 33){AppContext.application.getString(R.string.permission_image_description)}
        else{AppContext.application.getString(R.string.permission_storage_description)}) {
            // On denial the activity finishes without calling the callback; onDestroy then clears
            // it.
            if (it) {
                startScan()
            } else {
                Timber.tag(LogConstants.defaultTag).i(LogFormatter.format("permission not granted"))
                finish()
            }
        }
    }

    private val compositeDisposable = CompositeDisposable()
    override fun onDestroy() {
        compositeDisposable.dispose()
        CaptureHelper.globalCallback = null
        // Resetting the flag lets CaptureHelper start another scan after this activity ends.
        CaptureHelper.scanning = false
        super.onDestroy()
    }

}
