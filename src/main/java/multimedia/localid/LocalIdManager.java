/*
 * Process-wide APMLocalId facade that forwards each interface call to the LocalIdTool singleton
 * captured in the constructor. getInstance creates it lazily under the class lock.
 */
package multimedia.localid;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.serviceapi.local.APMLocalId;

import multimedia.localid.store.LocalIdStore;

/**
 * Manage the local id for localId and path
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class LocalIdManager implements APMLocalId {

    public static LocalIdManager instance;

    public APMLocalId delegate;

    public LocalIdManager() {
        // Creating the manager also creates the tool, with its store and config registration, if
        // the tool does not exist yet.
        delegate = LocalIdTool.getInstance();
    }

    public static synchronized LocalIdManager getInstance() {
        if (instance == null) {
            instance = new LocalIdManager();
        }
        return instance;
    }


    public void saveRecord(LocalIdStore.LocalIdRecord record) {
        // Bypasses delegate and goes straight to LocalIdTool, which is the same object unless
        // delegate has been reassigned.
        LocalIdTool.getInstance().saveRecord(record);
    }

    @Override
    public void clean() {
        delegate.clean();
    }

    @Override
    public String decodeToPath(String localId) {
        return delegate.decodeToPath(localId);
    }

    @Override
    public String encodeToLocalId(String path) {
        return delegate.encodeToLocalId(path);
    }

    @Override
    public boolean isLocalIdRes(String localId) {
        return delegate.isLocalIdRes(localId);
    }

    @Override
    public void saveIdWithPath(String path, String localId) {
        delegate.saveIdWithPath(path, localId);
    }
}
