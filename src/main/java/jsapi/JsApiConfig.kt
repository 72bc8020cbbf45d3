/*
 * Builds per-module JSAPI configurations and registers them with JSBridge. A caller creates a
 * config with a module name and bridge implementation class, then calls register. That call first
 * records each ApiEnableConfig's restrictions in the shared per-module sets held by JSApiEnable,
 * then hands the class to JSBridge. The companion also serves JsAuthApi, which records
 * restrictions for individually exposed methods through registerApiConfig.
 */
package jsapi

import com.quaralia.app.jsapi.BigCardEjsApi
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.jsbridge.JSApiEnable
import com.quaralia.ejs.jsbridge.JSBridge

class JsApiConfig {

    private var implClass: Class<out IBridgeImpl?>? = null
    private var moduleName: String? = null


    fun getModuleName(): String? {
        return moduleName
    }

    /**
     * 注册JSAPI
     */
    fun register(apiEnableConfigList: List<ApiEnableConfig> = listOf()) {
        // Copies both properties into locals so the null and empty check can smart-cast them. A
        // null or empty name or a null class makes register return without touching JSApiEnable or
        // JSBridge.
        var name = moduleName
        val implClass = implClass
        if (name.isNullOrEmpty() || implClass == null) {
            return
        }
        //注册特定API能力
        for (apiEnableConfig in apiEnableConfigList) {
            // Restrictions are recorded before the module is registered, and entries from earlier
            // calls for the same module name are added to, not replaced.
            registerApiConfig(name, apiEnableConfig)
        }
        //注册JSAPI
        JSBridge.register(name, implClass)
    }

    fun setImplClass(implClass: Class<out IBridgeImpl?>?) {
        this.implClass = implClass
    }

    fun setModuleName(moduleName: String?) {
        this.moduleName = moduleName
    }

    companion object ModuleFactory {

        /**
         * Registers only the big-card module, with no API restrictions.
         */
        @JvmStatic
        fun registerDefault() {
            //卡片JSAPI
            registerBigCardApi()
        }

        /**
         * 创建配置对象
         */

        fun create(moduleName: String, iBridgeImpl: Class<out IBridgeImpl>): JsApiConfig {
            // Factory that sets both fields, so register on the returned object passes its early
            // check whenever the name is non-empty.
            val module = JsApiConfig()
            module.setModuleName(moduleName)
            module.setImplClass(iBridgeImpl)
            return module
        }

        /**
         * 注册特定API
         */
        fun registerApiConfig(moduleName: String, apiEnableConfig: ApiEnableConfig) {
            //当前API不支持H5访问
            if (!apiEnableConfig.isH5Enabled()) {
                // Each of the four checks below adds the API name to one per-module set: not
                // H5-enabled, system level, not exposed, card disabled. A default ApiEnableConfig
                // has h5Enabled, exposed and cardEnabled true and systemLevel false, so it adds
                // the name to none of them. Adding a name that is already present leaves the set
                // unchanged.
                var set = JSApiEnable.PUBLIC_EXPOSED_API[moduleName]
                if (set == null) {
                    set = mutableSetOf<String>(apiEnableConfig.getApiName())
                } else {
                    set.add(apiEnableConfig.getApiName())
                }
                // Writing the set back is what stores a newly created set. For an existing set it
                // reassigns the same instance.
                JSApiEnable.PUBLIC_EXPOSED_API[moduleName] = set
            }
            //标记模块级特殊API
            if (apiEnableConfig.isSystemLevel()) {
                var set = JSApiEnable.SYSTEM_LEVEL_LIST[moduleName]
                if (set == null) {
                    set = mutableSetOf(apiEnableConfig.getApiName())
                } else {
                    set.add(apiEnableConfig.getApiName())
                }
                JSApiEnable.SYSTEM_LEVEL_LIST[moduleName] = set
            }

            //标记在h5环境下不暴露的API
            if (!apiEnableConfig.isExposed()) {
                var set = JSApiEnable.EPTH5_UNABLE_LIST[moduleName]
                if (set == null) {
                    set = mutableSetOf(apiEnableConfig.getApiName())
                } else {
                    set.add(apiEnableConfig.getApiName())
                }
                JSApiEnable.EPTH5_UNABLE_LIST[moduleName] = set
            }

            if (!apiEnableConfig.isCardEnabled()) {
                var set = JSApiEnable.CARD_UNABLE_LIST[moduleName]
                if (set == null) {
                    set = mutableSetOf(apiEnableConfig.getApiName())
                } else {
                    set.add(apiEnableConfig.getApiName())
                }
                JSApiEnable.CARD_UNABLE_LIST[moduleName] = set
            }
        }

        /**
         * 注册BigCardJSAPI
         */
        fun registerBigCardApi() {
            // Calls register with its default empty list, so only JSBridge.register runs for this
            // module.
            create(
                BigCardEjsApi.RegisterName,
                BigCardEjsApi::class.java
            ).register()
        }


    }

    /**
     * JSAPI注册辅助类
     */
    class ApiEnableConfig {

        /**
         * Every field is private with only getters shown, so each instance keeps these defaults,
         * including the API name "*".
         */
        private var apiName: String = "*"

        /**
         * 是否H5访问支持 true-支持 false-不支持
         */
        private var h5Enabled: Boolean = true

        /***
         * 是否为模块级特殊API
         */
        private var systemLevel: Boolean = false

        /***
         * 是否在h5环境下支持 true-支持 false-不支持
         */
        private var exposed: Boolean = true

        /**
         * 是否在卡片中支持 true-支持 false-不支持
         */
        private var cardEnabled: Boolean = true

        fun isH5Enabled(): Boolean {
            return h5Enabled
        }

        fun isSystemLevel(): Boolean {
            return systemLevel
        }

        fun isCardEnabled(): Boolean {
            return cardEnabled
        }


        fun isExposed(): Boolean {
            return exposed
        }


        fun getApiName(): String {
            return apiName
        }

    }

}
