package com.quaralia.sso.bean;

/**
 * The OAuth client that the app signs in as: its id, secret and scope.
 */
public class SsoConfigBean {
    public String oauthclientid;
    public String oauthclientsecret;
    public String oauthscope;
}
