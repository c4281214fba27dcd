/*
 * Pages through MyPictureData items in a ViewPager, loading each picture's getPicName URL into a
 * zoomable PhotoView with Glide while a progress bar shows. rotateList holds a per-position angle
 * that setRotateList and returnBeginState step by 90 degrees. Each change calls
 * notifyDataSetChanged, and getItemPosition answers POSITION_NONE, so every page is rebuilt and
 * instantiateItem reloads its image with the new angle applied by MyTransformation. The inflated
 * page view itself serves as the key object that destroyItem removes.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.utils.RLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ViewMyGalleryAdapter extends PagerAdapter {

    private Context context;
    private List<MyPictureData> myPictureDataList;
    /**
     * Holds degrees, stepping by 90. Entries are zero-filled in the constructor;
     * setMyPictureDataList zero-fills only new entries and leaves existing ones as they are.
     */
    public List<Float> rotateList = new ArrayList<>();

    public ViewMyGalleryAdapter(Context context, List<MyPictureData> myPictureDataList) {
        this.context = context;
        this.myPictureDataList = myPictureDataList;
        for (int i = 0; i < myPictureDataList.size(); i++) {
            this.rotateList.add(0F);
        }
    }

    public void setMyPictureDataList(List<MyPictureData> myPictureDataList) {
        this.myPictureDataList = myPictureDataList;
        // rotateList grows to at least the new size but never shrinks. A null list skips the loop,
        // and getCount then reports 0.
        while (myPictureDataList != null && rotateList.size() < myPictureDataList.size()) {
            rotateList.add(0F);
        }
        notifyDataSetChanged();
    }

    public void setRotateList(int position) {
        // position must index an existing rotateList entry. Repeated calls step through 0, -90,
        // -180, -270, and -360 wraps back to 0.
        float rotate = rotateList.get(position) - 90;
        if (rotate == -360) {
            rotate = 0f;
        }
        rotateList.set(position, rotate);
        notifyDataSetChanged();
    }

    public void returnBeginState(int position) {
        // Steps back by +90: from -90 the angle returns to 0, and from 0 it goes to 90. A value of
        // 270 steps to 360, which wraps to 0.
        float rotate = rotateList.get(position) + 90;
        if (rotate == 360) {
            rotate = 0f;
        }
        rotateList.set(position, rotate);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view as its key, so a page matches only its own key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_view_my_gallery to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated with attachToRoot false and added explicitly below, so the
        // container receives the page exactly once.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_view_my_gallery, container, false);
        MyPictureData pictureData = myPictureDataList.get(position);
        PhotoView photoView = view.findViewById(R.id.pvImage);
        ProgressBar progressBar = view.findViewById(R.id.pg_loading);
        showImage(pictureData.getPicName(), photoView, progressBar, position);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return myPictureDataList == null ? 0 : myPictureDataList.size();
    }

    private void showImage(String url, PhotoView photoView, final ProgressBar progressBar, int pos) {
        if (url != null) {
            progressBar.setVisibility(View.VISIBLE);
            RLog.i("zoom image: " + url);
            int orientation = 0;
            // Angles are stored as floats, but getExifOrientationDegrees switches on ints, so the
            // value is rounded first.
            if (rotateList != null && rotateList.get(pos) != null) {
                orientation = Math.round(rotateList.get(pos));
            }

            // The default options set on this context's RequestManager carry the rotation
            // transform and the ARGB_8888 decode for this load.
            Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                    .transform(new MyTransformation(orientation))
                    .format(DecodeFormat.PREFER_ARGB_8888)
            )
                    .asBitmap()
                    .load(url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide and the target;
                            // only a successful load hides the progress bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the ViewPager treat every page as gone on notifyDataSetChanged, so after a
        // rotation all pages are destroyed and re-instantiated with the new angle.
        return POSITION_NONE;
    }

    /**
     * Converts the rotateList angle into an EXIF orientation and lets Glide's rotateImageExif turn
     * the bitmap.
     */
    private class MyTransformation extends BitmapTransformation {
        private int mOrientation;

        MyTransformation(int orientation) {
            mOrientation = orientation;
        }

        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return TransformationUtils.rotateImageExif(pool, toTransform, getExifOrientationDegrees(mOrientation));
        }

        private int getExifOrientationDegrees(int rotation) {
            int degrees;
            // Only the negative steps have cases. -90 maps to ROTATE_270, a 270 degree clockwise
            // turn that equals 90 degrees counter-clockwise, and -180 and -270 follow the same
            // pattern. Any other value, including 0, gives ORIENTATION_NORMAL, which leaves the
            // bitmap unrotated.
            switch (rotation) {
                case -90:
                    degrees = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                case -180:
                    degrees = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case -270:
                    degrees = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                default:
                    degrees = ExifInterface.ORIENTATION_NORMAL;
                    break;
            }
            return degrees;
        }

        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }
    }
}
