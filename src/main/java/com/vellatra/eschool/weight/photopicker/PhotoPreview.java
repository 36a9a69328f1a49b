/*
 * Launcher for PhotoPagerActivity in the same builder shape as PhotoPicker. Setters fill one
 * Intent's extras, and start launches it from the given Fragment, whose onActivityResult receives
 * the remaining paths. Unset extras default in the activity to page 0 with the delete button
 * shown.
 */
package com.vellatra.eschool.weight.photopicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Opens PhotoPagerActivity; the photos left after deleting come back in the result's
 * PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPreview {

    /**
     * Offered to callers; start uses whatever requestCode is passed to it.
     */
    public static final int REQUEST_CODE = 666;

    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {

        private Intent intent = new Intent();

        /**
         * The pager removes deleted paths from this list and returns whatever is left.
         */
        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            intent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        public void start(Context context, Fragment fragment, int requestCode) {
            intent.setClass(context, PhotoPagerActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
