package com.quaralia.app.project.bean;

import com.google.gson.annotations.SerializedName;

/** The signed-in user's branch data from mainpage: role type, id card number, test-user flag. */
public class UserInfoBean {
    private String roletype;
    private String idcard;
    @SerializedName("istestuser")
    private String isTestUser;

    public String getRoletype() {
        return roletype;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getIsTestUser() {
        return isTestUser;
    }
}
