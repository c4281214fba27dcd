/*
 * Pages through gallery images in a ViewPager, inflating one zoomable PhotoView page per Gallery
 * entry and loading its URL with Glide while a progress bar is shown. instantiateItem adds each
 * page view to the container and returns it as the page key, isViewFromObject matches that key,
 * and destroyItem removes the view again.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.Gallery;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.List;

public class GalleryImageAdapter extends PagerAdapter {
    private List<Gallery> galleries;
    private Context context;

    public GalleryImageAdapter(Context context, List<Gallery> galleries) {
        this.context = context;
        this.galleries = galleries;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_female_gallery, container, false);
        // The entry must be non-null at this position; a null URL inside it makes showImage return
        // without loading anything.
        Gallery gallery = galleries.get(position);

        PhotoView pvImage = view.findViewById(R.id.pvImage);
        ProgressBar pgLoading = view.findViewById(R.id.pg_loading);
        showImage(gallery.getUrl(), pvImage, pgLoading);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return galleries == null ? 0 : galleries.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    private void showImage(final String url, final PhotoView view, final ProgressBar pgLoading) {
        if (url == null) return;
        pgLoading.setVisibility(View.VISIBLE);
        RLog.i("zoom image: " + url);
        // Disk caching is turned off for these requests, so a page whose image is no longer in
        // Glide's memory cache fetches the URL again.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; the progress bar
                        // stays visible, because only onResourceReady hides it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        pgLoading.setVisibility(View.GONE);
                        // Returning false lets Glide still place the drawable into the PhotoView
                        // after the progress bar is hidden.
                        return false;
                    }
                }).into(view);
    }
}
