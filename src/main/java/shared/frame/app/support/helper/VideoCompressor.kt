/*
 * start() checks the request, picks a target file in the cache directory and runs transcode() on a
 * new thread, so the page callback fires on that thread with either the path and size or an error
 * message. transcode() reads the source with one MediaExtractor and pumps the first video track
 * through a decoder and an H.264 encoder in a single loop. Encoded frames go to a MediaMuxer once
 * the encoder has reported its output format. The first audio track is then copied sample by
 * sample, and the codecs, the extractor and the muxer are released at the end.
 */
package shared.frame.app.support.helper

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import androidx.lifecycle.LifecycleOwner
import app.jsbridge2.JsCallbacks
import app.util2.LifecycleContexts
import com.google.gson.JsonObject
import java.io.File

/**
 * Compresses a local video for upload ("path"; "bitrate" in bit/s, 1 Mbit/s unless given): the
 * video track is decoded and encoded again as H.264 at that bit rate, the audio track copied; the
 * page gets {"path", "size"} of the new file in the app's cache, or an error.
 */
class VideoCompressor(
    private val page: LifecycleOwner?,
    private val params: JsonObject?,
    private val callback: ((JsonObject) -> Unit)?
) {

    fun start() {
        // A missing or empty path, a path that is not a regular file, or no page all end with an
        // error callback before any thread starts; without a callback the call just returns.
        val path = params?.get("path")?.asString
        val source = if (path.isNullOrEmpty()) null else File(path)
        if (source == null || !source.isFile || page == null) {
            callback?.let { JsCallbacks.invokeError(it, "video path is missing or unreadable") }
            return
        }
        // The value is used in bit/s as given, so 500000 asks the encoder for about 500 kbit/s;
        // the file name carries the current time in milliseconds.
        val bitrate = params?.get("bitrate")?.asInt ?: 1_000_000
        val target = File(LifecycleContexts.findContext(page).cacheDir, "compressed_${System.currentTimeMillis()}.mp4")
        Thread {
            try {
                transcode(source, target, bitrate)
                callback?.let {
                    JsCallbacks.invokeSuccess(it, JsonObject().apply {
                        addProperty("path", target.absolutePath)
                        addProperty("size", target.length())
                    })
                }
            } catch (e: Exception) {
                // Any exception, including the missing video track from transcode(), removes the
                // partial output before reporting.
                target.delete()
                callback?.let { JsCallbacks.invokeError(it, "video compression failed: " + e.message) }
            }
        }.start()
    }

    private fun transcode(source: File, target: File, bitrate: Int) {
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(target.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // The codecs, extractor and muxer are released however the transcoding ends.
        val codecs = ArrayList<MediaCodec>()
        try {
            extractor.setDataSource(source.absolutePath)
            var videoIn = -1
            var audioIn = -1
            // Only the first video track and the first audio track are taken; further tracks of
            // either kind are left out.
            for (i in 0 until extractor.trackCount) {
                val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: ""
                if (mime.startsWith("video/") && videoIn < 0) videoIn = i
                if (mime.startsWith("audio/") && audioIn < 0) audioIn = i
            }
            require(videoIn >= 0) { "no video track" }
            val inFormat = extractor.getTrackFormat(videoIn)
            val width = inFormat.getInteger(MediaFormat.KEY_WIDTH)
            val height = inFormat.getInteger(MediaFormat.KEY_HEIGHT)
            // The output keeps the source's width and height, at 30 frames per second with a key
            // frame every second.
            val outFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            val decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME)!!).also { codecs.add(it) }
            decoder.configure(inFormat, null, null, 0)
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).also { codecs.add(it) }
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            decoder.start()
            encoder.start()
            // MediaMuxer accepts tracks only before start(), so the audio track is added now,
            // ahead of the video track that the encoder's format change adds later.
            val audioOut = if (audioIn >= 0) muxer.addTrack(extractor.getTrackFormat(audioIn)) else -1
            var videoOut = -1
            var muxing = false
            val info = MediaCodec.BufferInfo()
            val frameInfo = MediaCodec.BufferInfo()
            var pendingFrame = -1
            extractor.selectTrack(videoIn)
            var inputDone = false
            var decodeDone = false
            var encodeDone = false
            while (!encodeDone) {
                if (!inputDone) {
                    // Timeouts are in microseconds: each dequeue waits at most 10 ms, so one stage
                    // never blocks a pass of the loop for long.
                    val i = decoder.dequeueInputBuffer(10_000)
                    if (i >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(i)!!, 0)
                        // A negative size means the selected track has no more samples; an empty
                        // end-of-stream buffer then tells the decoder to flush.
                        if (size < 0) {
                            decoder.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(i, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                if (!decodeDone) {
                    // A decoded frame waits, with its own info, until the encoder has an input buffer free.
                    val o = if (pendingFrame >= 0) pendingFrame else decoder.dequeueOutputBuffer(frameInfo, 10_000)
                    // Negative results, such as a decoder format change or a timed-out wait, are
                    // skipped, and the next pass tries again.
                    if (o >= 0) {
                        val e = encoder.dequeueInputBuffer(10_000)
                        pendingFrame = if (e >= 0) -1 else o
                        if (e >= 0) {
                            val frame = decoder.getOutputBuffer(o)!!
                            val input = encoder.getInputBuffer(e)!!
                            input.clear()
                            // The limit is clipped so that put() copies at most what the encoder
                            // buffer can hold, instead of throwing when the frame is larger.
                            frame.limit(minOf(frame.limit(), frame.position() + input.capacity()))
                            input.put(frame)
                            val eos = frameInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                            encoder.queueInputBuffer(e, 0, input.position(), frameInfo.presentationTimeUs,
                                if (eos) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                            decodeDone = eos
                            // The decoder buffer is given back without rendering, since its bytes
                            // were copied and no surface is configured.
                            decoder.releaseOutputBuffer(o, false)
                        }
                    }
                }
                val o = encoder.dequeueOutputBuffer(info, 10_000)
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder reports its output format once, before the first encoded frame;
                    // only then can the video track be added and the muxer started.
                    videoOut = muxer.addTrack(encoder.outputFormat)
                    muxer.start()
                    muxing = true
                } else if (o >= 0) {
                    // Codec config buffers are left out because that data travels in the track
                    // format, and empty buffers are skipped.
                    if (muxing && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer.writeSampleData(videoOut, encoder.getOutputBuffer(o)!!, info)
                    }
                    encodeDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    encoder.releaseOutputBuffer(o, false)
                }
            }
            // The extractor is rewound to the start of the audio track, and each sample is written
            // with its own time and flags.
            if (audioOut >= 0 && muxing) {
                extractor.unselectTrack(videoIn)
                extractor.selectTrack(audioIn)
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                val buffer = java.nio.ByteBuffer.allocate(256 * 1024)
                while (true) {
                    val size = extractor.readSampleData(buffer, 0)
                    if (size < 0) break
                    info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                    muxer.writeSampleData(audioOut, buffer, info)
                    extractor.advance()
                }
            }
            // stop() runs only on success, and the muxer only if it was started; on failure the
            // finally block still releases everything.
            codecs.forEach { it.stop() }
            if (muxing) muxer.stop()
        } finally {
            codecs.forEach { it.release() }
            extractor.release()
            muxer.release()
        }
    }
}
