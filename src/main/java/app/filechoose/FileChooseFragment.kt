/*
 * Hosts the system pickers for images, video, capture and files without a screen of its own, and
 * turns each pick into a list of URIs. A caller sets callback and then calls setPickMode, which
 * starts the chosen activity. onActivityResult collects URIs from the result, in this order:
 * multi-select clip items, then the single data URI, then a capture thumbnail saved to the cache
 * directory. deliver passes the result on and clears callback, so each callback gets one answer.
 */
package app.filechoose

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream

/**
 * 无界面的选择器宿主：按模式打开系统的图片、视频、拍照或文件选择，结果（取消为 null）交给 callback。
 * 模式：0 图片，1 图片或视频，2 拍照，3 录像，4 文件；camera 为 true 时图片模式直接拍照。
 */
class FileChooseFragment : Fragment() {
    /**
     * Must be set before setPickMode, because a failed launch answers at once; deliver clears it
     * after one call, so a later result with no callback is dropped.
     */
    var callback: ((Array<Uri>?) -> Unit)? = null

    fun setPickMode(mode: Int, camera: Boolean) {
        // Example: mode 1 with camera true becomes 2 (capture a photo). Modes 3 and 4 ignore
        // camera. An unknown value such as 7 falls to the image picker.
        val realMode = if (camera && (mode == 0 || mode == 1)) 2 else mode
        val intent = when (realMode) {
            1 -> Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            // No output location is given, so the photo comes back only as the "data" thumbnail
            // handled in onActivityResult.
            2 -> Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            3 -> Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            4 -> Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
            else -> Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }.addCategory(Intent.CATEGORY_DEFAULT)
        // If no activity can take the intent, the catch answers null so the caller is not left
        // waiting.
        try {
            startActivityForResult(intent, REQUEST_CHOOSE)
        } catch (e: Exception) {
            deliver(null)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes belong to other callers of this fragment's host.
        if (requestCode != REQUEST_CHOOSE) return
        // Cancelling, or a result without data, answers null.
        if (resultCode != Activity.RESULT_OK || data == null) {
            deliver(null)
            return
        }
        val uris = ArrayList<Uri>()
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        // Skipped when a clip item already holds the same URI, so a single pick is not listed
        // twice.
        data.data?.let { if (it !in uris) uris.add(it) }
        // 未指定输出位置的拍照只返回缩略图
        @Suppress("DEPRECATION")
        (data.extras?.get("data") as? Bitmap)?.takeIf { uris.isEmpty() }?.let { bitmap ->
            val file = File(requireContext().cacheDir, "capture_${System.currentTimeMillis()}.jpg")
            // Saved as JPEG at quality 90; the stream is closed by use even if compress fails.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            uris.add(Uri.fromFile(file))
        }
        // An empty list answers null, so the callback sees cancel and "nothing picked" the same
        // way.
        deliver(if (uris.isEmpty()) null else uris.toTypedArray())
    }

    /**
     * The field is cleared before the call, so a callback that starts another chooser keeps its
     * new callback.
     */
    private fun deliver(result: Array<Uri>?) {
        val cb = callback
        callback = null
        cb?.invoke(result)
    }

    companion object {
        private const val REQUEST_CHOOSE = 0x2f1
    }
}
