/*
 * Declares container, PIN, app and device-info operations, most of them keyed by container name.
 * Checks return boolean, while writes such as createContainer, removeContainer, changePassword,
 * saveContainer and registerApp return an int, so callers must read that int themselves.
 */
package app.mkey.bridge;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;

import java.util.List;

public interface MKeyManager {
    ContainerInfo findContainer(String containerName, String path);

    boolean openContainer(String containerName, String sessionId);

    int removeContainer(String containerName);

    boolean isLocked(String containerName, int certFlag);

    int getRetryCount(String containerName);

    List<ContainerInfo> listContainers(String sessionId);

    int createContainer(String containerName, int puk, String alias);

    boolean isDefault(String containerName, int certFlag);

    boolean verifyPassword(String containerName, String originPin);

    boolean isEnabled(String containerName, int certFlag);

    int changePassword(String containerName, String newPin);

    int updateApp(AppInfo appInfo);

    boolean appExists(String packageName);

    int saveContainer(ContainerInfo containerInfo);

    AppInfo getAppInfo(String path);

    MKeyInfo getMKeyInfo();

    int saveMKeyInfo(MKeyInfo mKeyInfo);

    boolean hasPermission(String imei, int permission);

    /**
     * accessType is passed as a long but permissionList as a single int, so more than one
     * permission has to fit into that one int.
     */
    boolean configureAccess(String containerName, String sessionId, long accessType, int permissionList, String containerGuid);

    int registerApp(AppInfo appInfo);

    boolean isInitialized();

    boolean authenticate(String containerName, String pin, int accessType);

    /**
     * sessionId is an int here, whereas openContainer, listContainers and configureAccess take it
     * as a String.
     */
    boolean setPin(String containerName, String containerGuid, int sessionId);
}
