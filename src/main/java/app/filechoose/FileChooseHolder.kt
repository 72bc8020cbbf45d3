/*
 * Reuses the fragment found under TAG or adds one with commitNow, so it is attached before
 * setPickMode launches; the callback is set first because a failed launch answers immediately.
 */
package app.filechoose

import android.net.Uri
import androidx.fragment.app.FragmentManager

/**
 * 在页面上挂一个 FileChooseFragment 并用它打开选择器
 */
object FileChooseHolder {
    private const val TAG = "FileChooseHolderFragment"

    fun startChooser(manager: FragmentManager, mode: Int, camera: Boolean, callback: (Array<Uri>?) -> Unit) {
        var fragment = manager.findFragmentByTag(TAG) as FileChooseFragment?
        if (fragment == null) {
            fragment = FileChooseFragment()
            manager.beginTransaction().add(fragment, TAG).commitNow()
        }
        fragment.callback = callback
        fragment.setPickMode(mode, camera)
    }
}
