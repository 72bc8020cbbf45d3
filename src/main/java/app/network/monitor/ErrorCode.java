/*
 * Integer parts of the U_ERR_CODE value, joined as prefix, underscore, code: the network prefix
 * with CANCELED gives "1_1".
 */
package app.network.monitor;

/** Parts of the U_ERR_CODE monitor value: prefix "_" code. */
public final class ErrorCode {
    private ErrorCode() {
    }

    public static final class Prefix {
        public static final int NETWORK = 1;

        private Prefix() {
        }
    }

    public static final class Code {
        public static final int DEFAULT = 0;
        public static final int CANCELED = 1;
        public static final int LOGIN_REFRESH = 2;

        private Code() {
        }
    }
}
