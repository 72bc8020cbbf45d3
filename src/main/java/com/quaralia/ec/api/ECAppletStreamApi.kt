/*
 * Exposes two bridge calls: a plain HTTP fetch and a multipart upload of one or more files.
 * uploadMultipartFile makes sure a "files" array exists, then doCompress and doUpload call each
 * other by index. Each step compresses one image with Luban or sends the raw file, posts it, and
 * adds one result object to a shared resultList. Two flags carried through the chain, isSuccess
 * (nothing failed yet) and allFailed (nothing succeeded yet), decide the final callback after the
 * last index. HTTP work runs on Dispatchers.IO inside the owner's lifecycleScope.
 */
package com.quaralia.ec.api

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.common.AppContext
import log.core.Logger2
import app.bridge.api.BridgeApi
import app.auth.check.HttpRequester
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

open class ECAppletStreamApi : BridgeApi {


    /**
     * 文件上传（图片先压缩）
     */
    open fun uploadMultipartFile(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val file = params?.get("file")?.asJsonObject
        var files = params?.get("files")?.asJsonArray

        //没有files参数时，新建一个数组并把file放进去
        if (files == null || files!!.size() == 0) {
            val fileList = JsonArray()
            fileList.add(file)
            params?.add("files", fileList)
        }

        if (params != null) {
            // Starts at index 0 with an empty result list; both flags start true because no file
            // has been handled yet.
            doCompress(lifecycleOwner, callback, params, JsonArray(), 0, true, true)
        } else {
            callback?.invokeError("params is empty")
        }
    }


    /**
     * 网络请求
     */
    open fun fetch(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // url and method are required; a null params or a missing key throws here rather than
        // reaching the callback.
        val url = params!!.get("url").asString
        val method = params.get("method").asString
        val headers = params.get("headers")?.asJsonObject
        val type = params.get("type")?.asString ?: null as String?

        var data: Any? = null
        // The header's Content-Type, when present, overrides this default and is used for the POST
        // body.
        var contentType = "application/x-www-form-urlencoded"
        headers?.get("Content-Type")?.asString?.let {
            contentType = it
        }

        // JSON objects and arrays are sent as their serialized text; any other body is read with
        // asString.
        if (params.get("body") != null && params.get("body").isJsonObject) {
            data = params.get("body").asJsonObject.toString()
        } else if (params.get("body") != null && params.get("body").isJsonArray) {
            data = params.get("body").asJsonArray.toString()
        } else if (params.get("body") != null) {
            data = params.get("body").asString
        }

        // The method check ignores case, so "get" or "Post" pass; any other verb is rejected
        // before a request is built.
        if (method.uppercase() != "GET" && method.uppercase() != "POST") {
            callback?.invokeError("method must be POST or GET")
            return
        }
        val requestBuilder = Request.Builder().url(url)
        if (method.uppercase() == "GET") {
            requestBuilder.get()
        } else {
            // GET ignores the body; a POST with no body sends an empty string.
            val dataStr = (data as String?) ?: ""

            requestBuilder.post(RequestBody.create(MediaType.parse(contentType), dataStr))
        }
        // flowOn moves only the request to IO; catch and collect run in lifecycleScope, and the
        // launch is cancelled with the lifecycle, so the callback may never fire.
        lifecycleOwner.lifecycleScope.launch {
            flow {
                emit(
                    HttpRequester.executeRequest(
                        headers,
                        requestBuilder,
                        type
                    )
                )
            }
                .flowOn(Dispatchers.IO)
                .catch { cause ->
                    cause.printStackTrace()
                    callback?.invokeError(cause.toString())
                }
                .collect {
                    callback?.invokeSuccess(it)
                }
        }
    }

    private fun doCompress(
        lifecycleOwner: LifecycleOwner,
        callback: ((JsonObject) -> Unit)?,
        params: JsonObject,
        resultList: JsonArray,
        index: Int,
        isSuccess: Boolean,
        allFailed: Boolean
    ) {

        val filesParam = params.get("files")?.asJsonArray
        // A missing path falls back to an empty string, which the exists check below then treats
        // as a missing file.
        var filePath = filesParam?.get(index)?.asJsonObject?.get("path")?.asString ?: ""

        val file = File(filePath)
        // A missing file adds an entry with statusCode 0 and clears isSuccess, but the chain still
        // goes on to the next index.
        if (!file.exists()) {
            var dataObj = JsonObject()
            dataObj.addProperty("data", "file path is not exist")
            dataObj.addProperty("statusCode", 0)
            dataObj.addProperty("header", "")
            resultList.add(dataObj)

            if (index < params.get("files").asJsonArray.size() - 1) {
                doCompress(lifecycleOwner, callback, params, resultList, index + 1, false, allFailed)
            } else {
                // A single missing file gets a plain error instead of the envelope; for example,
                // three missing files give code 0, and one missing file out of three gives code 1
                // if another file uploaded.
                if (params.get("files").asJsonArray.size() == 1)
                    callback?.let { it.invokeError("file path is not exist") }
                else if (allFailed) {
                    result(callback, resultList, 0)
                } else {
                    result(callback, resultList, 1)
                }
            }
            return
        }
        // decodeFile returns null for data it cannot decode, so reading width throws, the catch
        // logs it, and the original file is uploaded uncompressed.
        try {
            //不是可解码的图片时抛出异常，直接上传原文件
            BitmapFactory.decodeFile(filePath).width

            // Only paths ending in png, jpg, jpeg or bmp (any case) pass the filter for
            // compression.
            Luban.with(AppContext.application)
                .load(filePath)
                .filter { path ->
                    if (!path.isNullOrEmpty()) {
                        val lowerCase = path.lowercase()
                        lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(
                            ".jpeg"
                        ) || lowerCase.endsWith(".bmp")
                    } else {
                        false
                    }
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(compressedFile: File?) {
                        // A null compressed file falls back to the original, so the upload for
                        // this index always goes ahead.
                        doUpload(lifecycleOwner, callback, params, compressedFile ?: file, resultList, index, isSuccess, allFailed)
                    }

                    override fun onError(error: Throwable?) {
                        doUpload(lifecycleOwner, callback, params, file, resultList, index, isSuccess, allFailed)
                    }

                }).launch()

            // Compression finishes asynchronously and its listener calls doUpload, so returning
            // here stops a second upload of the same index.
            return
        } catch (e: Exception) {
            Logger2.e(e)
        }

