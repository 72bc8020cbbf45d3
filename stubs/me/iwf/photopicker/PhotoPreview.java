// Stand-in for PhotoPicker's PhotoPreview (me.iwf.photopicker): builds the Intent that shows the photos from
// the chosen one; here the system image viewer opens that photo, with the photo list in the extras.
package me.iwf.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreview {
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_SHOW_DELETE = "show_delete";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> photos = new ArrayList<>();
        private int currentItem;
        private boolean showDeleteButton = true;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            this.photos = photos == null ? new ArrayList<>() : photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            this.showDeleteButton = showDeleteButton;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (currentItem >= 0 && currentItem < photos.size()) {
                String photo = photos.get(currentItem);
                Uri uri = photo.contains("://") ? Uri.parse(photo) : Uri.fromFile(new File(photo));
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            // The delete flag only travels as an extra, which the system viewer makes no use of,
            // unlike PhotoPicker's own pager.
            intent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return intent;
        }
    }
}
