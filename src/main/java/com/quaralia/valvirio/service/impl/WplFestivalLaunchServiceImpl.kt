/*
 * Caches festival launch-screen entries and their images. fesDownload stores the server's "fes"
 * array under "festivalLanuch". When that JSON differs from the cached text, it downloads each
 * entry's images into fesPath: pad images on tablets, the phone image otherwise. Each image URL
 * carries its local file name after "filename=", and a completed download marks the URL "1" in
 * ConfigStore so it is skipped later; deleteFes removes both the file and that mark.
 * getShowFesBean reads the cached list back and returns the first entry whose date range contains
 * the current time.
 */
package com.quaralia.valvirio.service.impl

import android.text.TextUtils
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.KeyboardUtil
import app.base.file.download.FileDownloader
import app.base.file.listener.DownloadListener
import com.quaralia.valvirio.features.init.WplInitLaunchBean
import com.quaralia.valvirio.service.provider.IWplFestivalLaunchServiceProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.core.cause.EndCause
import java.io.File

open class WplFestivalLaunchServiceImpl : IWplFestivalLaunchServiceProvider {

    val gson = Gson()
    /**
     * Nine characters long, which matches the +9 used to take the file name that follows it.
     */
    val TAG_FILENAME = "filename="

    /**
     * Rejects names that contain a path separator or are a dot entry; for example "../x" and "a/b"
     * fail because File(name).name differs from name.
     */
    private fun isPlainFileName(fileName: String): Boolean {
        return fileName.isNotEmpty() && fileName != "." && fileName != ".." && File(fileName).name == fileName
    }

    private fun deleteFes(url: String?, fesPath: String) {
        url?.run {
            if (isNotEmpty() && contains(TAG_FILENAME)) {
                // Takes everything after the first "filename=": "x?filename=a.png" gives "a.png",
                // and any later query text stays part of the name.
                val fileName = substring(indexOf(TAG_FILENAME) + 9)
                if (!isPlainFileName(fileName)) {
                    return
                }
                File(fesPath, fileName).apply {
                    if (exists()) {
                        delete()
                        // The URL's download mark is cleared only when a file was present, so
                        // downloadImg will fetch that URL again.
                        ConfigStore.remove(url)
                    }
                }
            }
        }
    }

    private fun downloadImg(url: String?, fesPath: String) {
        url?.run {
            // URLs already marked "1" are skipped, so unchanged images are not downloaded twice.
            if (isNotEmpty() && contains(TAG_FILENAME) && ConfigStore.getString(url) != "1") {
                val fileName = substring(indexOf(TAG_FILENAME) + 9)
                if (!isPlainFileName(fileName)) {
                    return
                }
                FileDownloader.download(url, fileName, fesPath, false, null, object : DownloadListener {
                    override fun onProgress(progress: Long) {

                    }

                    override fun onDownloadStatus(status: EndCause?) {
                        // Only a completed download sets the mark; any other end cause leaves it
                        // unset, so a later download pass tries again.
                        if (status == EndCause.COMPLETED) {
                            ConfigStore.putString(url, "1")
                        }
                    }

                    override fun onStart() {

                    }

                    override fun onConnected() {

                    }

                    override fun onPause() {

                    }

                    override fun onCancel() {

                    }

                    override fun onContentLength(length: Long) {

                    }

                    override fun onRetry() {

                    }
                })
            }
        }
    }

    // 获取缓存中的节假日图片
    private fun getFestivalLaunchBeans(): List<WplInitLaunchBean>{
        val festivalLanuchCache = ConfigStore.getString("festivalLanuch")

        // Malformed cached JSON yields an empty list instead of throwing.
        val tempFesLanuchList: List<WplInitLaunchBean> = try {
            gson.fromJson<List<WplInitLaunchBean>>(festivalLanuchCache, object : TypeToken<List<WplInitLaunchBean>>() {}.type)
        } catch (e: Exception) {
            mutableListOf()
        }

        return tempFesLanuchList
    }

    // 删除缓存中的节日图片
    fun deleteFesLanuchDir(festivalLanuchBeans: List<WplInitLaunchBean>, fesPath: String){
        // Removes all three variants of each entry, whatever the device type, unlike downloads.
        for (it in festivalLanuchBeans) {
            deleteFes(it.phone, fesPath)
            deleteFes(it.pad_horizontal, fesPath)
            deleteFes(it.pad_vertical, fesPath)
        }
    }

    // 下载缓存中的节日图片
    fun downloadFesLanuchDir(festivalLanuchBeans: List<WplInitLaunchBean>, fesPath: String){
        for (it in festivalLanuchBeans) {
            // Tablets get both pad orientations, and phones get only the phone image.
            if (KeyboardUtil.isTablet(AppContext.application)) {
                downloadImg(it.pad_horizontal, fesPath)
                downloadImg(it.pad_vertical, fesPath)
            } else {
                downloadImg(it.phone, fesPath)
            }
        }
    }

    override fun fesDownload(launchInfo: JsonObject, fesPath: String) {
        if (launchInfo.has("fes")) {
            val fesLanuch = launchInfo.get("fes").asJsonArray
            val fesLanuchStr = fesLanuch.toString()
            val festivalLanuchCache = ConfigStore.getString("festivalLanuch")
            // The old cache is read before it is overwritten, so the change check below compares
            // the new array text with the previous one.
            ConfigStore.putString("festivalLanuch", fesLanuchStr)
            val fesLanuchList: List<WplInitLaunchBean> = try {
                gson.fromJson<List<WplInitLaunchBean>>(fesLanuch, object : TypeToken<List<WplInitLaunchBean>>() {}.type)
            } catch (e: Exception) {
                mutableListOf()
            }
            // Images are fetched only when the array text changed, and the per-URL marks still
            // skip files that are already present.
            val isChange = !TextUtils.equals(fesLanuchStr, festivalLanuchCache)

            // 下载已经改变了的图片
            if (isChange) {
                downloadFesLanuchDir(fesLanuchList, fesPath)
            }
        }
    }

    override fun getShowFesBean(serverTime: Int): WplInitLaunchBean? {
        val festivalLaunchBeans = getFestivalLaunchBeans()
        val now = System.currentTimeMillis()
        if(!festivalLaunchBeans.isNullOrEmpty()){
            // 获取节日显示时间段
            for (it in festivalLaunchBeans){
                // Both bounds are exclusive and compared with device time in milliseconds. A
                // missing date counts as 0, so an entry without an enddate never shows. The first
                // match in list order wins.
                if (now > (it.startdate?: 0L) && now < (it.enddate?: 0L)){
                    // 获取当前时间在显示时间段内的节日
                    return it
                }
            }
        }
        return null
    }

}
