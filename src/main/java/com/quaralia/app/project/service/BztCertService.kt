/*
 * Runs certificate operations for a caller that starts this Android service with an intent whose
 * "action" extra names the operation and whose other string extras carry its arguments.
 * onStartCommand counts the request in pendingRequests, turns the extras into a User, an
 * Enterprise, an EncKeyInfo or plain values, and hands them to a method ending in 2. That method
 * calls MKeyFactory or CertSdk with this service as context. The outcome comes back through one of
 * the callback overrides, which passes it to a lambda held in BztCertHelper, clears that slot and
 * calls stopIfIdle. The listener has to be in the matching BztCertHelper slot by the time the
 * result arrives, because an empty slot drops the result.
 */
package com.quaralia.app.project.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.renlelio.mkey.sof.entity.EncKeyInfo
import com.renlelio.mkey.sof.entity.Enterprise
import com.renlelio.mkey.sof.entity.GenCSRResultVo
import com.renlelio.mkey.sof.entity.ResultVo
import com.renlelio.mkey.sof.entity.User
import com.renlelio.mkey.sof.factory.MKeyFactory
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack
import com.renlelio.mkey.sof.interfaces.InitializeCallBack
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack
import com.quaralia.workarea.bzt.util.BztCertHelper

import base.frame.cert.sdk.helper.CertSdk

/**
 * Implements all eleven callback interfaces whose results this service forwards. The callbacks
 * share three BztCertHelper slots: callback for initialize and saveCert, genCsrCallback for both
 * CSR actions, and certCallback for the seven apply, reapply, update and delay actions.
 */
