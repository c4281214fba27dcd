/*
 * Shows the user's own pictures in a RecyclerView whose first cell is an upload tile, followed by
 * one image cell per picture. setGalleries keeps three parallel lists: galleries with a blank
 * entry at index 0 for the tile, trueGalleries with only the pictures, and bitmapList with one
 * slot per picture. Adapter position p therefore maps to index p - 1 in the last two. In select
 * mode a tap toggles a picture in picIdList and picNameList and reports the count through the
 * callback; otherwise a tap reports the picture's index and the picture list.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Gallery adapter.
 * Customize RecyclerView Adapter
 */
public class MyGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: the upload tile appears only at position 0, and image cells fill every other
     * position.
     */
    private static final Integer UPLOAD_IMAGE = 1;
    private static final Integer MY_IMAGE = 2;

    /**
     * The Galleries.
     */
    private List<MyPictureData> galleries = new ArrayList<>();

    /**
     * The pictures without the upload placeholder; onImageClicked receives this list, indexed by
     * position - 1.
     */
    private List<MyPictureData> trueGalleries = new ArrayList<>();
    /**
     * The Context.
     */
    private Context context;

    /**
     * The callback
     */
    private OnMyGalleryItemClicked onMyGalleryItemClicked;

    private long lastClickTime = System.currentTimeMillis();
    private Boolean isCanDelete = false;
    /**
     * Ids and names of the selected pictures, added and removed together; public so the caller can
     * read the selection.
     */
    public List<String> picIdList = new ArrayList<>();
    public List<String> picNameList = new ArrayList<>();
    /**
     * The Bitmap list.
     */
    public List<Bitmap> bitmapList = new ArrayList<>();

    /**
     * Instantiates a new My gallery adapter.
     *
     * @param context   the context
     * @param galleries the galleries
     */
    public MyGalleryAdapter(Context context, List<MyPictureData> galleries) {
        this.context = context;
        this.galleries.addAll(galleries);
    }

    /**
     * Replaces all content. bitmapList gets one null slot per picture, so onResourceReady can set
     * by index without going out of range, and a blank MyPictureData goes first so the real
     * pictures start at position 1, after the upload tile.
     */
    public void setGalleries(List<MyPictureData> g) {
        galleries.clear();
        trueGalleries.clear();
        bitmapList.clear();
        trueGalleries.addAll(g);
        for (int i = 0; i < trueGalleries.size(); i++) {
            bitmapList.add(null);
        }
        MyPictureData emptyPic = new MyPictureData();
        galleries.add(emptyPic);
        galleries.addAll(g);
        notifyDataSetChanged();
    }

    public void setCanSelect(Boolean canDelete) {
        isCanDelete = canDelete;
        // Leaving select mode drops the selection, so no check mark or stale id outlives it.
        if (!canDelete) {
            picIdList.clear();
            picNameList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == UPLOAD_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_my_image, parent, false);
            return new UploadImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_gallery_image, parent, false);
            return new MyImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyImageViewHolder) {
            final MyImageViewHolder myImageViewHolder = (MyImageViewHolder) holder;
            final MyPictureData gallery = galleries.get(position);

            // The picture's index in trueGalleries and bitmapList, one less than the adapter
            // position because of the upload tile.
            final int currentPos = position - 1;

            // The check mark is restored from picIdList on every bind because holders are recycled.
            boolean selected = gallery.getPicturesId() != null
                    && picIdList.contains(gallery.getPicturesId().toString());
            myImageViewHolder.isChecked = selected;
            myImageViewHolder.ivChecked.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            // Load image
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .disallowHardwareConfig()
                            .placeholder(R.drawable.img_placeholder_small_square)
                            .dontTransform()
                            .error(R.drawable.img_placeholder_small_square)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .asBitmap()
                    .load(gallery.getPicName())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to show the error placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Keeps the decoded bitmap for the caller; the request options above
                            // load it at original size, in a software config and with no disk
                            // cache.
                            bitmapList.set(currentPos, resource);
                            return false;
                        }
                    })
                    .into(myImageViewHolder.sivImage);

            myImageViewHolder.sivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In select mode a tap toggles the selection; a picture with no id cannot be
                    // selected and shows the reviewing dialog instead. The count is reported after
                    // every select-mode tap, even when nothing changed.
                    if (isCanDelete) {
                        if (!myImageViewHolder.isChecked) {
                            if (gallery.getPicturesId() != null) {
                                myImageViewHolder.ivChecked.setVisibility(View.VISIBLE);
                                myImageViewHolder.isChecked = true;
                                picIdList.add(gallery.getPicturesId().toString());
                                picNameList.add(gallery.getPicName());
                            } else {
                                showAlertDialog();
                            }
                        } else {
                            if (gallery.getPicturesId() != null) {
                                myImageViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                                myImageViewHolder.isChecked = false;
                                // Removes by value, dropping the first equal string from each
                                // list.
                                picIdList.remove(gallery.getPicturesId().toString());
                                picNameList.remove(gallery.getPicName());
                            }
                        }
                        onMyGalleryItemClicked.onSelectedToDelete(picIdList.size());
                    } else {
                        // Outside select mode the tap passes the picture's index and the list
                        // without the placeholder.
                        onMyGalleryItemClicked.onImageClicked(currentPos, trueGalleries);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the upload tile, whatever galleries holds at that index.
        if (position == 0) {
            return UPLOAD_IMAGE;
        }
        return MY_IMAGE;
    }


    @Override
    public int getItemCount() {
        if (galleries == null) {
            return 0;
        }
        return galleries.size();
    }

    public void setOnMyGalleryItemClicked(OnMyGalleryItemClicked onMyGalleryItemClicked) {
        this.onMyGalleryItemClicked = onMyGalleryItemClicked;
    }

    public interface OnMyGalleryItemClicked {
        void onUploadClicked();

        void onImageClicked(int position, List<MyPictureData> galleries);

        void onSelectedToDelete(int size);
    }

    private class UploadImageViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout uploadImageLayout;

        private UploadImageViewHolder(View view) {
            super(view);
            uploadImageLayout = (ConstraintLayout) view.findViewById(R.id.upload_image_layout);
            uploadImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback is called without a null check, so setOnMyGalleryItemClicked
                    // must run before the tile can be tapped; image taps rely on it the same way.
                    onMyGalleryItemClicked.onUploadClicked();
                }
            });
        }

    }

    private class MyImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Mirrors whether this cell's picture is in picIdList, and is reset on every bind.
         */
        private Boolean isChecked = false;
        private SquareImageView sivImage;
        private ImageView ivChecked;

        private MyImageViewHolder(View view) {
            super(view);
            sivImage = (SquareImageView) view.findViewById(R.id.siv_image);
            ivChecked = (ImageView) view.findViewById(R.id.iv_checked);
        }
    }

    private void showAlertDialog() {
        Utils.showCustomDialog(context, context.getResources().getString(R.string.image_is_in_reviewing)
                , null, context.getResources().getString(R.string.close_dialog)
                , null, null, null);
    }

}
