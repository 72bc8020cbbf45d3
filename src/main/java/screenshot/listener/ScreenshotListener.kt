/*
 * Callback that receives the file path of each image recognized as a screenshot.
 */
package screenshot.listener

interface ScreenshotListener {
    fun onScreenshot(path: String)
}