class BztCertService:Service(), InitializeCallBack, ApplyUserCertCallBack, ApplyEnterpriseCertCallBack,
    ReApplyEnterpriseCertCallBack,
    GenUserCSRCallBack, UpdateCertCallBack, DelayCertCallBack,
    ReApplyUserCertCallBack, SaveCertCallBack,
    GenEnterpriseCSRCallBack,UpdateEntInfoCallBack
{
    // Number of started actions whose callback has not yet arrived. onStartCommand raises it once
    // per intent, and stopIfIdle or the unknown-action branch lowers it. AtomicInteger keeps
    // increments and decrements from being lost if callbacks run on a different thread than
    // onStartCommand.
    private val pendingRequests = java.util.concurrent.atomic.AtomicInteger(0)

    // Called at the end of every callback. Example: two actions started give a count of 2. The
    // first callback drops it to 1 and the service keeps running; the second drops it to 0 and the
    // service stops.
    private fun stopIfIdle() {
        if (pendingRequests.decrementAndGet() <= 0) {
            // If more callbacks arrive than starts were counted, decrementAndGet goes below zero.
            // Resetting to 0 makes the next start count from 1 again instead of from a negative
            // number.
            pendingRequests.set(0)
            // stopSelf() without a start id stops the service no matter which start request came
            // last, so the count alone decides whether work is outstanding.
            stopSelf()
        }
    }
    // Binding is not offered: the method prints a line and then throws
    // UnsupportedOperationException, so clients reach this service only through start intents
    // handled in onStartCommand.
    override fun onBind(intent: Intent?): IBinder? {
        println("---Return the communication channel to the service.--->>")
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing action extra gives an empty string, which matches no branch
        // and lands in else.
        val acStr = intent?.getStringExtra("action")?: ""
        // Counted before dispatch for every intent. The else branch takes it back for an action
        // with no case, since no callback will follow to lower it.
        pendingRequests.incrementAndGet()
        // Every argument is read with getStringExtra, so numbers must be sent as strings. A
        // missing text extra becomes an empty string, and a missing numeric one takes the default
        // written beside its toInt call.
        when(acStr){
            "initialize"->{
                val businessUserName = intent?.getStringExtra("businessUserName")?: ""
                val  businessNO = intent?.getStringExtra("businessNO")?: ""
                val  appToken = intent?.getStringExtra("appToken")?: ""
                // initialize is the only action routed through MKeyFactory instead of CertSdk; its
                // result returns through initializeCallBack into BztCertHelper.callback.
                initialize2(businessUserName,businessNO,appToken)
            }
            "genUserCSR"->{
                // The User is filled field by field from extras of the same names. applyUserCert
                // and reApplyUserCert build it with the same lines, so a new user field has to be
                // added in all three branches.
                val user = User()
                val userName = intent?.getStringExtra("userName")?: ""
                user.userName = userName
                // cardType is 1 when the extra is absent. A present value that is not a decimal
                // integer, such as an empty string, makes toInt throw NumberFormatException out of
                // onStartCommand.
                val cardType = (intent?.getStringExtra("cardType")?: "1").toInt()
                user.cardType = cardType
                val cardNo = intent?.getStringExtra("cardNo")?: ""
                user.cardNo = cardNo
                val mobile = intent?.getStringExtra("mobile")?: ""
                user.mobile = mobile
                val address = intent?.getStringExtra("address")?: ""
                user.address = address
                val zipcode = intent?.getStringExtra("zipcode")?: ""
                user.zipcode = zipcode
                val email = intent?.getStringExtra("email")?: ""
                user.email = email
                // gender follows the same rule as cardType: absent gives 1, and non-numeric text
                // throws on toInt.
                val gender = (intent?.getStringExtra("gender")?: "1").toInt()
                user.gender = gender
                val province = intent?.getStringExtra("province")?: ""
                user.province = province
                val city = intent?.getStringExtra("city")?: ""
                user.city = city
                val unit = intent?.getStringExtra("unit")?: ""
                user.unit = unit
                val country = intent?.getStringExtra("country")?: ""
                user.country = country
                val org = intent?.getStringExtra("org")?: ""
                user.org = org
                val pin = intent?.getStringExtra("pin")?: ""
                // The user CSR takes no month or param, and its result arrives through
                // genUserCSRCallBack into BztCertHelper.genCsrCallback.
                genUserCSR2(user, pin)
            }
            "updateCert"->{
                val pin = intent?.getStringExtra("pin")?: ""
                // month is 12 when absent; for example, an intent with only pin and param calls
                // updateCert(pin, 12, param).
                val month = (intent?.getStringExtra("month")?: "12").toInt()
                val param = intent?.getStringExtra("param")?: ""
                updateCert2( pin,month,param)
            }
            "delayCert"->{
                // delayCert reads no pin extra, only month (default 12) and param.
                val month = (intent?.getStringExtra("month")?: "12").toInt()
                val param = intent?.getStringExtra("param")?: ""
                delayCert2(month,param)
            }
            "applyUserCert"->{
                // Same User mapping as genUserCSR, followed by month and param for the application
                // itself.
                val user = User()
                val userName = intent?.getStringExtra("userName")?: ""
                user.userName = userName
                val cardType = (intent?.getStringExtra("cardType")?: "1").toInt()
                user.cardType = cardType
                val cardNo = intent?.getStringExtra("cardNo")?: ""
                user.cardNo = cardNo
                val mobile = intent?.getStringExtra("mobile")?: ""
                user.mobile = mobile
                val address = intent?.getStringExtra("address")?: ""
                user.address = address
                val zipcode = intent?.getStringExtra("zipcode")?: ""
                user.zipcode = zipcode
                val email = intent?.getStringExtra("email")?: ""
                user.email = email
                val gender = (intent?.getStringExtra("gender")?: "1").toInt()
                user.gender = gender
                val province = intent?.getStringExtra("province")?: ""
                user.province = province
                val city = intent?.getStringExtra("city")?: ""
                user.city = city
                val unit = intent?.getStringExtra("unit")?: ""
                user.unit = unit
                val country = intent?.getStringExtra("country")?: ""
                user.country = country
                val org = intent?.getStringExtra("org")?: ""
                user.org = org
                val pin = intent?.getStringExtra("pin")?: ""
                // Absent month gives 12; non-numeric text throws on toInt.
                val month = (intent?.getStringExtra("month")?: "12").toInt()
                val param = intent?.getStringExtra("param")?: ""
                // applyUserCert2 takes month before pin, while the CertSdk call inside it passes
                // pin before month.
                applyUserCert2(user, month, pin, param)
            }
            "reApplyUserCert"->{
                val user = User()
                val userName = intent?.getStringExtra("userName")?: ""
                user.userName = userName
                val cardType = (intent?.getStringExtra("cardType")?: "1").toInt()
                user.cardType = cardType
                val cardNo = intent?.getStringExtra("cardNo")?: ""
                user.cardNo = cardNo
                val mobile = intent?.getStringExtra("mobile")?: ""
                user.mobile = mobile
                val address = intent?.getStringExtra("address")?: ""
                user.address = address
                val zipcode = intent?.getStringExtra("zipcode")?: ""
                user.zipcode = zipcode
                val email = intent?.getStringExtra("email")?: ""
                user.email = email
                val gender = (intent?.getStringExtra("gender")?: "1").toInt()
                user.gender = gender
                val province = intent?.getStringExtra("province")?: ""
                user.province = province
                val city = intent?.getStringExtra("city")?: ""
                user.city = city
                val unit = intent?.getStringExtra("unit")?: ""
                user.unit = unit
                val country = intent?.getStringExtra("country")?: ""
                user.country = country
                val org = intent?.getStringExtra("org")?: ""
                user.org = org
                val pin = intent?.getStringExtra("pin")?: ""
                // No month is read here; certSerial takes its place and is an empty string when
                // absent.
                val certSerial = intent?.getStringExtra("certSerial")?: ""
                val param = intent?.getStringExtra("param")?: ""
                // reApplyUserCert2 takes certSerial before pin, while CertSdk receives pin before
                // certSerial.
                reApplyUserCert2(user, certSerial, pin, param)
            }
            "applyEnterpriseCert"->{
                // The Enterprise is built from extras of the same names. The same block appears in
                // reApplyEnterpriseCert, updateEntInfo and genEnterpriseCSR, so a change to the
                // enterprise extras has to be made in all four.
                val enterprise = Enterprise()
                val entName = intent?.getStringExtra("entName")?: ""
                enterprise.entName = entName
                val entCreditCode = intent?.getStringExtra("entCreditCode")?: ""
                enterprise.entCreditCode = entCreditCode
                val entRegNo = intent?.getStringExtra("entRegNo")?: ""
                enterprise.entRegNo = entRegNo
                val entOrgCode = intent?.getStringExtra("entOrgCode")?: ""
                enterprise.entOrgCode = entOrgCode
                val entTINNo = intent?.getStringExtra("entTINNo")?: ""
                enterprise.entTINNo = entTINNo
                val province = intent?.getStringExtra("province")?: ""
                enterprise.province = province
                val city = intent?.getStringExtra("city")?: ""
                enterprise.city = city
                val country = intent?.getStringExtra("country")?: ""
                enterprise.country = country
                val zipCode = intent?.getStringExtra("zipCode")?: ""
                enterprise.zipCode = zipCode
                val email = intent?.getStringExtra("email")?: ""
                enterprise.email = email
                val fax = intent?.getStringExtra("fax")?: ""
                enterprise.fax = fax
                val contactMan = intent?.getStringExtra("contactMan")?: ""
                enterprise.contactMan = contactMan
                // contactCardType and contactGender are 1 when absent, and non-numeric text throws
                // on toInt, as with the user fields.
                val contactCardType = (intent?.getStringExtra("contactCardType")?: "1").toInt()
                enterprise.contactCardType = contactCardType
                val contactCardNo = intent?.getStringExtra("contactCardNo")?: ""
                enterprise.contactCardNo = contactCardNo
                val contactGender = (intent?.getStringExtra("contactGender")?: "1").toInt()
                enterprise.contactGender = contactGender
                val contactEmail = intent?.getStringExtra("contactEmail")?: ""
                enterprise.contactEmail = contactEmail
                // The extra key is contactMobile while the Enterprise property is contactMoblie;
                // senders must use the key as written in getStringExtra.
                val contactMoblie = intent?.getStringExtra("contactMobile")?: ""
                enterprise.contactMoblie = contactMoblie
                val contactAddress = intent?.getStringExtra("contactAddress")?: ""
                enterprise.contactAddress = contactAddress
                val contactZipCode = intent?.getStringExtra("contactZipCode")?: ""
                enterprise.contactZipCode = contactZipCode
                val contactProvince = intent?.getStringExtra("contactProvince")?: ""
                enterprise.contactProvince = contactProvince
                val contactCity = intent?.getStringExtra("contactCity")?: ""
                enterprise.contactCity = contactCity
                val contactUnit = intent?.getStringExtra("contactUnit")?: ""
                enterprise.contactUnit = contactUnit
                val contactOrg = intent?.getStringExtra("contactOrg")?: ""
                enterprise.contactOrg = contactOrg
                val pin = intent?.getStringExtra("pin")?: ""
                val month = (intent?.getStringExtra("month")?: "12").toInt()
                val param = intent?.getStringExtra("param")?: ""
                // applyEnterpriseCert2 takes month before pin, and CertSdk receives pin before
                // month.
                applyEnterpriseCert2( enterprise,month,  pin,   param)
            }
            "reApplyEnterpriseCert"->{
                val enterprise = Enterprise()
                val entName = intent?.getStringExtra("entName")?: ""
                enterprise.entName = entName
                val entCreditCode = intent?.getStringExtra("entCreditCode")?: ""
                enterprise.entCreditCode = entCreditCode
                val entRegNo = intent?.getStringExtra("entRegNo")?: ""
                enterprise.entRegNo = entRegNo
                val entOrgCode = intent?.getStringExtra("entOrgCode")?: ""
                enterprise.entOrgCode = entOrgCode
                val entTINNo = intent?.getStringExtra("entTINNo")?: ""
                enterprise.entTINNo = entTINNo
                val province = intent?.getStringExtra("province")?: ""
                enterprise.province = province
                val city = intent?.getStringExtra("city")?: ""
                enterprise.city = city
                val country = intent?.getStringExtra("country")?: ""
                enterprise.country = country
                val zipCode = intent?.getStringExtra("zipCode")?: ""
                enterprise.zipCode = zipCode
                val email = intent?.getStringExtra("email")?: ""
                enterprise.email = email
                val fax = intent?.getStringExtra("fax")?: ""
                enterprise.fax = fax
                val contactMan = intent?.getStringExtra("contactMan")?: ""
                enterprise.contactMan = contactMan
                val contactCardType = (intent?.getStringExtra("contactCardType")?: "1").toInt()
                enterprise.contactCardType = contactCardType
                val contactCardNo = intent?.getStringExtra("contactCardNo")?: ""
                enterprise.contactCardNo = contactCardNo
                val contactGender = (intent?.getStringExtra("contactGender")?: "1").toInt()
                enterprise.contactGender = contactGender
                val contactEmail = intent?.getStringExtra("contactEmail")?: ""
                enterprise.contactEmail = contactEmail
                val contactMoblie = intent?.getStringExtra("contactMobile")?: ""
                enterprise.contactMoblie = contactMoblie
                val contactAddress = intent?.getStringExtra("contactAddress")?: ""
                enterprise.contactAddress = contactAddress
                val contactZipCode = intent?.getStringExtra("contactZipCode")?: ""
                enterprise.contactZipCode = contactZipCode
                val contactProvince = intent?.getStringExtra("contactProvince")?: ""
                enterprise.contactProvince = contactProvince
                val contactCity = intent?.getStringExtra("contactCity")?: ""
                enterprise.contactCity = contactCity
                val contactUnit = intent?.getStringExtra("contactUnit")?: ""
                enterprise.contactUnit = contactUnit
                val contactOrg = intent?.getStringExtra("contactOrg")?: ""
                enterprise.contactOrg = contactOrg
                val pin = intent?.getStringExtra("pin")?: ""
                val certSerial = intent?.getStringExtra("certSerial")?: ""
                val param = intent?.getStringExtra("param")?: ""
                // certSerial is read instead of month; CertSdk receives pin before certSerial, the
                // reverse of reApplyEnterpriseCert2's own order.
                reApplyEnterpriseCert2( enterprise,certSerial,pin,   param)
            }
            "updateEntInfo"->{
                // updateEntInfo reads pin and param but no month or certSerial; its result goes
                // through updateEntInfoCallBack into certCallback, like the apply actions.
                val enterprise = Enterprise()
                val entName = intent?.getStringExtra("entName")?: ""
                enterprise.entName = entName
                val entCreditCode = intent?.getStringExtra("entCreditCode")?: ""
                enterprise.entCreditCode = entCreditCode
                val entRegNo = intent?.getStringExtra("entRegNo")?: ""
                enterprise.entRegNo = entRegNo
                val entOrgCode = intent?.getStringExtra("entOrgCode")?: ""
                enterprise.entOrgCode = entOrgCode
                val entTINNo = intent?.getStringExtra("entTINNo")?: ""
                enterprise.entTINNo = entTINNo
                val province = intent?.getStringExtra("province")?: ""
                enterprise.province = province
                val city = intent?.getStringExtra("city")?: ""
                enterprise.city = city
                val country = intent?.getStringExtra("country")?: ""
                enterprise.country = country
                val zipCode = intent?.getStringExtra("zipCode")?: ""
                enterprise.zipCode = zipCode
                val email = intent?.getStringExtra("email")?: ""
                enterprise.email = email
                val fax = intent?.getStringExtra("fax")?: ""
                enterprise.fax = fax
                val contactMan = intent?.getStringExtra("contactMan")?: ""
                enterprise.contactMan = contactMan
                val contactCardType = (intent?.getStringExtra("contactCardType")?: "1").toInt()
                enterprise.contactCardType = contactCardType
                val contactCardNo = intent?.getStringExtra("contactCardNo")?: ""
                enterprise.contactCardNo = contactCardNo
                val contactGender = (intent?.getStringExtra("contactGender")?: "1").toInt()
                enterprise.contactGender = contactGender
                val contactEmail = intent?.getStringExtra("contactEmail")?: ""
                enterprise.contactEmail = contactEmail
                val contactMoblie = intent?.getStringExtra("contactMobile")?: ""
                enterprise.contactMoblie = contactMoblie
                val contactAddress = intent?.getStringExtra("contactAddress")?: ""
                enterprise.contactAddress = contactAddress
                val contactZipCode = intent?.getStringExtra("contactZipCode")?: ""
                enterprise.contactZipCode = contactZipCode
                val contactProvince = intent?.getStringExtra("contactProvince")?: ""
                enterprise.contactProvince = contactProvince
                val contactCity = intent?.getStringExtra("contactCity")?: ""
                enterprise.contactCity = contactCity
                val contactUnit = intent?.getStringExtra("contactUnit")?: ""
                enterprise.contactUnit = contactUnit
                val contactOrg = intent?.getStringExtra("contactOrg")?: ""
                enterprise.contactOrg = contactOrg
                val pin = intent?.getStringExtra("pin")?: ""
                val param = intent?.getStringExtra("param")?: ""
                updateEntInfo2(enterprise,pin,param)
            }
            "genEnterpriseCSR"->{
                // The enterprise CSR reads only the enterprise fields and pin, with no param, and
                // reports through genEnterpriseCSRCallBack into genCsrCallback.
                val enterprise = Enterprise()
                val entName = intent?.getStringExtra("entName")?: ""
                enterprise.entName = entName
                val entCreditCode = intent?.getStringExtra("entCreditCode")?: ""
                enterprise.entCreditCode = entCreditCode
                val entRegNo = intent?.getStringExtra("entRegNo")?: ""
                enterprise.entRegNo = entRegNo
                val entOrgCode = intent?.getStringExtra("entOrgCode")?: ""
                enterprise.entOrgCode = entOrgCode
                val entTINNo = intent?.getStringExtra("entTINNo")?: ""
                enterprise.entTINNo = entTINNo
                val province = intent?.getStringExtra("province")?: ""
                enterprise.province = province
                val city = intent?.getStringExtra("city")?: ""
                enterprise.city = city
                val country = intent?.getStringExtra("country")?: ""
                enterprise.country = country
                val zipCode = intent?.getStringExtra("zipCode")?: ""
                enterprise.zipCode = zipCode
                val email = intent?.getStringExtra("email")?: ""
                enterprise.email = email
                val fax = intent?.getStringExtra("fax")?: ""
                enterprise.fax = fax
                val contactMan = intent?.getStringExtra("contactMan")?: ""
                enterprise.contactMan = contactMan
                val contactCardType = (intent?.getStringExtra("contactCardType")?: "1").toInt()
                enterprise.contactCardType = contactCardType
                val contactCardNo = intent?.getStringExtra("contactCardNo")?: ""
                enterprise.contactCardNo = contactCardNo
                val contactGender = (intent?.getStringExtra("contactGender")?: "1").toInt()
                enterprise.contactGender = contactGender
                val contactEmail = intent?.getStringExtra("contactEmail")?: ""
                enterprise.contactEmail = contactEmail
                val contactMoblie = intent?.getStringExtra("contactMobile")?: ""
                enterprise.contactMoblie = contactMoblie
                val contactAddress = intent?.getStringExtra("contactAddress")?: ""
                enterprise.contactAddress = contactAddress
                val contactZipCode = intent?.getStringExtra("contactZipCode")?: ""
                enterprise.contactZipCode = contactZipCode
                val contactProvince = intent?.getStringExtra("contactProvince")?: ""
                enterprise.contactProvince = contactProvince
                val contactCity = intent?.getStringExtra("contactCity")?: ""
                enterprise.contactCity = contactCity
                val contactUnit = intent?.getStringExtra("contactUnit")?: ""
                enterprise.contactUnit = contactUnit
                val contactOrg = intent?.getStringExtra("contactOrg")?: ""
                enterprise.contactOrg = contactOrg
                val pin = intent?.getStringExtra("pin")?: ""
                genEnterpriseCSR2( enterprise,pin)
            }
            "saveCert"->{
                // saveCert has no numeric extras, so nothing in this branch parses with toInt.
                val signCert = intent?.getStringExtra("signCert")?: ""
                val encCert = intent?.getStringExtra("encCert")?: ""
                // Only encKey, encKeyType and symAlg go into EncKeyInfo; fillMode and pin are read
                // separately and passed beside it.
                val encKeyInfo = EncKeyInfo()
                val encKey = intent?.getStringExtra("encKey")?: ""
                encKeyInfo.encKey= encKey
                val encKeyType = intent?.getStringExtra("encKeyType")?: ""
                encKeyInfo.encKeyType = encKeyType
                val symAlg = intent?.getStringExtra("symAlg")?: ""
                encKeyInfo.symAlg = symAlg
                val fillMode = intent?.getStringExtra("fillMode")?: ""
                val pin = intent?.getStringExtra("pin")?: ""
                saveCert2( signCert, encCert, encKeyInfo, fillMode, pin)
            }
            else -> pendingRequests.decrementAndGet()
        }
        // The restart mode comes from the base Service implementation; whether the service keeps
        // running is decided later by stopIfIdle.
        return super.onStartCommand(intent, flags, startId)
    }
    fun initialize2(businessUserName:String,businessNO:String,appToken:String){
        // Uses the pin-capable MKey instance from MKeyFactory with this service as context.
        // Nothing is returned here; the outcome reaches the caller only through
        // initializeCallBack.
        MKeyFactory.getMKeyWithPinInstance().setContext(this).initialize(businessUserName,businessNO,appToken)
    }

    override fun initializeCallBack(result: ResultVo?) {
        // The result may be null and is passed on as it is; if no listener is stored, it is
        // dropped.
        BztCertHelper.callback?.invoke(result)
        // Clearing after invoke means each stored listener gets at most one result. If initialize
        // and saveCert are both waiting, the first result takes the listener and the second finds
        // null, though stopIfIdle still counts it.
        BztCertHelper.callback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun genUserCSR2(user: User,pin:String){
        // CertSdk.instance gets this service as context before each call, here and in every other
        // CertSdk wrapper below.
        CertSdk.instance.setContext(this).genUserCSR(user,pin)
    }
    override fun genUserCSRCallBack(result: GenCSRResultVo?) {
        // Both CSR callbacks feed genCsrCallback; whichever result arrives first consumes the
        // stored listener.
        BztCertHelper.genCsrCallback?.invoke(result)
        BztCertHelper.genCsrCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun applyUserCert2(user:User,month:Int,pin:String,param:String){
        // The month and pin order is swapped for CertSdk; see the note in onStartCommand.
        CertSdk.instance.setContext(this).applyUserCert(user,pin,month,param)
    }

    override fun applyUserCertCallBack(result: ApplyCertResultVo?) {
        // certCallback is shared by seven actions, so with two of them in flight only the first
        // result reaches the stored listener.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun reApplyUserCert2(user: User,certSerial:String,pin: String,param:String){
        // certSerial and pin swap places for CertSdk.
        CertSdk.instance.setContext(this).reApplyUserCert(user,pin,certSerial,param)
    }

    override fun reApplyUserCertCallBack(result: ApplyCertResultVo?) {
        // Delivers the reapplied user certificate result through the shared certCallback slot and
        // clears it.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun applyEnterpriseCert2(enterprise: Enterprise,month: Int,pin:String,param: String){
        // Month and pin swap places for CertSdk here as well.
        CertSdk.instance.setContext(this).applyEnterpriseCert(enterprise,pin,month,param)
    }
    override fun applyEnterpriseCertCallBack(result: ApplyCertResultVo?) {
        // Hands the enterprise result to certCallback and clears it, the same handling the user
        // apply callback uses.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun updateEntInfo2(enterprise: Enterprise,pin: String,param:String){
        // No month or serial is passed; the enterprise record, pin and param go through in that
        // order.
        CertSdk.instance.setContext(this).updateEntInfo(enterprise,pin,param)
    }
    override fun updateEntInfoCallBack(result: ApplyCertResultVo?) {
        // Uses certCallback even though the action only updates enterprise data.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        // The service is stopped only once no other started action is still waiting for its
        // result. Every callback below stops the service the same way.
        stopIfIdle()
    }

    fun reApplyEnterpriseCert2(enterprise:Enterprise,certSerial:String,pin: String,param:String){
        // certSerial and pin swap places for CertSdk.
        CertSdk.instance.setContext(this).reApplyEnterpriseCert(enterprise,pin,certSerial,param)
    }
    override fun reApplyEnterpriseCertCallBack(result: ApplyCertResultVo?) {
        // Forwards to certCallback and clears it before the pending count is lowered.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun genEnterpriseCSR2(enterprise:Enterprise,pin: String){
        // Only the enterprise record and pin are passed; the CSR result type is GenCSRResultVo,
        // not ApplyCertResultVo.
        CertSdk.instance.setContext(this).genEnterpriseCSR(enterprise,pin)
    }
    override fun genEnterpriseCSRCallBack(result: GenCSRResultVo?) {
        // Shares genCsrCallback with the user CSR callback and clears it the same way.
        BztCertHelper.genCsrCallback?.invoke(result)
        BztCertHelper.genCsrCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun saveCert2(signCert: String, encCert: String, encKeyInfo: EncKeyInfo, fillMode: String, pin: String){
        // Arguments reach CertSdk in the order they were read from the intent, with no reordering.
        CertSdk.instance.setContext(this).saveCert(signCert, encCert, encKeyInfo, fillMode, pin)
    }
    override fun saveCertCallBack(result: ResultVo?) {
        // Uses the same callback slot as initializeCallBack, since both report a plain ResultVo.
        BztCertHelper.callback?.invoke(result)
        BztCertHelper.callback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun updateCert2(pin:String,month:Int,param: String){
        // Argument order pin, month, param is kept unchanged for CertSdk.
        CertSdk.instance.setContext(this).updateCert(pin,month,param)
    }
    override fun updateCertCallBack(result: ApplyCertResultVo?) {
        // Forwards the renewal result to certCallback and clears it.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        //释放运行的Service
        stopIfIdle()
    }

    fun delayCert2(month:Int,param:String){
        // Only month and param are passed; no pin reaches CertSdk for this action.
        CertSdk.instance.setContext(this).delayCert(month,param)
    }
    override fun delayCertCallBack(result: ApplyCertResultVo?) {
        // Last of the certCallback users; like the others, it clears the slot before lowering the
        // pending count.
        BztCertHelper.certCallback?.invoke(result)
        BztCertHelper.certCallback = null
        //释放运行的Service
        stopIfIdle()
    }
}
