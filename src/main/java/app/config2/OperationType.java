/*
 * Numbers the operations an audit record can name. They run from applying for users and
 * certificates, through renewal, delay, saving and export, to signing, verifying, encryption and
 * PIN change.
 */
package app.config2;

/** 操作类型: the operation that an audit log record names. */
public class OperationType {
    /**
     * The values run from 1 to 29 in declaration order, with no gaps or repeats, so each number
     * maps back to exactly one operation.
     */
    public static final int APPLY = 1;
    public static final int APPLY_USER = 2;
    public static final int APPLY_USER_CERT = 3;
    public static final int APPLY_ENT_CERT = 4;
    public static final int GEN_USER_CSR = 5;
    public static final int REAPPLY_USER = 6;
    public static final int REAPPLY_USER_CERT = 7;
    public static final int REAPPLY_ENTERPRISE = 8;
    public static final int REAPPLY_ENTERPRISE_CERT = 9;
    public static final int UPDATE = 10;
    public static final int UPDATE_CERT = 11;
    public static final int UPDATE_USER_INFO = 12;
    public static final int UPDATE_ENT_INFO = 13;
    public static final int UPDATE_CERT_STATUS = 14;
    public static final int DELAY_CERT = 15;
    public static final int SAVE_CERT = 16;
    public static final int EXPORT_USER_CERT = 17;
    public static final int EXPORT_EXCHANGE_CERT = 18;
    public static final int GET_CERT_INFO = 19;
    public static final int GET_CERT_INFO_BY_OID = 20;
    /**
     * The plain, P7 and P7_DE forms of signing and verifying each have their own code, so a record
     * tells them apart.
     */
    public static final int SIGN = 21;
    public static final int SIGN_P7 = 22;
    public static final int SIGN_P7_DE = 23;
    public static final int VERIFY = 24;
    public static final int VERIFY_P7 = 25;
    public static final int VERIFY_P7_DE = 26;
    public static final int ENCRYPT = 27;
    public static final int DECRYPT = 28;
    public static final int CHANGE_PIN = 29;
}
