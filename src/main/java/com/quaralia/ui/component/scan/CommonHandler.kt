/*
 * Decodes barcodes from camera preview frames on a background thread and delivers the results to
 * the capture activity on the handler's own thread. The constructor starts a decode thread, starts
 * the preview and asks the camera for one frame. Each frame is converted to a bitmap and decoded,
 * and then either a new frame is requested or the results are posted back. The first successful
 * decode only arms a 300 ms delay (message 1). Results are delivered by the next successful decode
 * after that delay, and then the preview stops. quit() must be called to stop the preview and end
 * the decode thread.
 */
package com.quaralia.ui.component.scan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils

import com.quaralia.ui.component.scan.custom.CustomMutilCaptureActivity
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanFrame
import com.huawei.hms.ml.scan.HmsScanFrameOptions

import java.io.ByteArrayOutputStream

/**
 * The no-argument Handler constructor binds to the looper of the constructing thread, so messages
 * 0 and 1 are handled there and not on the decode thread.
 */
class CommonHandler(val activity: Activity, val cameraOperation: CameraOperation) : Handler() {

    // 解码线程
    private var decodeThread: HandlerThread? = null

    // 解码线程的handler
    private var decodeHandler: Handler? = null

    // 是否等待
    private var isWaiting = false

    // 是否在等待
    private var waitFlag = true

    init {

        // 初始化工作
        // 初始化解码线程
        decodeThread = HandlerThread("DecodeThread")
        decodeThread?.start()
        // The thread must be started before its looper is read. Each message is expected to carry
        // an NV21 frame in obj, the width in arg1 and the height in arg2.
        decodeHandler = object : Handler(decodeThread!!.looper) {
            override fun handleMessage(msg: Message) {
                val frameData: ByteArray = msg.obj as ByteArray
                val width: Int = msg.arg1
                val height: Int = msg.arg2
                val scans = decodeSyn(
                    width,
                    height,
                    frameData,
                    activity,
                    8191    // 全解析模式
                )

                // 如果没有识别二维码/条形码
                if (scans.isNullOrEmpty()) {
                    restart(DEFAULT_ZOOM)    // 扫描失败时重新开始扫描
                    return
                }

                // 未识别到内容但需要缩放时，按缩放值重新扫描
                if (TextUtils.isEmpty(scans[0].originalValue) && scans[0].zoomValue != DEFAULT_ZOOM) {
                    restart(scans[0].zoomValue)
                    return
                }

                // 发现二维码
                if (!TextUtils.isEmpty(scans[0].originalValue)) {
                    // waitFlag stays true until message 1 arrives, so the first hit only schedules
                    // that message once, guarded by isWaiting, and scanning continues. For
                    // example, hits at 0 ms and 120 ms are both discarded, and a hit at 350 ms is
                    // delivered.
                    if (waitFlag) {
                        // 等待300毫秒后才发送扫描结果
                        if (!isWaiting) {
                            isWaiting = true
                            this@CommonHandler.sendEmptyMessageDelayed(1, 300)
                        }

                        // 在等待过程中，重新开始扫描
                        restart(DEFAULT_ZOOM)
                        return
                    } else {
                        waitFlag = true    // 重置等待标志
                        isWaiting = false
                    }

                    // 发送扫描结果
                    val message = Message()
                    // The incoming what is copied, so handleMessage reaches its result case only
                    // when the frame message carried 0.
                    message.what = msg.what
                    message.obj = scans
                    this@CommonHandler.sendMessage(message)

                    // 暂停摄影机预览
                    cameraOperation.stopPreview()

                } else {
                    restart(DEFAULT_ZOOM)
                }
            }
        }

        // The preview starts before the first frame request. Every later request comes from
        // restart calls in the decode loop.
        cameraOperation.startPreview()
        restart(DEFAULT_ZOOM)

    }


    /**
     * 将帧数据转换为位图
     *
     * @param width  帧宽度
     * @param height 帧高度
     * @param data   帧数据
     * @return Bitmap
     */
    private fun convertToBitmap(width: Int, height: Int, data: ByteArray): Bitmap {
        val image: YuvImage = YuvImage(data, ImageFormat.NV21, width, height, null)
        val baos = ByteArrayOutputStream()
        // Compresses the whole frame to JPEG at quality 100 and decodes it back, because
        // HmsScanFrame is built from a Bitmap here rather than from raw NV21 bytes.
        image.compressToJpeg(Rect(0, 0, width, height), 100, baos)
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().size)
    }

    /**
     * 解析二维码图像
     *
     * @param width    帧宽度
     * @param height   帧高度
     * @param data     帧数据
     * @param activity 活动对象
     * @param type     包含的解码格式
     * @return 识别结果的副本，未识别到内容时为null
     */
    private fun decodeSyn(width: Int, height: Int, data: ByteArray, activity: Activity, type: Int): Array<HmsScan>? {
        // 将帧数据转换为位图
        val bitmap: Bitmap = convertToBitmap(width, height, data)
        val frame: HmsScanFrame = HmsScanFrame(bitmap)
        val options: HmsScanFrameOptions =
            HmsScanFrameOptions.Creator().setHmsScanTypes(type).setMultiMode(true).setPhotoMode(false).create()

        val hmsScans = ScanUtil.decode(activity, frame, options).hmsScans
        // Only the first entry decides: if it is null or has an empty value, the whole array is
        // dropped and null is returned, even if later entries hold values.
        if (hmsScans.isNullOrEmpty() || hmsScans[0] == null || TextUtils.isEmpty(hmsScans[0].originalValue)) {
            return null
        }
        // copyOf returns a new array that holds the same HmsScan objects.
        return hmsScans.copyOf()
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            0 -> {
                // 发送二维码/条形码扫描结果
                val obj = message.obj as? Array<HmsScan>
                obj?.let {
                    // The cast throws ClassCastException if the handler was created with any other
                    // activity type.
                    val captureActivity = activity as CustomMutilCaptureActivity
                    captureActivity.scanResult(obj)
                }
            }

            // Opens the gate so the next successful decode is delivered.
            1 -> waitFlag = false
        }
    }

    /**
     * 停止MainHandler线程
     * 在停止运行之前适当调用它以退出。
     */
    fun quit() {
        try {
            cameraOperation.stopPreview()
            // Quitting the looper ends the decode thread. join waits at most 500 ms, and an
            // interrupt during the wait is ignored.
            decodeHandler!!.looper.quit()
            decodeThread!!.join(500)
        } catch (e: InterruptedException) {
            // 忽略
        }
    }

    /**
     * 提醒外壳以给定的变焦重新启动扫描
     *
     * @param zoom 扫描时的缩放
     */
    fun restart(zoom: Double) {
        // Hands the decode handler to the camera so the next frame arrives there as a message.
        cameraOperation.callbackFrame(decodeHandler, zoom)
    }

    companion object {
        const val TAG = "MainHandler"
        const val DEFAULT_ZOOM = 1.0
    }
}
