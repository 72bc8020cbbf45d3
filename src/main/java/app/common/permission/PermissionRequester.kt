/*
 * Runs permission requests one after another through a FIFO queue, with at most one in flight in
 * the holder fragment. enqueueRequest appends a request and, when idle, starts processQueue, which
 * hands the head to the holder. Its wrapped callback removes that head, calls the caller's
 * callback and then processes the next entry; requesting is cleared once the queue is empty. The
 * request helpers choose a permission set and a description string, some gated on both
 * AppUtil.getSdkVersion() and the device SDK.
 */
package app.common.permission

import android.os.Build
import androidx.fragment.app.FragmentManager
import app.common.AppContext
import app.common.device.PermissionHelper
import lib.frame.core.service.util.AppUtil
import com.quaralia.core.R

object PermissionRequester {
    /**
     * True from the first enqueue until the queue drains; while it is true, new requests are only
     * appended.
     */
    private var requesting = false

    /**
     * Read and cleared by the holder fragment when it reports a result.
     */
    internal var pendingCallback: ((Boolean) -> Unit)? = null
    private val requestQueue = mutableListOf<Triple<Array<String>, String?, (Boolean) -> Unit>>()

    private fun findHolder(fragmentManager: FragmentManager): PermissionHolderFragment? {
        return fragmentManager.findFragmentByTag("WplPermissionHolderFragment") as PermissionHolderFragment?
    }

    private fun getOrAddHolder(fragmentManager: FragmentManager): PermissionHolderFragment {
        // commit is asynchronous, so a newly added holder has not run onCreate yet. The request
        // call below then only records its arguments, and onCreate issues the request. An existing
        // holder issues it at once.
        return findHolder(fragmentManager) ?: PermissionHolderFragment().apply {
            fragmentManager.beginTransaction().add(this, "WplPermissionHolderFragment")
                .commit()
        }
    }


    private fun requestWithCallback(
        fragmentManager: FragmentManager,
        permissions: Array<String>,
        description: String?,
        callback: (Boolean) -> Unit
    ) {
        // Set before the holder call because an already-granted request invokes the callback
        // synchronously.
        pendingCallback = callback
        getOrAddHolder(fragmentManager).requestPermissionsIfNeeded(permissions, description)
    }

    private fun processQueue(fragmentManager: FragmentManager) {
        if (requestQueue.isNotEmpty()) {
            val request = requestQueue[0]
            val (permissions, description, callback) = request
            requestWithCallback(fragmentManager, permissions, description) {
                // The head is removed only after its result arrives, so requests enqueued
                // meanwhile wait behind it.
                requestQueue.remove(request)
                callback(it)
                // Synchronous results, such as already-granted permissions, make this recurse
                // within the same call stack.
                processQueue(fragmentManager)
            }
        } else {
            requesting = false
        }
    }

    fun enqueueRequest(
        fragmentManager: FragmentManager,
        permissions: Array<String>,
        description: String?,
        callback: (Boolean) -> Unit
    ) {
        requestQueue.add(Triple(permissions, description, callback))
        // Only an idle requester starts processing; otherwise the running chain picks up the new
        // entry.
        if (!requesting) {
            requesting = true
            processQueue(fragmentManager)
        }
    }


    fun requestWithoutDescription(
        fragmentManager: FragmentManager,
        permissions: Array<String>,
        callback: (Boolean) -> Unit
    ) {
        enqueueRequest(fragmentManager, permissions, null, callback)
    }

    fun requestStorage(
        fragmentManager: FragmentManager,
        description: String?,
        callback: (Boolean) -> Unit
    ) {
        // Both AppUtil.getSdkVersion() and the device SDK must be at least R. In that case
        // all-files access is requested with no description and the caller's description is
        // unused.
        if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.R
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        ) {
            //高版本
            requestWithoutDescription(
                fragmentManager,
                arrayOf("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION"),
                callback
            )
        } else {
            enqueueRequest(
                fragmentManager, PermissionHelper.storagePermissions, description, callback
            )
        }
    }

    fun requestCamera(fragmentManager: FragmentManager, callback: (Boolean) -> Unit) {
        enqueueRequest(
            fragmentManager, PermissionHelper.cameraPermissions,
            AppContext.application.getString(R.string.permission_camera_description), callback
        )
    }

    fun requestMediaImages(fragmentManager: FragmentManager, callback: (Boolean) -> Unit) {
        enqueueRequest(
            fragmentManager, PermissionHelper.imagePermissions,
            if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) AppContext.application.getString(R.string.permission_image_description) else AppContext.application.getString(
                R.string.permission_storage_description
            ), callback
        )
    }

    fun requestLocation(fragmentManager: FragmentManager, callback: (Boolean) -> Unit) {
        enqueueRequest(
            fragmentManager, PermissionHelper.locationPermissions,
            AppContext.application.getString(R.string.permission_location_description), callback
        )
    }

    fun requestMicrophone(fragmentManager: FragmentManager, callback: (Boolean) -> Unit) {
        enqueueRequest(
            fragmentManager, PermissionHelper.microphonePermissions,
            AppContext.application.getString(R.string.permission_microphone_description), callback
        )
    }

    fun requestVideo(fragmentManager: FragmentManager, callback: (Boolean) -> Unit) {
        enqueueRequest(
            fragmentManager, PermissionHelper.videoPermissions,
            if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) AppContext.application.getString(R.string.permission_video_description) else AppContext.application.getString(
                R.string.permission_storage_description
            ), callback
        )
    }
}
