/*
 * Runs one permission request at a time for PermissionRequester as a fragment with no view, and
 * reports the outcome through PermissionRequester.pendingCallback. Runtime permissions go through
 * requestPermissions with request code 1. A request made only of the all-files-access settings
 * action instead opens that settings screen with code 2 and checks
 * Environment.isExternalStorageManager when it returns. While a runtime request waits, a
 * description overlay sits on the activity's decor view, and it is removed when a result is
 * reported.
 */
package app.common.permission

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.common.databinding.PermissionDescriptionBinding
import app.common.device.PermissionHelper
import lib.frame.core.service.util.AppUtil
import com.quaralia.core.R

open class PermissionHolderFragment : Fragment() {
    var permissions: Array<String>? = null
        private set
    var description: String? = null
    /**
     * Set true only in onCreate, which is the point from which requests are actually issued.
     */
    private var requested = false
    private val requestCode = 2
    lateinit var binding: PermissionDescriptionBinding

    private fun onPermissionResult(isGrant: Boolean) {
        removeDescriptionView()
        val callback = PermissionRequester.pendingCallback
        // The callback is cleared before it is invoked because invoking it can start the next
        // queued request, which sets a new pendingCallback that must not be wiped afterwards.
        PermissionRequester.pendingCallback = null
        callback?.invoke(isGrant)
    }

    private fun removeDescriptionView() {
        (activity?.window?.decorView as FrameLayout?)?.removeView(binding.root)
    }

    fun showDescription(description: String) {
        (activity?.window?.decorView as FrameLayout?)?.addView(
            binding.root, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        binding.apply {
            // Inserts the description into the frame string resource as its format argument.
            descriptionText.text = getString(R.string.frm_permission_description, description)
        }
    }

    fun requestPermissionsIfNeeded(permissions: Array<String>?, description: String?) {
        this.permissions = permissions
        this.description = description
        // Before onCreate, requested is false, so this only records permissions and description and onCreate
        // issues the request.
        if (permissions == null || !requested) {
            return
        }
        // A single entry equal to the settings action string marks an all-files-access request;
        // below Android 11 it is reported as denied.
        if (permissions.size == 1 && permissions[0] == "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestAllFilesAccess()
            } else {
                onPermissionResult(false)
            }
            return
        }
        // When every permission is already granted, true is reported at once, with no overlay and
        // no system dialog.
        val hasAllPermission: Boolean = PermissionHelper.hasAllPermissions(context, this.permissions)
        if (hasAllPermission) {
            onPermissionResult(true)
        } else {
            if (description != null) {
                showDescription(description)
                this@PermissionHolderFragment.description = description
            }
            requestPermissions(permissions, 1)
        }
    }

    fun requestAllFilesAccess() {
        if (!Environment.isExternalStorageManager()) {
            val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
            val uri: Uri? = Uri.parse("package:" + AppUtil.getPackageName(context))
            intent.setData(uri)
            startActivityForResult(intent, requestCode)
        } else {
            onPermissionResult(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // The result code is ignored; the grant is read from the current storage-manager
            // state.
            onPermissionResult(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager() else false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is retained, so it survives configuration changes while a request is in
        // flight.
        setRetainInstance(true)
        // The binding must be inflated before the request below, because showDescription and the
        // result path use binding.root.
        binding = PermissionDescriptionBinding.inflate(layoutInflater)
        if (!requested) {
            requested = true
            requestPermissionsIfNeeded(permissions, description)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // All requested permissions are re-checked instead of reading grantResults, so any
                // single denial reports false.
                val hasAllPermission = PermissionHelper.hasAllPermissions(context, this.permissions)
                if (!hasAllPermission) {
                    onPermissionResult(false)
                } else {
                    onPermissionResult(true)
                }
            }

            else -> {}
        }
    }
}
