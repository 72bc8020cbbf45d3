package com.quaralia.ui.component.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Scans a code for the page that opened it: runs [CaptureHelper.startScan] and returns the
 * scanned text under [SCAN_RESULT] with RESULT_OK (to request [REQUEST_CODE]); a capture screen
 * that closes without a code brings this one back, which closes with RESULT_CANCELED.
 */
class ScanCaptureActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            CaptureHelper.startScan { result ->
                setResult(Activity.RESULT_OK, Intent().putExtra(SCAN_RESULT, result))
                finish()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        const val REQUEST_CODE = 0x5CA
        const val SCAN_RESULT = "scan_result"

        @JvmStatic
        fun go(activity: Activity) {
            activity.startActivityForResult(Intent(activity, ScanCaptureActivity::class.java), REQUEST_CODE)
        }

        @JvmStatic
        fun go(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), ScanCaptureActivity::class.java), REQUEST_CODE)
        }
    }
}
