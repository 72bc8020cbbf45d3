package com.quaralia.app.impl;

/**
 * Contract of the LoginSmsValidate screen; its presenter is created by name through ComponentFactory.
 */
public interface ILoginSmsValidate {
    interface IPresenter {
        void getSmsCodeByLoginId();
        void getSmsCodeByPhoneNumber(String phoneNumber);
        void setLoginId(String loginId);
        String smsGetLastTimekey(String data);
        void smsLoginByLoginId(String smsCode);
        void smsLoginByPhone(String phoneNum, String smsCode);
        Integer smsTimeLag(String smskey);
        int smsTimeLagPlat();
        void start();
        void onDestroy();
        void verifySms(String smsCode);
    }
}
