/*
 * Upload display hooks: a name, per-name progress, colors, a badge with a size, finish, and
 * uploading grouped file lists from an index.
 */
package app.home.contract;

import java.io.File;
import java.util.List;

public interface UploadView {
    void setName(String name);

    void setProgress(String name, int progress);

    void setColors(int period, int color, int bgColor);

    void onFinish();

    void showBadge(boolean isShow, int size);

    void uploadGroups(List<List<File>> groupList, int index);
}
