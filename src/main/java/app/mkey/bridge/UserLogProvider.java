/*
 * Exposes a single call returning user log entries as a List of UserLogInfo.
 */
package app.mkey.bridge;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.List;

public interface UserLogProvider {
    List<UserLogInfo> listUserLogs();
}
