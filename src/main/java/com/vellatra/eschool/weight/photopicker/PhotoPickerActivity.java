/*
 * Loads picture rows from MediaStore into a PhotoGridAdapter grid. It enforces the count limit
 * through the adapter's OnItemCheckListener and updates the 完成 label with each approved count. The
 * camera cell inserts an empty MediaStore row and hands its Uri to the camera app.
 * onActivityResult then either reads the finished row back into the grid or deletes it. cameraUri
 * carries that pending row from takePhoto to onActivityResult and is cleared after each camera
 * result.
 */
package com.vellatra.eschool.weight.photopicker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.photopicker.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures, newest first. Up to MAX_COUNT can be checked; 完成 returns their
 * paths in PhotoPicker.KEY_SELECTED_PHOTOS. The camera cell takes a new picture, which is added
 * at the top and checked while the count allows.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    private static final int REQUEST_TAKE_PHOTO = 1;

    private int maxCount;
    private PhotoGridAdapter adapter;
    private TextView tvDone;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        Intent intent = getIntent();
        // These defaults apply when PhotoPicker's builder did not set the extra.
        maxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        boolean showCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        boolean showGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);

        Toolbar toolbar = findViewById(R.id.toolbar_photo_picker);
        toolbar.setNavigationOnClickListener(v -> finish());
        tvDone = findViewById(R.id.tvPhoto_done);
        tvDone.setOnClickListener(v -> done());
        RecyclerView rvPhotos = findViewById(R.id.rvPhoto_picker);

        adapter = new PhotoGridAdapter(this, queryPhotos(showGif), showCamera);
        adapter.setOnItemCheckListener((position, photo, selectCount) -> {
            // selectCount is the count after the tap, so unchecking never trips this. With
            // maxCount 9 and 9 checked, checking a tenth gives 10, shows the toast and returns
            // false, leaving the selection as it was.
            if (selectCount > maxCount) {
                Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Runs before the adapter toggles, but selectCount already equals the count the
            // adapter will have afterward.
            showCount(selectCount);
            return true;
        });
        adapter.setOnCameraClickListener(v -> takePhoto());
        rvPhotos.setLayoutManager(new GridLayoutManager(this, PhotoGridAdapter.COLUMNS));
        rvPhotos.setAdapter(adapter);
        showCount(0);
    }

    private List<Photo> queryPhotos(boolean showGif) {
        List<Photo> photos = new ArrayList<>();
        // Without GIFs, the query drops rows whose MIME type is "image/gif". With GIFs, selection
        // and args are both null and every image row comes back.
        String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] args = showGif ? null : new String[]{"image/gif"};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by index in the projection's order: 0 is _ID and 1 is DATA, the
                // file path.
                photos.add(new Photo(cursor.getInt(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return photos;
    }

    private void takePhoto() {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is created before the camera runs, so the camera writes into it through
        // EXTRA_OUTPUT.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app read and write the content Uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, and a result with no pending row.
        if (requestCode != REQUEST_TAKE_PHOTO || cameraUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Cursor cursor = getContentResolver().query(cameraUri,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Photo photo = new Photo(cursor.getInt(0), cursor.getString(1));
                    // Inserted into the adapter's own list, the one queryPhotos built, so it lands
                    // right after the camera cell.
                    adapter.getPhotos().add(0, photo);
                    // Checked only while room remains: at 9 of 9 the new photo is added unchecked.
                    if (adapter.getSelectedItemCount() < maxCount) {
                        adapter.toggleSelection(photo);
                    }
                    // The whole grid is refreshed because every photo cell moved down one
                    // position.
                    adapter.notifyDataSetChanged();
                    showCount(adapter.getSelectedItemCount());
                }
                cursor.close();
            }
        } else {
            // No picture was taken: the empty row made for it is removed.
            getContentResolver().delete(cameraUri, null, null);
        }
        // Cleared so a later result cannot read or delete the same row again.
        cameraUri = null;
    }

    private void showCount(int count) {
        tvDone.setText("完成(" + count + "/" + maxCount + ")");
    }

    private void done() {
        ArrayList<String> paths = new ArrayList<>();
        // Paths come out in the order photos were checked, camera photos included.
        for (Photo photo : adapter.getSelectedPhotos()) {
            paths.add(photo.getPath());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
