/*
 * Manages the app's language, stored in the "locale_config" SharedPreferences under "followSystem"
 * ("0" means a fixed language) and "currentLanguage" (a tag such as "en-us"). wrapContext and
 * applyAppLocale apply that choice to a context or to the application's resources. resolveLanguage
 * picks a language name, and getCachedLanguage memoizes it in cachedLanguage. setLanguage writes
 * the preferences and refreshes the cache. Writes made directly with putLocalePref leave the cache
 * stale until setLanguage runs.
 */
package app.util2

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import app.common.AppContext
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import java.util.Locale

/**
 * 多语言环境管理
 */
object LocaleManager {

    /**
     * 当前的语言环境
     */
    private var cachedLanguage: String = ""

    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * 调整 context
     * @param context
     * @return
     */
    fun wrapContext(context: Context): Context {
        var localizedContext = context
        val res: Resources = context.resources
        //调整 Ativity 的 context 的 locale,Android7.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isMultilingualEnabled(context)) {
                // Any followSystem value except "0", including an unset one, follows the system
                // locale list.
                val locales = if (TextUtils.equals(getLocalePref(context, "followSystem"), "0")) {
                    //启用了本地多语支持,且跟随系统语言环境设为否
                    LocaleList(parseLocale(context))
                } else {
                    //跟随系统语言环境
                    Resources.getSystem().configuration.locales
                }
                val config = Configuration(res.configuration)
                // This also sets the process-wide default LocaleList, not only this context's
                // configuration.
                LocaleList.setDefault(locales)
                //更新 context 中的 locale
                config.setLocales(locales)
                localizedContext = context.createConfigurationContext(config)
            }
        }
        return localizedContext
    }

    /**
     * 获取系统的语言环境
     * @return
     */
    private fun getSystemLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    /**
     * 获取首选项中的语言环境.
     * @param context
     */
    private fun parseLocale(context: Context): Locale {
        val langName = getLocalePref(context, "currentLanguage")
        val part = langName.split("-")
        // Example: "en-us" gives Locale("en", "US"). A value without "-" gives an empty country,
        // and an unset preference also gives an empty language.
        val lang = part[0]
        val country = if (part.size >= 2) part[1].uppercase(Locale.ROOT) else ""
        return Locale(lang, country)
    }

    /**
     * 多语支持配置项是否启用
     * @param context
     */
    fun isMultilingualEnabled(context: Context): Boolean {
        val key = "use_multilingual"
        var enabled = getLocalePref(context, key)
        // A blank preference falls back to the bundled use_multilingual string resource, and only
        // "1" enables. applyAppLocale decides through AppConfigReader.isFeatureEnabled rather than
        // through this method.
        return if (enabled.isBlank()) {
            context.getString(R.string.use_multilingual) == "1"
        } else {
            enabled == "1"
        }
    }

    /**
     * 缓存的（当前）的语言环境
     * @return
     */
    fun getCachedLanguage(): String {
        // An empty result is not cached, so resolveLanguage runs again on each call until it
        // returns a non-empty name.
        if (TextUtils.isEmpty(cachedLanguage)) {
            //取值并缓存
            cachedLanguage = resolveLanguage()
        }
        return cachedLanguage
    }


    /**
     * 获取首选项中的语言配置值
     *
     * @param context 上下文
     * @param key     首选项钥匙
     * @return 配置值
     */
    fun getLocalePref(context: Context, key: String): String {
        //多语设置相关配置存储在名为 "locale_config" 的首选项
        val pref = context.getSharedPreferences("locale_config", Context.MODE_PRIVATE)
        // A missing key yields an empty string, never null.
        return pref.getString(key, "") ?: ""
    }

    /**
     * 获取首选项中的语言配置值
     *
     * @param key 名称
     * @return 配置值
     */
    fun getLocalePrefValue(key: String): String {
        return getLocalePref(AppContext.application, key)
    }

    /**
     * 禁用跟随系统语言环境的设置时，调整应用程序默认语言环境
     */
    fun applyAppLocale() {
        val useMultilingual = AppConfigReader.isFeatureEnabled("use_multilingual")
        if (useMultilingual) {
            //启用了多语功能
            //不跟随系统语言环境
            val followSystem = TextUtils.equals(getLocalePrefValue("followSystem"), "0")
            // followSystem is true here when the preference is "0", that is, when a fixed language
            // was chosen.
            if (followSystem) {
                //调整为指定的语言环境
                val res = AppContext.application.applicationContext.resources
                val dm = res.displayMetrics
                val conf = res.configuration
                val locale: Locale = parseLocale(AppContext.application)
                // conf is the resources' own Configuration, changed in place and applied by
                // updateConfiguration on every API level. Below API 24 the default Locale is left
                // unchanged.
                conf.locale = locale
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val localeList = LocaleList(locale)
                    LocaleList.setDefault(localeList)
                    conf.setLocales(localeList)
                    AppContext.application.applicationContext.createConfigurationContext(conf)
                    Locale.setDefault(locale)
                }
                res.updateConfiguration(conf, dm)
            }
        }
    }

    /**
     * 从系统设置中获取当前使用的语言.
     * 结合资源配置文件中配置的语言环境列表及系统返回的语言环境取值
     *
     * @return 语言值
     */
    private fun resolveLanguage(): String {
        var langName = ""
        val followSystem = TextUtils.equals(getLocalePrefValue("followSystem"), "0")
        // followSystem is true for a fixed language, so this branch is the one that follows the
        // system.
        if (!followSystem) {
            //跟随系统语言环境，取系统设置中当前使用的语言环境
            val currLocale = getSystemLocale()
            val systemLang = currLocale.language
            val systemCountry = currLocale.country.lowercase(Locale.ROOT)
            // 资源配置文件中配置的语言环境列表
            val languages: Array<String> = AppContext.application.resources.getStringArray(R.array.wpl_language_name)
            //资源配置的语言环境中兼容的取值
            val compatibleLanguages = ArrayList<String>()

            // 遍历配置的语言环境，若其中的值与系统当前语言一致，作为待定值存入列表
            for (lang in languages) {
                // Entries are expected in the form "label:value". Entries without ":" are skipped,
                // and the first value seen becomes the default when nothing matches.
                if (lang.contains(":")) {
                    val value = lang.split(":").toTypedArray()[1]
                    if (TextUtils.isEmpty(langName)) {
                        //默认值
                        langName = value
                    }
                    // Example: a system locale of en_US is tested as "en-us", ignoring case. A
                    // value containing it goes to the front of the list and ends the scan.
                    if (value.contains(systemLang + "-" + systemCountry, ignoreCase = true)) {
                        //当前语言环境精确匹配配置的语言环境
                        compatibleLanguages.add(0, value)
                        break
                    }
                    // This is a substring test, so "en" matches any value containing "en"; the
                    // first match in array order wins unless an exact match is found.
                    if (value.contains(systemLang)) {
                        //当前语言环境与配置的语言环境匹配
                        compatibleLanguages.add(value)
                    }
                }
            }
            //默认兼容的语言环境取第一个
            if (compatibleLanguages.size > 0) {
                // Otherwise langName keeps the first configured value, or stays empty if no entry
                // contains ":".
                langName = compatibleLanguages[0]
            }
        } else {
            // With a fixed language, the stored tag is returned as it is and may be empty.
            langName = getLocalePrefValue("currentLanguage")
        }
        return langName
    }

    /**
     * 把传入的值更新到首选项中
     * @param language
     */
    fun setLanguage(language: String) {
        // An empty language switches back to following the system and leaves the old
        // currentLanguage stored.
        if (TextUtils.isEmpty(language)) {
            //跟随系统语言环境
            putLocalePref("followSystem", "1")
        } else {
            //不跟随系统语言环境
            putLocalePref("followSystem", "0")
            putLocalePref("currentLanguage", language)
        }
        // 更新缓存值
        cachedLanguage = resolveLanguage()
    }

    fun putLocalePref(key: String, value: String) {
        //多语设置相关配置存储在名为 "locale_config" 的首选项
        val pref = AppContext.application.getSharedPreferences("locale_config", Context.MODE_PRIVATE)
        // commit writes to disk synchronously on the calling thread.
        pref.edit().putString(key, value).commit()
    }
}
