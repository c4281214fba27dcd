/*
 * Binds a list of FemaleMediaData items to RecyclerView rows through the RvLoadMoreAdapter hooks.
 * Each row shows a cropped sprite thumbnail, a new badge for items under a week old, HTML body
 * text, US-formatted like and read counts and an mm:ss duration. onRvCreateViewHolder builds an
 * ItemViewHolder that caches the row's views, and onRvBindViewHolder fills them from the item at
 * the same index of femaleList. Tapping a row posts a StartVideoEvent, then opens
 * AdultVideoActivity for a result with a copy of the list and the tapped position.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AdultVideoActivity;
import com.renvalin.fateyandroid.custom.listener.event.StartVideoEvent;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class VideoTabAdapter extends RvLoadMoreAdapter {
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in an int; compared against item
     * ages in onRvBindViewHolder.
     */
    private static final int TIME_A_WEEK = 7 * 24 * 60 * 60 * 1000; // milliseconds

    /**
     * Static, so one cache is shared by every VideoTabAdapter instance and outlives any one list;
     * keyed by row position.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();
    private Context context;
    private ArrayList<FemaleMediaData> femaleList;
    private final Random mRandom;

    public VideoTabAdapter(Context context, ArrayList<FemaleMediaData> femaleList) {
        super();
        this.context = context;
        this.femaleList = femaleList;
        mRandom = new Random();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onRvCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_detail_video_list, null);
        final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onRvBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because getRvItemViewType gives every row type 0, which
        // onRvCreateViewHolder answers with an ItemViewHolder.
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final FemaleMediaData memberData = femaleList.get(position);

        if (memberData.getThumbnailsData() != null) {
            // The loaded sprite is cropped by MyTransformation before Glide places it; the
            // placeholder and error drawables cover loading and failure.
            RequestOptions multiTransformation = new RequestOptions().transform(new MyTransformation());

            Glide.with(context)
                    .load(memberData.getThumbnailsData().getSprite())
                    .apply(multiTransformation)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default))
                    .into(itemViewHolder.ivThumb);
        }

        Calendar calendar = Calendar.getInstance();
        // writeDate is in seconds, so it is scaled to milliseconds before taking the age. For
        // example, an item written three days ago is 259,200,000 ms old, which is below
        // TIME_A_WEEK, so the badge shows; a future writeDate gives a negative age and also shows
        // it.
        if (calendar.getTimeInMillis() - memberData.getWriteDate() * 1000L < TIME_A_WEEK) {
            itemViewHolder.ivNew.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.ivNew.setVisibility(View.GONE);
        }

        CharSequence strHitokoto = StringUtil.fromHtml(memberData.getBody());
        itemViewHolder.tvHitokoto.setText(strHitokoto);

        // The US locale groups thousands with commas, so a liked value of "12345" is shown as
        // 12,345.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

        // getLiked and getReadnum must hold plain decimal integers within int range, or parseInt
        // throws NumberFormatException and the bind fails.
        String liked = nf.format(Integer.parseInt(memberData.getLiked()));
        // Only these two views are null-checked, so the row layout may omit them; the other views
        // are used unconditionally.
        if (itemViewHolder.tvLiked != null) itemViewHolder.tvLiked.setText(liked);

        String readNum = nf.format(Integer.parseInt(memberData.getReadnum()));
        if (itemViewHolder.tvReadNum != null) itemViewHolder.tvReadNum.setText(readNum);

        // Duration is in whole seconds: 125 gives 02:05. Minutes are not folded into hours, so
        // 6000 gives 100:00.
        int min = memberData.getDuration() / 60;
        int sec = memberData.getDuration() % 60;

        String timeTotal = String.format("%02d:%02d", min, sec);
        itemViewHolder.tvDuration.setText(timeTotal);

        // Every bind sets a new listener that captures this bind's memberData and position.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen(memberData, position);
            }
        });
    }

    @Override
    public int getRvItemCount() {
        return femaleList.size();
    }

    private double getPositionRatio(int position) {
        // The SparseArray default of 0.0 marks a position with no ratio yet; generated ratios are
        // never below 1.0, so the two can't be confused.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done, generate a random between 1.0 and 1.5
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }

        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble lies in [0, 1); halving and adding 1 gives a ratio in [1.0, 1.5).
        return (mRandom.nextDouble() / 2.0) + 1.0;
    }

    public void fullScreen(FemaleMediaData femaleMediaData, int position) {
        EventBus.getDefault().post(new StartVideoEvent());

        // The activity gets a copy of the list, so later changes to femaleList do not alter what
        // was passed.
        ArrayList<FemaleMediaData> femaleMediaDataList = new ArrayList<>();
        femaleMediaDataList.addAll(femaleList);

        Intent intent = AdultVideoActivity.newInstance(context, femaleMediaDataList, position, 5);
        intent.putExtra("kid", String.valueOf(femaleMediaData.getKid()));
        intent.putExtra("uid", femaleMediaData.getUser().getUid());
        // If an AdultVideoActivity is already in the task, the activities above it are closed and
        // it receives the intent through onNewIntent. context must be an Activity for the cast
        // that follows, and the result returns to it under request code 1003.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, 1003);
    }

    @Override
    public int getRvItemViewType(int position) {
        // Returning one type for every row keeps the ItemViewHolder cast in onRvBindViewHolder
        // valid.
        return 0;
    }

    /**
     * Looks up the row's views once per holder so that binding needs no lookups; tvDuration is
     * found under R.id.tvLoginInfo.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLiked, tvReadNum, tvDuration, tvHitokoto;
        private ImageView ivThumb, ivNew;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLiked = itemView.findViewById(R.id.tvLiked);
            tvReadNum = itemView.findViewById(R.id.tvReadNum);
            tvDuration = itemView.findViewById(R.id.tvLoginInfo);

            tvHitokoto = itemView.findViewById(R.id.tvHitokoto);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivNew = itemView.findViewById(R.id.ivNew);
        }
    }

    /**
     * Keeps the leftmost fifth of the source at full height and ignores outWidth and outHeight; a
     * 1000x200 sprite becomes 200x200.
     */
    private static class MyTransformation extends BitmapTransformation {
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }

        @Override
        protected Bitmap transform(
                @NonNull BitmapPool pool,
                @NonNull Bitmap source,
                int outWidth,
                int outHeight
        ) {
            // Integer division: a source narrower than 5 pixels gives a width of 0, which
            // createBitmap rejects with IllegalArgumentException.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth() / 5, source.getHeight());
        }
    }
}
