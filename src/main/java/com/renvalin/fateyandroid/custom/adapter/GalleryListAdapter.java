/*
 * Shows a member's gallery as thumbnails in one of two modes fixed at construction. In preview
 * mode, at most three photos appear, plus a fourth "more" tile when there are more; tapping a
 * photo reports its position to the listener and marks it as the focused one. In full mode, every
 * photo appears as a square tile, and a tap passes its position and the whole list to the
 * listener. Both modes share one 450 ms debounce across all tiles.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.Gallery;
import com.renvalin.fateyandroid.fragment.detail.FemaleDetailFragment;

import java.util.List;

public class GalleryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Gallery> galleries;
    private Context context;
    /**
     * isMoreImage picks both the layout and the holder type, and it also lifts the four-item cap
     * in getItemCount.
     */
    private boolean isMoreImage;
    private FemaleDetailFragment.OnGalleryClickListener listener;
    private final Integer VISIBLE_IMAGE_LIMIT = 3;
    /**
     * Set at construction, so taps within 450 ms of creating the adapter are dropped too.
     */
    private long lastClickTime = System.currentTimeMillis();

    public GalleryListAdapter(List<Gallery> galleries, Context context, boolean isMoreImage) {
        this.galleries = galleries;
        this.context = context;
        this.isMoreImage = isMoreImage;
    }

    /**
     * Replaces the list reference and rebinds every item; a null list shows no items.
     */
    public void setGalleries(List<Gallery> datas) {
        galleries = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        if (!isMoreImage) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery_female_detail, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_more_gallery_image, parent, false);
            return new MoreImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int currentPosition) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            final int currentGPosition = currentPosition;
            // Example: with 5 photos, getItemCount returns 4, so positions 0 to 2 show photos and
            // position 3 becomes the "more" tile; entries 3 and 4 are never bound here.
            if (galleries.size() > VISIBLE_IMAGE_LIMIT && currentPosition == VISIBLE_IMAGE_LIMIT) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.img_profile_gallery)
                        .into(imageViewHolder.sivImage);
                // The tile hides the photo and the focus marker and shows only the "more" icon;
                // the photo branch below resets these visibilities, so a recycled holder does not
                // keep the tile look.
                imageViewHolder.ivLookingAt.setVisibility(View.INVISIBLE);
                imageViewHolder.sivImage.setVisibility(View.INVISIBLE);
                imageViewHolder.ivMoreImage.setVisibility(View.VISIBLE);
                imageViewHolder.ivMoreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (avoidDuplicateClick()) return;
                        listener.onViewMoreImageClick();
                    }
                });
            } else if ((galleries.size() > VISIBLE_IMAGE_LIMIT && currentPosition < VISIBLE_IMAGE_LIMIT)
                    || galleries.size() <= VISIBLE_IMAGE_LIMIT) {
                imageViewHolder.ivMoreImage.setVisibility(View.GONE);
                imageViewHolder.sivImage.setVisibility(View.VISIBLE);
                Gallery gallery = galleries.get(currentPosition);
                Glide.with(context)
                        .setDefaultRequestOptions(new RequestOptions()
                                .placeholder(R.drawable.img_placeholder_small_square)
                                .override(100, 100)
                                .error(R.drawable.img_placeholder_small_square))
                        .load(gallery.getUrl())
                        .into(imageViewHolder.sivImage);
                // The focus flag on the model, set by sivImageClick, decides which thumbnail shows
                // the looking-at marker.
                if (gallery.isFocus()) {
                    imageViewHolder.ivLookingAt.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.ivLookingAt.setVisibility(View.INVISIBLE);
                }
                imageViewHolder.sivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (avoidDuplicateClick()) return;
                        imageViewHolder.sivImageClick(currentGPosition);
                    }
                });
            }
        } else if (holder instanceof MoreImageViewHolder) {
            MoreImageViewHolder morePhotoHolder = (MoreImageViewHolder) holder;
            final int currentGPosition = currentPosition;
            Gallery gallery = galleries.get(currentPosition);
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.img_placeholder_small_square)
                            .override(100, 100)
                            .error(R.drawable.img_placeholder_small_square))
                    .load(gallery.getUrl())
                    .into(morePhotoHolder.sivImage);
            morePhotoHolder.sivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (avoidDuplicateClick()) return;
                    morePhotoHolder.onImageClick(currentGPosition, galleries);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (galleries == null) {
            return 0;
        }
        // Preview mode caps the count at three photos plus the "more" tile; full mode, or a
        // gallery of three photos or fewer, shows each photo.
        return (galleries.size() > VISIBLE_IMAGE_LIMIT && !isMoreImage) ? 4 : galleries.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView sivImage;
        private ImageView ivLookingAt;
        private ImageView ivMoreImage;

        public ImageViewHolder(@NonNull View view) {
            super(view);
            sivImage = view.findViewById(R.id.sivImage);
            ivLookingAt = view.findViewById(R.id.ivLookingAt);
            ivMoreImage = view.findViewById(R.id.iv_more_image);
        }

        /**
         * Notifies the listener first, then marks only the tapped entry as focused across the
         * whole list, including entries beyond the preview, and rebinds all items so the marker
         * moves. Example: tapping position 1 of 5 photos leaves only entry 1 focused.
         */
        private void sivImageClick(int position) {
            if (listener != null) {
                listener.onGalleryClick(position);
            }
            for (int i = 0; i < galleries.size(); i++) {
                if (i == position) {
                    galleries.get(i).setFocus(true);
                } else {
                    galleries.get(i).setFocus(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public class MoreImageViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView sivImage;

        public MoreImageViewHolder(@NonNull View itemView) {
            super(itemView);
            sivImage = itemView.findViewById(R.id.siv_image);
        }

        /**
         * Passes the adapter's current list along with the position, so the listener receives the
         * full set rather than only the tapped photo.
         */
        private void onImageClick(int position, List<Gallery> galleries) {
            if (listener != null) {
                listener.onImageInGalleryClicked(position, galleries);
            }
        }
    }

    public void setGalleryClickListener(FemaleDetailFragment.OnGalleryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true without updating the timestamp when under 450 ms have passed since the last
     * accepted tap from either holder type; otherwise it records the time and returns false.
     */
    private boolean avoidDuplicateClick() {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 450L) {
            return true;
        }
        lastClickTime = current;
        return false;
    }
}
