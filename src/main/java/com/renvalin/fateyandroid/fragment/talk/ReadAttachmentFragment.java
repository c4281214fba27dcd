package com.renvalin.fateyandroid.fragment.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.graphics.drawable.Drawable;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.ReadAttachmentData;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

/**
 * Full-screen view of a chat attachment that was paid for: an image (kind 201) or a movie (kind
 * 301, played with controls). Close goes back to the talk room.
 */
public class ReadAttachmentFragment extends BaseSupportFragment {
    private static final String ARG_DATA = "read_attachment_data";
    private static final int KIND_MOVIE = 301;

    private ImageView ivImage;
    private VideoView vvMovie;
    private ProgressBar pbLoading;
    private ReadAttachmentData data;

    public static ReadAttachmentFragment newInstance(ReadAttachmentData data) {
        ReadAttachmentFragment fragment = new ReadAttachmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_read_attachment, container, false);
    }

    @Override
    public void initView(View view) {
        ivImage = view.findViewById(R.id.iv_read_attachment_image);
        vvMovie = view.findViewById(R.id.vv_read_attachment_movie);
        pbLoading = view.findViewById(R.id.pb_read_attachment);
        view.findViewById(R.id.iv_read_attachment_close).setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        // Touches must not reach the talk room underneath.
        view.setOnClickListener(v -> {
        });
    }

    @Override
    public void initData() {
        data = getArguments() != null ? getArguments().getParcelable(ARG_DATA) : null;
        if (data == null) return;
        if (data.getMesKind() == KIND_MOVIE) {
            showMovie(data.getPicName());
        } else {
            showImage(data.getPicName());
        }
    }

    private void showImage(String url) {
        vvMovie.setVisibility(View.GONE);
        ivImage.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                pbLoading.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                pbLoading.setVisibility(View.GONE);
                return false;
            }
        }).into(ivImage);
    }

    private void showMovie(String url) {
        ivImage.setVisibility(View.GONE);
        vvMovie.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        MediaController controller = new MediaController(getContext());
        controller.setAnchorView(vvMovie);
        vvMovie.setMediaController(controller);
        vvMovie.setOnPreparedListener(mp -> {
            pbLoading.setVisibility(View.GONE);
            vvMovie.start();
        });
        vvMovie.setOnErrorListener((mp, what, extra) -> {
            pbLoading.setVisibility(View.GONE);
            return true;
        });
        vvMovie.setVideoPath(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vvMovie != null && vvMovie.isPlaying()) {
            vvMovie.pause();
        }
    }

    @Override
    public void onDestroyView() {
        if (vvMovie != null) {
            vvMovie.stopPlayback();
        }
        super.onDestroyView();
    }
}
