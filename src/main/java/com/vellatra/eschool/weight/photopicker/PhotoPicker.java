/*
 * Builder-style launcher in which each setter writes one extra into a single Intent. start aims
 * that Intent at PhotoPickerActivity and starts it from the given Fragment, so the result arrives
 * in that fragment's onActivityResult. Extras left unset fall back to PhotoPickerActivity's
 * defaults: 9 photos, camera shown, GIFs hidden.
 */
package com.vellatra.eschool.weight.photopicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens PhotoPickerActivity; the chosen paths come back in the result's KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {

    /**
     * Offered to callers; start sends whatever requestCode it is given, not this value.
     */
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private Intent intent = new Intent();

        /**
         * Upper limit on checked photos, enforced by PhotoPickerActivity when a tap would go past
         * it.
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /**
         * The picker has no preview of its own: a tap always checks or unchecks a photo.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Context context, Fragment fragment, int requestCode) {
            intent.setClass(context, PhotoPickerActivity.class);
            // The Fragment starts the activity, so its onActivityResult receives the chosen paths.
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
