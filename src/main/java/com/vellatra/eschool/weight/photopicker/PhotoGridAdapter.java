/*
 * Backs the picker's RecyclerView grid. When showCamera is set, position 0 is a camera cell and
 * every other position maps to photos shifted down by one. Each photo cell's click passes the
 * count the selection would have to the OnItemCheckListener. Only when the listener approves does
 * it flip that photo in selectedPhotos and redraw the cell. The photos list is the caller's own
 * list, so rows the caller inserts appear once it notifies the adapter. Selection state lives only
 * in selectedPhotos.
 */
package com.vellatra.eschool.weight.photopicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.photopicker.entity.Photo;
import com.vellatra.eschool.weight.photopicker.event.OnItemCheckListener;
import com.vellatra.eschool.weight.photopicker.event.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Square photo cells, with a camera cell first when showCamera is true. A tap on a photo asks the
 * OnItemCheckListener, then checks or unchecks it.
 */
class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> implements Selectable {

    /**
     * Span count shared with the GridLayoutManager in PhotoPickerActivity; onCreateViewHolder also
     * divides the grid width by it.
     */
    static final int COLUMNS = 4;

    private Context context;
    private List<Photo> photos;
    /**
     * Matched with List.contains and remove, and Photo does not override equals. A photo therefore
     * counts as selected only while this very object is in both lists; an equal Photo built by a
     * new query would not be.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();
    private boolean showCamera;
    private OnItemCheckListener onItemCheckListener;
    private View.OnClickListener onCameraClickListener;

    PhotoGridAdapter(Context context, List<Photo> photos, boolean showCamera) {
        this.context = context;
        this.photos = photos;
        this.showCamera = showCamera;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_photo_picker_item, parent, false);
        // Height is one column's width, so cells are square: a grid 1080 px wide gives cells 270
        // px tall.
        view.getLayoutParams().height = parent.getMeasuredWidth() / COLUMNS;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        if (showCamera && position == 0) {
            // A recycled holder may still have a photo load in flight into this ImageView;
            // clearing it stops that load from replacing the camera icon.
            Glide.with(context).clear(holder.ivImage);
            holder.ivImage.setImageResource(android.R.drawable.ic_menu_camera);
            holder.cbCheck.setVisibility(View.GONE);
            // Set on every bind because holders are reused between the camera cell and photo
            // cells, which get a different listener.
            holder.itemView.setOnClickListener(onCameraClickListener);
            return;
        }
        // With the camera cell first, adapter position 3 reads photos.get(2); without it,
        // photos.get(3).
        Photo photo = photos.get(showCamera ? position - 1 : position);
        Glide.with(context).load(photo.getPath()).apply(RequestOptions.centerCropTransform()).into(holder.ivImage);
        holder.cbCheck.setVisibility(View.VISIBLE);
        holder.cbCheck.setChecked(isSelected(photo));
        holder.itemView.setOnClickListener(v -> {
            // Count as it would be after the tap: with 2 selected, tapping a checked photo gives 1
            // and an unchecked one gives 3. The listener can veto on this value before anything
            // changes.
            int selectCount = getSelectedItemCount() + (isSelected(photo) ? -1 : 1);
            if (onItemCheckListener == null
                    || onItemCheckListener.onItemCheck(holder.getAdapterPosition(), photo, selectCount)) {
                toggleSelection(photo);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the camera cell, so an empty photo list still shows it.
        return showCamera ? photos.size() + 1 : photos.size();
    }

    @Override
    public boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo);
    }

    @Override
    public void toggleSelection(Photo photo) {
        // remove returns false when the photo was not selected, and only then is it added, so each
        // call flips membership.
        if (!selectedPhotos.remove(photo)) {
            selectedPhotos.add(photo);
        }
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    @Override
    public void clearSelection() {
        selectedPhotos.clear();
    }

    List<Photo> getPhotos() {
        return photos;
    }

    /**
     * The live list, in the order photos were checked; done in PhotoPickerActivity reads it in
     * that order.
     */
    List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        CheckBox cbCheck;

        PhotoHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivPhoto_image);
            cbCheck = itemView.findViewById(R.id.cbPhoto_check);
        }
    }
}
