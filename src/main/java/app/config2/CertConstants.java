package app.config2;

/** 证书模块常量: PIN modes, certificate kinds, change flags and action codes of the cert flows. */
public class CertConstants {
    // PIN modes handed in by callers: a PIN UI that verifies, a PIN UI that checks, or a cached PIN.
    public static final String PIN_TYPE_ONE = "1";
    public static final String PIN_TYPE_TWO = "2";
    public static final String PIN_TYPE_PRIMARY = "1";
    public static final String PIN_TYPE_SECONDARY = "2";
    public static final String PIN_VERIFY = "1";
    public static final String PIN_CHECK = "2";
    public static final String VERIFY_PIN_FLAG = "1";
    public static final String CHECK_PIN_FLAG = "2";
    public static final String KIND_A = "1";
    public static final String KIND_B = "2";
    // one mode under several names: the PIN popup (verifyPinAsync) and the cached PIN (checkPinAsync);
    // startPinFlow hands PIN_TYPE_ONE/TWO on to the PIN_POPUP/PIN_CACHED checks, saveSignCert passes
    // SIGN_CERT_TYPE as PIN_VERIFY, and SofParamUtils lets DEFAULT_PIN_ONE/TWO pass as no PIN
    public static final String PIN_POPUP = PIN_VERIFY;
    public static final String PIN_CACHED = PIN_CHECK;
    // the sign status that SignSession sets and SignWithServerClient checks before it caches the PIN
    public static final String PIN_CACHE = PIN_CACHED;
    public static final String NO_PIN = "0";
    public static final String NO_CERT_MODE = "0";
    // updateEnterpriseInfoByName takes no PIN: the cached one, else the popup
    public static final String DEFAULT_PIN = PIN_CACHED;
    public static final String DEFAULT_PIN_ONE = "1";
    public static final String DEFAULT_PIN_TWO = "2";
    public static final String INITIAL_PIN = "12345678";
    public static final String defaultAppName = "mkey_app";

    // certificate kinds
    public static final String SIGN_CERT_TYPE = "1";
    public static final String ENC_CERT_TYPE = "2";
    public static final String EXCHANGE_CERT_TYPE = "2";
    public static final String certType = SIGN_CERT_TYPE;
    public static final String USER_TYPE = "1";
    public static final String ENTERPRISE_TYPE = "2";
    public static final String ENTERPRISE = "enterprise";
    // the PIN mode of updateUserInfo; generateCsr caches the PIN in it, as saveCert does for ENC_CERT_TYPE
    public static final String UPDATE_INFO = PIN_CACHED;
    public static final int CARD_TYPE_ID = 1;
    public static final String CHECK_MARK_OK = "1";

    // container change flags
    public static final int CERT_CHANGE_NONE = 0;
    public static final int CERT_CHANGE_UPDATE = 1;
    public static final int CERT_CHANGE_DELAY = 2;
    public static final int CERT_CHANGE_UPDATE_INFO = 3;

    public static final long CERT_STATUS_FIRST = 1L;
    public static final long CERT_STATUS_SECOND = 2L;
    public static final long CERT_STATUS_THIRD = 3L;

    public static final int KEY_LEN_OPTION_1 = 256;
    public static final int KEY_LEN_OPTION_2 = 1024;
    public static final int KEY_LEN_OPTION_3 = 2048;

    // stored flags and actions
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int SAVE_FAILED = 0;
    public static final int SAVE_OK = 1;
    // change flags that the update callbacks store: done clears the flag; a failed renewal or info
    // change leaves its own flag, which checkAndUpdateCert / updateCertInfo accept for the retry
    public static final int FLAG_CERT_UPDATED = CERT_CHANGE_NONE;
    public static final int FLAG_CERT_UPDATE_FAILED = CERT_CHANGE_UPDATE;
    public static final int FLAG_USER_INFO_UPDATE_FAILED = CERT_CHANGE_UPDATE_INFO;
}
