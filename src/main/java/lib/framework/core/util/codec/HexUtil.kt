package lib.framework.core.util.codec

object HexUtil {
    /**
     * 字节转大写十六进制文本
     */
    @JvmStatic
    fun bytes2Hex(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }
}
