package com.quaralia.ui.component.scan

import android.app.Activity
import android.hardware.Camera
import android.os.Handler
import android.os.Message
import android.view.SurfaceHolder

/**
 * The back camera for continuous scanning: previews into a surface, hands single frames to a
 * decoder handler (data in obj, width in arg1, height in arg2) and switches the torch.
 */
@Suppress("DEPRECATION")
class CameraOperation(private val activity: Activity) {

    private var camera: Camera? = null
    private var lightOn = false

    /** Preview width in px, 1080 before the camera is open. */
    val width: Int
        get() = camera?.parameters?.previewSize?.width ?: 1080

    /** Preview height in px, 1920 before the camera is open. */
    val height: Int
        get() = camera?.parameters?.previewSize?.height ?: 1920

    fun open(holder: SurfaceHolder?) {
        close()
        val opened = Camera.open() ?: return
        try {
            opened.setDisplayOrientation(90)
            opened.setPreviewDisplay(holder)
        } catch (e: Exception) {
            opened.release()
            throw e
        }
        camera = opened
    }

    fun startPreview() {
        camera?.startPreview()
    }

    fun stopPreview() {
        camera?.setOneShotPreviewCallback(null)
        camera?.stopPreview()
    }

    fun close() {
        camera?.release()
        camera = null
        lightOn = false
    }

    fun getLightStatus(): Boolean = lightOn

    fun switchLight() {
        val current = camera ?: return
        val parameters = current.parameters
        lightOn = !lightOn
        parameters.flashMode = if (lightOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        current.parameters = parameters
    }

    /** Sends the next preview frame to [handler], at [zoom] times the widest view. */
    fun callbackFrame(handler: Handler?, zoom: Double) {
        val current = camera ?: return
        val parameters = current.parameters
        if (parameters.isZoomSupported) {
            val ratios = parameters.zoomRatios
            val wanted = (zoom * 100).toInt()
            val index = ratios.indexOfFirst { it >= wanted }.let { if (it < 0) ratios.size - 1 else it }
            parameters.zoom = index.coerceAtMost(parameters.maxZoom)
            current.parameters = parameters
        }
        current.setOneShotPreviewCallback { data, cam ->
            val size = cam.parameters.previewSize
            handler?.let { Message.obtain(it, 0, size.width, size.height, data).sendToTarget() }
        }
    }
}
