/*
 * Full-screen pager over the path list from PhotoPreview's extras, opened at EXTRA_CURRENT_ITEM. A
 * delete removes the current path from that same list, which PhotoPagerAdapter reads directly. It
 * then forces every page to rebuild and redraws the "n/total" title. Every exit goes through
 * onBackPressed, which always returns RESULT_OK with the remaining paths, so the caller gets the
 * list even when nothing was deleted.
 */
package com.vellatra.eschool.weight.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.eschool.R;

import java.util.ArrayList;

/**
 * Pages through the photos. 删除 removes the current one; back and 完成 return the photos left in
 * PhotoPicker.KEY_SELECTED_PHOTOS (deleting the last one returns at once).
 */
public class PhotoPagerActivity extends AppCompatActivity {

    private ArrayList<String> photos;
    private ViewPager viewPager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        Intent intent = getIntent();
        // This one list is both the pager's data and the result sent back; delete changes it in
        // place.
        photos = intent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);

        toolbar = findViewById(R.id.toolbar_photo_pager);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView tvDelete = findViewById(R.id.tvPhoto_delete);
        // The delete button shows unless the caller passed false.
        tvDelete.setVisibility(intent.getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true) ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(v -> delete());
        findViewById(R.id.tvPhoto_done).setOnClickListener(v -> onBackPressed());

        viewPager = findViewById(R.id.vpPhoto_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Set before the listener is added, so the explicit showTitle call below writes the first
        // title.
        viewPager.setCurrentItem(intent.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        showTitle();
    }

    private void delete() {
        // Removes the page being viewed; removing the only remaining path returns an empty list at
        // once.
        photos.remove(viewPager.getCurrentItem());
        if (photos.isEmpty()) {
            onBackPressed();
            return;
        }
        // Together with getItemPosition returning POSITION_NONE, this makes the pager discard its
        // pages and build them again from the shortened list.
        viewPager.getAdapter().notifyDataSetChanged();
        showTitle();
    }

    private void showTitle() {
        // Positions are zero-based, so the second of five photos shows "2/5".
        toolbar.setTitle((viewPager.getCurrentItem() + 1) + "/" + photos.size());
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Sent with RESULT_OK even for a plain back press, so the caller cannot tell back from 完成.
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a bare ImageView that also serves as the page's key, which
            // isViewFromObject compares by identity.
            ImageView imageView = new ImageView(PhotoPagerActivity.this);
            Glide.with(PhotoPagerActivity.this).load(photos.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is rebuilt after a delete, so no page keeps a removed photo.
            return POSITION_NONE;
        }
    }
}
