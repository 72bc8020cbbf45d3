/*
 * Returns the user log list from the NetSession taken from ServiceLocator's provider when the
 * object is built. Before handing the list back unchanged, it logs the empty input and the result
 * through DebugLog.
 */
package app.mkey.stub;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import app.netutil.DebugLog;
import app.mkey.sof.core.netutil.NetSession;
import app.mkey.bridge.UserLogProvider;
import app.mkey.sof.core.service.provider.ServiceProvider;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;

import java.util.List;

/**
 * 查询用户信息
 */
public class UserLogQuerier implements UserLogProvider {

    public NetSession session;
    public UserLogQuerier() {
        ServiceProvider p = ServiceLocator.getProvider();
        if (session == null) {
            session = p.getNetSession();
        }
    }

    @Override
    public List<UserLogInfo> listUserLogs() {

        //调用接口查询用户信息
        List<UserLogInfo> userLogs = session.queryAllUserLogs();

        // Logging comes after the query and calls toString on the result, so a null list from the
        // session throws here instead of being returned.
        DebugLog.log("查询用户 queryAllUserLog: 入参：", null,
                "  无 ",
                false);
        DebugLog.log("查询用户 queryAllUserLog: 结果：", null,
                "  List<UserLogInfo>： "+userLogs.toString(),
                false);

        return userLogs;
    }
}
