/*
 * Collects the UserLogInfo entries from the OperationRecorders in memory. The upload reads a
 * snapshot with queryAllUserLogs and, once it has sent them, removes exactly those entries with
 * removeUserLogs, so entries added in between are kept. Every method locks this object.
 */
package app.mkey.sof.core.netutil;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.ArrayList;
import java.util.List;

/** Keeps the user log entries of this process until the log upload takes them. */
public class NetSession {
    private final List<UserLogInfo> userLogs = new ArrayList<>();

    public synchronized void addUserLog(String operation, String businessUserName, String appName, String containerName,
                                        String detail) {
        UserLogInfo info = new UserLogInfo();
        info.setOperation(operation);
        info.setBusinessUserName(businessUserName);
        info.setAppName(appName);
        info.setContainerName(containerName);
        info.setDetail(detail);
        // Stamped at the moment of adding, in epoch milliseconds.
        info.setTime(System.currentTimeMillis());
        userLogs.add(info);
    }

    public synchronized List<UserLogInfo> queryAllUserLogs() {
        // A copy, so the caller can iterate it without holding the lock.
        return new ArrayList<>(userLogs);
    }

    public synchronized void removeUserLogs(List<UserLogInfo> sent) {
        userLogs.removeAll(sent);
    }
}
