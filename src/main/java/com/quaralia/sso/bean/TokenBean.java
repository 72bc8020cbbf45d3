package com.quaralia.sso.bean;

/**
 * The OAuth token as the server issues it, plus the local expiry time that the app computes from
 * expires_in (milliseconds since 1970; 0 when not computed yet).
 */
public class TokenBean {
    public String access_token;
    public String refresh_token;
    public long expires_in;
    public long expires_since1970;
}
