package com.quaralia.ui.component.filechoose

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.filechoose.FileChooseHolder
import com.google.gson.Gson
import java.io.File

/**
 * Lets the user pick a file with the system picker and answers RESULT_OK with the path of its
 * local copy under "path" (a JSON array of paths when the caller allows several). A cancelled or
 * unreadable pick answers RESULT_CANCELED.
 */
class FileChoose2Activity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        FileChooseHolder.startChooser(supportFragmentManager, MODE_FILE, false) { finishWith(it) }
    }

    private fun finishWith(uris: Array<Uri>?) {
        val paths = uris?.mapNotNull { copyToCache(it) }.orEmpty()
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val multi = intent.getIntExtra(EXTRA_MULTI, 0) == 1
            setResult(RESULT_OK, Intent().putExtra("path", if (multi) Gson().toJson(paths) else paths[0]))
        }
        finish()
    }

    private fun copyToCache(uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return runCatching {
            val file = File(cacheDir, "choose_${System.currentTimeMillis()}_${uri.lastPathSegment?.substringAfterLast('/') ?: "file"}")
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path
        }.getOrNull()
    }

    companion object {
        private const val MODE_FILE = 4
        private const val EXTRA_MULTI = "multi"

        private fun intent(context: Context, multi: Int) =
            Intent(context, FileChoose2Activity::class.java).putExtra(EXTRA_MULTI, multi)

        /** [showAll] is the caller's flag for the picker's scope; the system picker always shows all. */
        @JvmStatic
        fun go(activity: Activity, multi: Int, showAll: Boolean, requestCode: Int) {
            activity.startActivityForResult(intent(activity, multi), requestCode)
        }

        /** Opens the single-file picker for a page fragment (AndroidX or framework). */
        @JvmStatic
        fun go(host: Any?, requestCode: Int) {
            when (host) {
                is Fragment -> host.startActivityForResult(intent(host.requireContext(), 0), requestCode)
                is android.app.Fragment -> host.startActivityForResult(intent(host.activity, 0), requestCode)
            }
        }

        @JvmStatic
        fun startForResult(fragment: Fragment, multi: Int, showAll: Boolean, requestCode: Int) {
            fragment.startActivityForResult(intent(fragment.requireContext(), multi), requestCode)
        }
    }
}
