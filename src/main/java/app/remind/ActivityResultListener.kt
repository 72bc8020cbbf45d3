/*
 * Receives a result code, a resultChoiceImg value and returned Intent.
 */
package app.remind

import android.content.Intent

interface ActivityResultListener {
    abstract fun onActivityResult(resultCode: Int, resultChoiceImg: Int, data: Intent?)
}
