/*
 * Fetches account info for a login id through LoginCheckModel. It caches the face and phone
 * binding flags and the admin contact strings in ConfigStore, then tells the activity which next
 * step to open. A failure shows the error message instead.
 */
package com.quaralia.app.presenter

import com.quaralia.app.view.FrogetPwdInputActivity
import com.google.gson.JsonObject
import app.login.LoginModel
import app.core.callback.ResponseCallback
import lib.frame.app.model.LoginCheckModel
import app.common.ConfigStore
import ui.search.PageHost

open class ForgetPwdInputPresenter(control: PageHost, private val view: FrogetPwdInputActivity) {

    /**
     * Declared without an initializer and assigned in the init block.
     */
    private val loginModel: LoginCheckModel
    fun loadAccountInfo(loginId: String) {
        loginModel.getAccountInfo(loginId, object : ResponseCallback<JsonObject?> {
            override fun onResponse(data: JsonObject?) {
                // A null body ends the call without touching the view, so neither a next step nor
                // an error appears.
                if (data != null) {
                    // A flag is true only when its key exists and its value is the integer 1; a
                    // value of 2, or a missing key, gives false. Flags are stored as "true" or
                    // "false" under keys prefixed with the login id, such as "u42_isFace".
                    val cellPhonebinding = data.has("cellphonebinding") && data["cellphonebinding"].asInt == 1
                    val faceBinding = data.has("facebinding") && data["facebinding"].asInt == 1
                    ConfigStore.putString("${loginId}_isFace", faceBinding.toString())
                    ConfigStore.putString("${loginId}_isPhone", cellPhonebinding.toString())
                    val admin = if(data.has("admin")) data["admin"].asString else ""
                    val adminPhone = if(data.has("adminphone")) data["adminphone"].asString else ""
                    // These keys are not prefixed with the login id. When the admin fields are
                    // missing, empty strings overwrite any earlier values.
                    ConfigStore.putString("admin",admin)
                    ConfigStore.putString("adminphone",adminPhone)
                    if (data.has("cellphone")) {
                        val phone = data["cellphone"].asString
                        view.openNextStep(cellPhonebinding, phone)
                    } else {
                        // Without a cellphone key, the next step still opens, with an empty phone.
                        view.openNextStep(cellPhonebinding, "")
                    }
                }
            }

            override fun onFailure(errorCode: Int, msg: String?, t: JsonObject?) {
                view.showError(msg)
            }
        })
    }

    init {
        loginModel = LoginCheckModel()
    }
}
