package com.renlelio.mkeysdk;

// Stand-in for the key SDK's test constants (com.renlelio.mkeysdk), which no registry serves:
// the markers that a test passes to the stub network service to ask for one failure each.
public class TestConstants {
    public static final String TOKEN_ERR = "test_token_error";
    public static final String BUSI_NOT_EXISTS = "test_busi_not_exists";
    public static final String MKEY_DISABLE = "test_mkey_disable";
    public static final String MKEY_CANCEL = "test_mkey_cancel";
    public static final String APP_DISABLE = "test_app_disable";
    public static final String APP_CANCEL = "test_app_cancel";
}
