/*
 * Takes a login ID on a forgot-password screen and starts verification in one of two ways. In the
 * platform app it looks up the account for the chosen user type, sends an SMS code to the mobile
 * it gets back, and opens the SMS validation page. Otherwise it passes the ID to the presenter,
 * which answers through showError or openNextStep. Every next page is opened with request code
 * 1001, and onActivityResult closes this screen when such a page returns 100 or 101.
 */
package com.quaralia.app.view

import android.content.Intent
import android.os.Bundle
import com.quaralia.app.R
import com.quaralia.app.presenter.ForgetPwdInputPresenter
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.ui.baseactivity.FrmBaseActivity
import com.quaralia.valvirio.features.login.bean.MobileBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import lib.base.app.binding.ActivityForgetPwdInputBinding
import lib.base.app.common.presenter.PresenterFactory
import app.valvirio.auth.AppTypeStore
import app.login.LoginModel
import platform.core.base.common.ui.ToastUtil
import app.core.callback.ResponseCallback

@Route(path = "/activity/forgetpwdinput")
open class FrogetPwdInputActivity : FrmBaseActivity() {
    lateinit var presenter: ForgetPwdInputPresenter
    val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityForgetPwdInputBinding.inflate(layoutInflater) }

    lateinit var loginId: String

    /**
     * Set in initView from the "userType" extra before any click can happen, and set again on each
     * platform-app click.
     */
    lateinit var userType: String // "P"-自然人；"L"-法人
    private var loginModel: LoginModel = LoginModel()
    /**
     * Reads the ID when the button is clicked, not while typing, so loginId always matches the
     * last submitted value.
     */
    private fun onNextClick() {
        loginId = binding.loginIdInput.text.toString()
        if (AppTypeStore.isPlatformApp()) {
            // The extra defaults to true, so a launch without it is treated as "P".
            val boolean = intent.getBooleanExtra("userType", true)
            userType = if (boolean) {
                "P"
            } else {
                "L"
            }
            showLoading()
            loginModel.fetchAccountInfo(loginId, userType, object : ResponseCallback<JsonObject> {
                override fun onResponse(result: JsonObject?) {
                    hideLoading()
                    // The lookup result is turned back into JSON text and mapped onto MobileBean
                    // to get the account's mobile and its login ID.
                    val mobileBean = Gson().fromJson(result.toString(), MobileBean::class.java)
                    val mobile = mobileBean.mobile
                    val loginidRes = mobileBean.loginid
                    // The code goes to the mobile returned by the lookup. On success the login ID
                    // from the server, not the typed one, is passed on, under request code 1001 so
                    // onActivityResult sees the outcome.
                    loginModel.sendVerifyCode(mobile, "03", object : ResponseCallback<JsonObject> {
                        override fun onResponse(result: JsonObject?) {
                            PageRouter.getsInstance().build("/activity/loginsmsvalidate")
                                .withString("phone", mobile)
                                .withString("loginid", loginidRes)
                                .withString("usertype", userType)
                                .navigation(this@FrogetPwdInputActivity, 1001)
                        }

                        override fun onFailure(
                                statusCode: Int,
                                errorMessage: String?,
                                errorDetail: JsonObject?
                        ) {
                            hideLoading()
                            ToastUtil.show(errorMessage)
                        }
                    })
                }

                override fun onFailure(
                        statusCode: Int,
                        errorMessage: String?,
                        errorDetail: JsonObject?
                ) {
                    hideLoading()
                    // The toast is picked from the same boolean, not from errorMessage: true shows
                    // the natural-person-not-exist text, false the legal-person one.
                    val userTypeName: String =
                            if (boolean) getString(R.string.login_natural_person_not_exist) else getString(
                                R.string.login_legal_person_not_exist
                            )
                    toast(userTypeName)
                }
            })
        } else {
            showLoading()
            // Loading stays visible until the presenter calls showError or openNextStep, both of
            // which hide it.
            presenter.loadAccountInfo(loginId = loginId)
        }
    }

    open fun showError(msg: String?) {
        hideLoading()
        toast(msg)
    }

    /**
     * openNext true opens the SMS tip page with the last clicked loginId and isphonelogin false.
     * false opens the login-ways tip page with ways set to 4. Both use request code 1001.
     */
    open fun openNextStep(openNext: Boolean, mobile: String) {
        hideLoading()
        if (openNext) {
            PageRouter.getsInstance().build("/activity/loginsmstip")
                .withString("loginid", loginId)
                .withString("phone", mobile)
                .withBoolean("isphonelogin", false).navigation(getContext(), 1001)
        } else {
            PageRouter.getsInstance().build("/activity/loginwaystip").withInt("ways", 4)
                .navigation(getContext(), 1001)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from pages opened with 1001 are handled: 100 forwards the result code and
        // data to this screen's caller and closes it, 101 closes without setting a result, and any
        // other code leaves the screen open.
        if (requestCode == 1001) {
            when (resultCode) {
                100 -> {
                    setResult(resultCode, data)
                    finish()
                }
                101 -> {
                    finish()
                }
                else -> {
                }
            }
        }
    }


    /**
     * Looks up the presenter by its name string with pageControl and this activity. It must run
     * before the first non-platform click, because onNextClick uses presenter.
     */
    open fun initPresenter() {
        presenter = PresenterFactory.newInstance<ForgetPwdInputPresenter>(
            "ForgetPwdInputPresenter",
            pageControl,
            this
        )
    }

    open fun initView() {
        pageControl.getNavBar().hideLeftText()
        pageControl.getNavBar().setLeftImage(R.mipmap.img_exit_nav_btn)
        val boolean = intent.getBooleanExtra("userType", true)
        if (boolean) {
            userType = "P"
            binding.loginIdInput.setHint(resources.getString(R.string.login_hint_id))
        } else {
            userType = "L"
            binding.loginIdInput.setHint(resources.getString(R.string.login_hint_id_or_social_unified_credit_code))          //个法统一社会信用代码号
        }
        binding.loginIdInput.addTextChangedListener(LoginIdWatcher(binding))
        binding.nextButton.setOnClickListener {
            onNextClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(binding.root)
        // Set right after the layout, so the screen slides in from the right.
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
        initView()
        initPresenter()
    }
}
