/*
 * Transliterates text one character at a time with pinyin4j. Every call shares one lowercase,
 * toneless output format built once.
 */
package app.common.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

object PinyinUtils {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_U_AND_COLON
    }

    /** Chinese characters written in pinyin (first reading, no tones, ü as "u:"); other characters kept. */
    @JvmStatic
    fun hanzi2pinyin(text: String): String {
        val out = StringBuilder()
        for (c in text) {
            val readings = try {
                PinyinHelper.toHanyuPinyinStringArray(c, format)
            } catch (e: BadHanyuPinyinOutputFormatCombination) {
                null
            }
            // Readings are appended with no separator, so two characters give two syllables run
            // together.
            if (readings.isNullOrEmpty()) out.append(c) else out.append(readings[0])
        }
        return out.toString()
    }
}
