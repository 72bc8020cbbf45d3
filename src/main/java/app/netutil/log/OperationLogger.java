/*
 * Builds a JSON object of one operation's fields plus a millisecond timestamp, sends it to Logger2
 * and then appends it as one line to the file from logFile. record is synchronized on the class,
 * and log and writeLog only delegate to it, so lines from different threads do not interleave in
 * the file. When the file is unavailable, the record reaches only the debug log.
 */
package app.netutil.log;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.common.AppContext;
import log.core.Logger2;

/**
 * The certificate operation log: each operation (who, on what, which operation, result 1 = success
 * or 2 = failure, result code and text) is written as one JSON line to files/cert/operation.log
 * and to the debug log.
 */
public class OperationLogger {

    public static final String FILE_NAME = "operation.log";

    protected OperationLogger() {
    }

    public static synchronized void record(String subject, String account, String serial,
                                           int operation, int result, String code, String desc) {
        JSONObject line = new JSONObject();
        try {
            line.put("time", System.currentTimeMillis());
            line.put("subject", subject);
            line.put("account", account);
            line.put("serial", serial);
            line.put("operation", operation);
            line.put("result", result);
            line.put("code", code);
            line.put("desc", desc);
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        // The debug log gets the line even when the file cannot be written.
        Logger2.log("OperationLog", line.toString());
        File file = logFile();
        if (file == null) {
            return;
        }
        // Append mode keeps earlier lines; try-with-resources closes the writer after each record,
        // so every call opens the file again.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line.toString());
            writer.write('\n');
        } catch (IOException e) {
            Logger2.log("OperationLog", "write failed: " + e.getMessage());
        }
    }

    public static void log(String subject, String account, String serial,
                           int operation, int result, String code, String desc) {
        record(subject, account, serial, operation, result, code, desc);
    }

    public static void writeLog(String subject, String account, String serial,
                                int operation, int result, String code, String desc) {
        record(subject, account, serial, operation, result, code, desc);
    }

    /** The log file, or null before the application is up. */
    public static File logFile() {
        Application app;
        try {
            // Any RuntimeException from AppContext yields null, so records made then skip the
            // file.
            app = AppContext.getApplication();
        } catch (RuntimeException notYetInitialized) {
            return null;
        }
        File dir = new File(app.getFilesDir(), "cert");
        // mkdirs creates the cert directory on first use; if it neither exists nor can be created,
        // null likewise skips the file.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, FILE_NAME);
    }
}