        doUpload(lifecycleOwner, callback, params, file, resultList, index, isSuccess, allFailed)

    }


    private fun doUpload(
        lifecycleOwner: LifecycleOwner,
        callback: ((JsonObject) -> Unit)?,
        params: JsonObject,
        file: File,
        resultList: JsonArray,
        index: Int,
        isSuccess: Boolean,
        allFailed: Boolean
    ) {
        val url = params.get("url").asString
        var headers = params.get("headers").asJsonObject
        // This writes into the headers object held inside params, so each file's upload adds the
        // same key again.
        headers.add("isAutoProxy", params.get("isAutoProxy"))
        val dataParams = params.get("dataForm").asJsonObject
        val fileList = params.get("files").asJsonArray
        val fileData = fileList.get(index).asJsonObject
        val fileName = fileData.get("fileName")?.asString ?: ""

        val fileKey = fileData.get("name").asString
        val mediaType = fileData.get("mediaType")?.asString ?: "*/*"
        val type = params.get("type")?.asString ?: null as String?

        //url中的文件名替换为编码后的文件名
        val encodedUrl = url.replace(fileName, Uri.encode(fileName))

        val requestBuilder = Request.Builder().url(encodedUrl)

        // The multipart subtype comes from resolveMediaType on the headers, with FORM passed as
        // the fallback argument.
        val multipartBody = MultipartBody.Builder().setType(
            HttpRequester.resolveMediaType(headers, MultipartBody.FORM)
        )
        multipartBody.addFormDataPart(
            Uri.encode(fileKey), Uri.encode(fileName), RequestBody.create(MediaType.parse(mediaType), file)
        )

        dataParams.keySet()?.forEach {
            // Each dataForm value is read with asString, so it must be a primitive.
            multipartBody.addFormDataPart(it, dataParams.get(it).asString)
        }

        requestBuilder.post(multipartBody.build())


        lifecycleOwner.lifecycleScope.launch {
            flow {
                emit(
                    HttpRequester.executeRequest(
                        headers,
                        requestBuilder,
                        type,
                        true
                    )
                )
            }
                .flowOn(Dispatchers.IO)
                .catch { cause ->
                    var dataObj = JsonObject()
                    // A failed request becomes an entry with statusCode 0, and the chain moves on
                    // with isSuccess cleared.
                    dataObj.addProperty("data", cause.toString())
                    dataObj.addProperty("statusCode", 0)
                    dataObj.addProperty("header", "")
                    resultList.add(dataObj)

                    if (index < fileList.size() - 1) {
                        doCompress(lifecycleOwner, callback, params, resultList, index + 1, false, allFailed)
                    } else {
                        // Only a run where every file failed gives code 0; a single failed file
                        // gets a plain error instead.
                        if (allFailed) {
                            if (fileList.size() == 1)
                                callback?.invokeError(cause.toString())
                            else
                                result(callback, resultList, 0)
                        } else {
                            result(callback, resultList, 1)
                        }
                    }
                }
                .collect { dataObj ->
                    resultList.add(dataObj)

                    if (index < fileList.size() - 1) {
                        // A success clears allFailed for all later indexes and keeps isSuccess as
                        // it was.
                        doCompress(lifecycleOwner, callback, params, resultList, index + 1, isSuccess, false)
                    } else {
                        // A lone successful file returns the raw response; with several files, any
                        // success gives code 1, e.g. first file fails and second succeeds.
                        if (isSuccess) {
                            if (fileList.size() == 1)
                                callback?.invokeSuccess(dataObj)
                            else
                                result(callback, resultList, 1)
                        } else {
                            result(callback, resultList, 1)
                        }
                    }
                }
        }
    }

    /**
     * Wraps the per-file entries as {code, result:{files}, msg}; code 0 means no file succeeded.
     */
    private fun result(callback: ((JsonObject) -> Unit)?, files: JsonArray, code: Int) {
        callback?.let {
            val rootProp = JsonObject()
            rootProp.addProperty("code", code)

            val resultProp = JsonObject()
            resultProp.add("files", files)
            rootProp.add("result", resultProp)

            // Only the all-failed case puts the serialized result into msg; otherwise msg is
            // empty.
            if (code == 0) {
                rootProp.addProperty("msg", resultProp.toString())
            } else {
                rootProp.addProperty("msg", "")
            }

            it.invoke(rootProp)
        }
    }
}
