package app.netutil;

/**
 * The audit trail of certificate operations, kept by OperationLogger.
 */
public final class AuditLogger {

    private AuditLogger() {
    }

    public static void record(String subject, String account, String serial,
                              int operation, int result, String code, String desc) {
        app.netutil.log.OperationLogger.record(subject, account, serial, operation, result, code, desc);
    }

    public static void upload(String subject, String account, String serial,
                              int operation, int result, String code, String desc) {
        record(subject, account, serial, operation, result, code, desc);
    }

    /** Callers name the operation log through AuditLogger as well. */
    public static final class OperationLogger extends app.netutil.log.OperationLogger {
        private OperationLogger() {
        }
    }
}
