/*
 * Contract for a file picker. Files are held as grouped lists that match an array of group names,
 * and compression and upload report through raw callbacks.
 */
package app.home.contract;

import java.io.File;
import java.util.List;

import app.core.callback.ResponseCallback;

public interface FileSelectView {

    boolean canUpload();

    boolean hasFiles();

    void reverseList();

    void compressFiles(ResponseCallback responseCallback);

    void uploadFiles(List<File> fileList, ResponseCallback responseCallback);

    void clearSelection();

    String[] getGroupNames();

    List<List<File>> getFileGroups();

    String getTitle();
    
}
