/*
 * Exposes contact-related operations to a JavaScript bridge under the name "internalcontact",
 * forwarding each one to a lazily created ECInternalContactApi. The bridge reads the name, level
 * and method list from the provide methods, and all three per-method set providers return an empty
 * set for every input. invoke dispatches by method name. jumpConstruct, jumpDetail, clickMsg and
 * clickCall first check their required string params and report the first failure through the
 * callback. Every dispatched branch passes lifecycleOwner to the delegate, so injectLifecycleOwner
 * must be called before invoke reaches any known method.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.quaralia.valvirio.api.ECInternalContactApi
import com.google.gson.JsonObject
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder

@Keep
class ECInternalContactApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Built on first access, from provideApi or a forwarding branch, and shared by every later
     * call; the default lazy synchronizes that first creation.
     */
    val api by
    lazy { ECInternalContactApi() }

    /**
     * Read by all nine forwarding branches. Until injectLifecycleOwner sets it, any known method
     * name makes invoke throw UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Replacing the owner affects only calls made after this point.
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun provideApiName(): String {
        return "internalcontact"
    }

    override fun provideApiLevel(): Int {
        return 1
    }

    override fun provideApi(): ECInternalContactApi {
        return api
    }

    /**
     * Builds a new 9-entry list per call, naming exactly the methods invoke dispatches. A name
     * added only here would reach the ignored else branch.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val names = ArrayList<String>()
        names.add("jumpMyComputer")
        names.add("jumpMyChatGroups")
        names.add("jumpSearch")
        names.add("manageMyGroup")
        names.add("jumpConstruct")
        names.add("jumpDetail")
        names.add("jumpMyGroups")
        names.add("clickMsg")
        names.add("clickCall")
        return names
    }

    /**
     * Returns a fresh empty set for each known method, for unknown names and for null. A new
     * instance is built each time, so callers may change it.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        if (methodName == null) {
            return HashSet()
        }

        return when (methodName) {
            "jumpMyComputer" -> {
                HashSet()
            }
            "jumpMyChatGroups" -> {
                HashSet()
            }
            "jumpSearch" -> {
                HashSet()
            }
            "manageMyGroup" -> {
                HashSet()
            }
            "jumpConstruct" -> {
                HashSet()
            }
            "jumpDetail" -> {
                HashSet()
            }
            "jumpMyGroups" -> {
                HashSet()
            }
            "clickMsg" -> {
                HashSet()
            }
            "clickCall" -> {
                HashSet()
            }

            else -> HashSet()
        }
    }

    /**
     * Like the whitelist, this gives a fresh empty set for every input, including null.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        if (methodName == null) {
            return HashSet()
        }

        return when (methodName) {
            "jumpMyComputer" -> {
                HashSet()
            }
            "jumpMyChatGroups" -> {
                HashSet()
            }
            "jumpSearch" -> {
                HashSet()
            }
            "manageMyGroup" -> {
                HashSet()
            }
            "jumpConstruct" -> {
                HashSet()
            }
            "jumpDetail" -> {
                HashSet()
            }
            "jumpMyGroups" -> {
                HashSet()
            }
            "clickMsg" -> {
                HashSet()
            }
            "clickCall" -> {
                HashSet()
            }

            else -> HashSet()
        }
    }

    /**
     * Also empty for every input. Giving a method a non-empty set means changing its branch here,
     * not adding a new case.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        if (methodName == null) {
            return HashSet()
        }

        return when (methodName) {
            "jumpMyComputer" -> {
                HashSet()
            }
            "jumpMyChatGroups" -> {
                HashSet()
            }
            "jumpSearch" -> {
                HashSet()
            }
            "manageMyGroup" -> {
                HashSet()
            }
            "jumpConstruct" -> {
                HashSet()
            }
            "jumpDetail" -> {
                HashSet()
            }
            "jumpMyGroups" -> {
                HashSet()
            }
            "clickMsg" -> {
                HashSet()
            }
            "clickCall" -> {
                HashSet()
            }

            else -> HashSet()
        }
    }

    /**
     * A null or empty method, or an unknown name, returns with no callback. A failed param check
     * calls back with JsResponseBuilder.error and skips the delegate. A null callback makes such a
     * failure silent.
     */
    override fun invoke(
        module: String?,
        method: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        val methodName = method ?: return
        if (methodName.isEmpty()) {
            return
        }

        when (method) {
            "jumpMyComputer" -> {
                api.jumpMyComputer(lifecycleOwner, params, callback)
            }
            "jumpMyChatGroups" -> {
                api.jumpMyChatGroups(lifecycleOwner, params, callback)
            }
            "jumpSearch" -> {
                api.jumpSearch(lifecycleOwner, params, callback)
            }
            "manageMyGroup" -> {
                api.manageMyGroup(lifecycleOwner, params, callback)
            }
            "jumpConstruct" -> {
                // Checks ouguid, ouname, dimensiongguid and title in that order and stops at the
                // first failure. Example: {"ouguid":"a","ouname":""} reports only "required string
                // param: ouname", and later fields are not examined. Numbers pass as their string
                // form, whitespace-only strings pass, and an object or array value makes asString
                // throw into the catch below.
                try {
                    val ouguid = params?.get("ouguid")
                    if (ouguid == null || ouguid.isJsonNull || ouguid.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: ouguid"))
                        return
                    }

                    // params is non-null here because the ouguid check already passed, so the safe
                    // call only repeats an earlier guarantee.
                    val ouname = params?.get("ouname")
                    if (ouname == null || ouname.isJsonNull || ouname.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: ouname"))
                        return
                    }

                    val dimensiongguid = params?.get("dimensiongguid")
                    if (dimensiongguid == null || dimensiongguid.isJsonNull || dimensiongguid.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: dimensiongguid"))
                        return
                    }

                    val title = params?.get("title")
                    if (title == null || title.isJsonNull || title.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: title"))
                        return
                    }

                } catch (e: Exception) {
                    // Any exception from a check, such as asString on a JSON object, is returned
                    // through the callback as e.toString().
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // Gets the original params object, not the checked values, so the delegate reads
                // these fields again itself.
                api.jumpConstruct(lifecycleOwner, params, callback)
            }
            "jumpDetail" -> {
                // userguid must be present, not JSON null and non-empty. Example:
                // {"userguid":null} is rejected with "required string param: userguid".
                try {
                    val userguid = params?.get("userguid")
                    if (userguid == null || userguid.isJsonNull || userguid.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: userguid"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.jumpDetail(lifecycleOwner, params, callback)
            }
            "jumpMyGroups" -> {
                api.jumpMyGroups(lifecycleOwner, params, callback)
            }
            "clickMsg" -> {
                // sequenceid passes as a number too, since asString of 42 is "42"; only a missing,
                // null or empty value is rejected.
                try {
                    val sequenceid = params?.get("sequenceid")
                    if (sequenceid == null || sequenceid.isJsonNull || sequenceid.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: sequenceid"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.clickMsg(lifecycleOwner, params, callback)
            }
            "clickCall" -> {
                // mobile is checked only for presence and non-emptiness, so its format is not
                // checked before forwarding.
                try {
                    val mobile = params?.get("mobile")
                    if (mobile == null || mobile.isJsonNull || mobile.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: mobile"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // Reached only after the mobile check; the delegate also receives lifecycleOwner,
                // which must have been injected.
                api.clickCall(lifecycleOwner, params, callback)
            }
            else -> {
                // ignored
            }
        }

    }
}
