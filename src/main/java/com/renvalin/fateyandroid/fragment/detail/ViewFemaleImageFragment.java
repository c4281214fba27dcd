/*
 * Shows one image from a URL as a zoomable photo, with a progress view while it loads. The URL
 * travels in the argument Bundle under the key "data"; initData reads it back and then starts the
 * load, so the read must come first. The back icon and a swipe-dismiss both go back through the
 * activity.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.swipeback.SwipeBackLayout;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.RLog;

public class ViewFemaleImageFragment extends BaseSupportFragment implements SwipeBackLayout.SwipeBackLayoutListener {
    private SwipeBackLayout swipeBackLayout;
    private PhotoView pvImage;
    private View pgLoading;
    private String imageUrl;

    public ViewFemaleImageFragment() {
        // Required empty public constructor
    }

    public static ViewFemaleImageFragment newInstance(String url) {
        Bundle args = new Bundle();
        // Keeping the URL in the arguments, not in a field, lets the fragment framework restore it
        // when it re-creates the fragment.
        args.putString("data", url);
        ViewFemaleImageFragment fragment = new ViewFemaleImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_female_image, container, false);
    }

    @Override
    public void initView(View view) {
        swipeBackLayout = view.findViewById(R.id.swipe_layout);
        swipeBackLayout.setListener(this);
        pvImage = view.findViewById(R.id.pvImage);
        pgLoading = view.findViewById(R.id.pg_loading);
        ImageView ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        loadArgument();
        showImage();
    }

    private void loadArgument() {
        Bundle bd = getArguments();
        if (bd != null) {
            // With no Bundle or no "data" entry, imageUrl stays null and showImage loads nothing.
            if (bd.get("data") != null) {
                imageUrl = bd.getString("data");
            }
        }
    }

    private void showImage() {
        // A null URL leaves the photo view empty and the progress view untouched, since nothing
        // else here shows it.
        if (imageUrl != null) {
            // Shown before the request starts; each listener callback hides it again once Glide
            // finishes.
            pgLoading.setVisibility(View.VISIBLE);
            // Logs the URL through RLog at info level before loading.
            RLog.i("zoom image: " + imageUrl);
            // Images here are never written to the disk cache. Both callbacks return false, so
            // Glide still puts the image or error result into the view itself. Only a successful
            // Either result hides the progress view.
            Glide.with(getContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Hidden on failure as well, so the progress view does not stay over
                            // an empty photo.
                            pgLoading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Runs once the image is ready and before Glide puts it into the view.
                            pgLoading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(pvImage);
        }
    }

    @Override
    public void onDismiss() {
        getActivity().onBackPressed();
    }
}
