package app.delegate

import android.content.Context
import com.google.gson.JsonObject

/**
 * 第三方库代理者
 */
interface ScanDelegator {

    /**
     * 扫描图片二维码或者用户输入二维码
     *
     * 扫描成功后会返回扫码结果
     * @param context 上下文
     * @param params  扫码以外的其他配置
     * @param callback callback
     */
    fun startScan(
        context: Context?,
        params: JsonObject?,
        callback: (String) -> Unit
    )

    /**
     * 提供给外部扫描图片中的二维码
     *
     * @param context context
     * @param path image path
     * @return 返回调用方得到的二维码字符
     */
    fun scanImageFile(context: Context, path: String?): String?


    /**
     * 生成二维码/条形码
     *
     * @param content content
     * @param params params
     * @return 图片路径
     */
    fun scanString(content: String, params: JsonObject?): String?

    /**
     * 提供给外部扫描二维码/条形码等
     *
     * @param context context
     * @param path image path
     * @return 返回调用方得到的二维码字符
     */
    fun scanBitmap(context: Context, path: String?): String?
}
