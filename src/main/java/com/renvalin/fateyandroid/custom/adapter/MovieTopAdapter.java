/*
 * Feeds a RecyclerView of video entries through the load-more base adapter and picks the row
 * source by tab. Tab 4 splits the supplied list by expiry date into two lists and shows the one
 * isExpired selects; every other tab shows the full list. Binding fills each row with a cropped
 * sprite thumbnail, a rank or new badge, the author's name, age, region and avatar, formatted
 * counts and a duration. Taps open the author's profile or the video player. Both paths resolve
 * the position against the same list that counting and binding used, so all three must stay in
 * step.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AdultVideoActivity;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;

/**
 * The type Movie top adapter.
 * Customize RecyclerView Adapter
 */

public class MovieTopAdapter extends RvLoadMoreAdapter {
    /**
     * One week in milliseconds, 604,800,000, which still fits in an int; it is compared against a
     * millisecond age to decide whether the new badge shows.
     */
    private static final int TIME_A_WEEK = 7 * 24 * 60 * 60 * 1000;

    private Context context;
    private ArrayList<FemaleMediaData> femaleList;
    /**
     * Filled only for tab 4 by movieExpiredClassify, and rebuilt from scratch on each
     * classification.
     */
    private ArrayList<FemaleMediaData> unexpiredList = new ArrayList<>();
    private ArrayList<FemaleMediaData> expiredList = new ArrayList<>();
    private int tabPos;
    /**
     * Selects which tab 4 list is counted, bound and opened; other tabs ignore it.
     */
    private boolean isExpired;
    private final Random mRandom;
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();

    /**
     * Instantiates a new Movie top adapter.
     *
     * @param context the context
     * @param list    the list
     * @param pos     the tab active position
     */
    public MovieTopAdapter(Context context, ArrayList<FemaleMediaData> list, int pos) {
        this.context = context;
        // Classification runs before femaleList is stored, and for tab 4 the row count comes from
        // the split lists, not from the raw list.
        if (pos == 4) {
            movieExpiredClassify(list);
        }
        this.femaleList = list;
        this.tabPos = pos;
        mRandom = new Random();
    }

    /**
     * Only stores the flag; the shown list changes once the caller triggers a redraw, for example
     * through setDataList or notifyDataSetChanged.
     */
    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public void setDataList(ArrayList<FemaleMediaData> list) {
        // Tab 4 data must be reclassified here, because getRvItemCount and binding read the split
        // lists, not femaleList.
        if (tabPos == 4) {
            movieExpiredClassify(list);
        }
        this.femaleList = list;
        notifyDataSetChanged();
    }

    /**
     * Finds the first entry matching both the video id and the owner's uid, and adds one to its
     * liked count, which is stored as a decimal string; a non-numeric count throws
     * NumberFormatException. Only femaleList is searched, but the split lists hold the same item
     * objects, so tab 4 rows show the change too. The whole list is redrawn even when nothing
     * matched.
     */
    public void updateLikeCount(long kid, long uid) {
        int i = 0;
        for (FemaleMediaData item : femaleList) {
            if (item.getKid() == kid && item.getUser().getUid() == uid) {
                item.setLiked(String.valueOf(Integer.parseInt(item.getLiked()) + 1));
                femaleList.set(i, item);
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getRvItemViewType(int position) {
        // Every row uses a single layout, so one view type suffices.
        return 0;
    }

    @Override
    public int getRvItemCount() {
        // For tab 4 the count follows whichever split list isExpired picks; for example, 3
        // unexpired and 5 expired entries give 3 rows while isExpired is false.
        if (tabPos == 4) {
            return isExpired ? expiredList.size() : unexpiredList.size();
        }
        return femaleList.size();
    }

    @Override
    public RecyclerView.ViewHolder onRvCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // Tab 4 rows use the purchased layout. Each binding step null-checks its view, so a view
        // missing from either layout is simply skipped.
        if (tabPos == 4) {
            view = inflater.inflate(R.layout.item_movie_adult_current_purchased, null);
        } else {
            view = inflater.inflate(R.layout.item_movie_adult_current_list, null);
        }
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onRvBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        final FemaleMediaData clickedData;
        if (tabPos == 4) {
            // Must read the same list that getRvItemCount sized, or the position could run past
            // the end of the list.
            clickedData = isExpired ? expiredList.get(position) : unexpiredList.get(position);
        } else {
            clickedData = femaleList.get(position);
        }

        // UserData click event
        if (viewHolder.rlFooter != null) {
            // The position is stored in the view tag, so the listener reads the latest bound
            // position after the holder is recycled.
            viewHolder.rlFooter.setTag(position);
            viewHolder.rlFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    RLog.d("MyTransformation", "position = " + position);
                    if (position != null) {
                        gotoProfile(position);
                    }
                }
            });
        }

        ////////////////////////////////////////////////
        // Thumbnail
        if (viewHolder.ivThumb != null && clickedData.getThumbnailsData() != null) {
            RLog.d("MyTransformation", "" + clickedData.getThumbnailsData().getSprite());

            // MyTransformation keeps the left fifth of the sprite, and sizeMultiplier halves the
            // requested load size.
            RequestOptions transform = new RequestOptions()
                    .transform(new MyTransformation())
                    .sizeMultiplier(0.5f);

            Glide.with(context)
                    .load(clickedData.getThumbnailsData().getSprite())
                    .apply(transform)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default)
                    )
                    .into(viewHolder.ivThumb);
        }
        ////////////////////////////////////////////////
        // ivNew, ivRank
        if (viewHolder.ivNew != null && viewHolder.ivRank != null) {
            // On tab 2 the first ten positions show a rank badge from 1st to 10th. Later rows,
            // like every row on other tabs, show the new badge only if the entry was written less
            // than a week ago.
            if (tabPos == 2) {
                if (position > 9) {
                    // writeDate is in seconds, hence the factor 1000; an entry written three days
                    // ago gives about 259,200,000 ms, which is below TIME_A_WEEK, so ivNew shows.
                    long diff = Calendar.getInstance().getTimeInMillis() - clickedData.getWriteDate() * 1000L;
                    if (diff < TIME_A_WEEK) {
                        viewHolder.ivNew.setVisibility(View.VISIBLE);
                        viewHolder.ivRank.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivNew.setVisibility(View.GONE);
                        viewHolder.ivRank.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.ivNew.setVisibility(View.GONE);
                    viewHolder.ivRank.setVisibility(View.VISIBLE);
                    setImageRank(viewHolder, position);
                }
            } else {
                long diff = Calendar.getInstance().getTimeInMillis() - clickedData.getWriteDate() * 1000L;
                if (diff < TIME_A_WEEK) {
                    viewHolder.ivNew.setVisibility(View.VISIBLE);
                    viewHolder.ivRank.setVisibility(View.GONE);
                } else {
                    viewHolder.ivNew.setVisibility(View.GONE);
                    viewHolder.ivRank.setVisibility(View.GONE);
                }
            }
        }
        ////////////////////////////////////////////////
        // tvHitokoto
        if (viewHolder.tvHitokoto != null) {
            // Body text is parsed as HTML; a null body clears any text left over from a recycled
            // row.
            if (clickedData.getBody() != null) {
                viewHolder.tvHitokoto.setText(StringUtil.fromHtml(clickedData.getBody()));
            } else {
                viewHolder.tvHitokoto.setText("");
            }
        }
        ////////////////////////////////////////////////
        // tvName
        if (viewHolder.tvName != null) {
            viewHolder.tvName.setText(clickedData.getUser().getHandle());
        }
        ////////////////////////////////////////////////
        // tvAge
        if (viewHolder.tvAge != null) {
            // Renders as the age, the localized age suffix, a full-width slash and then the
            // region.
            viewHolder.tvAge.setText(clickedData.getUser().getAge() + context.getString(R.string.age) + "／" + clickedData.getUser().getRegion());
        }
        ////////////////////////////////////////////////
        // ivAvatar
        if (viewHolder.ivAvatar != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(clickedData.getUser().getPicName())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default)
                    )
                    .into(viewHolder.ivAvatar);
        }
        ////////////////////////////////////////////////
        // tvLiked
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // The US locale gives comma grouping, so a liked string of 12345 shows as 12,345; parseInt
        // throws on a non-numeric or empty string, and the same holds for readnum below.
        String numLiked = nf.format(Integer.parseInt(clickedData.getLiked()));
        if (viewHolder.tvLiked != null) {
            viewHolder.tvLiked.setText(numLiked);
        }
        ////////////////////////////////////////////////
        // tvReadNum
        String readNum = nf.format(Integer.parseInt(clickedData.getReadnum()));
        if (viewHolder.tvReadNum != null) {
            viewHolder.tvReadNum.setText(readNum);
        }
        ////////////////////////////////////////////////
        // tvDuration
        if (viewHolder.tvDuration != null) {
            int duration = clickedData.getDuration();

            // Whole seconds are split into minutes and seconds, so 125 shows 02:05; minutes never
            // wrap into hours, so 3725 shows 62:05.
            int minutes = duration / 60;
            int seconds = duration % 60;
            String time = String.format("%02d:%02d", minutes, seconds);
            viewHolder.tvDuration.setText(time);
        }
        ////////////////////////////////////////////////

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item and position captured at this bind.
                fullScreen(clickedData, position);
            }
        });
    }

    private void gotoProfileBk(int position) {
        ArrayList<MemberData> memberList = new ArrayList<>();

        TreeSet<Long> set = new TreeSet<>();
        int realIndex = -1;
        for (int index = 0; index < femaleList.size(); index++) {
            MemberData user = femaleList.get(index).getUser();
            if (!set.contains(user.getUid())) {
                set.add(user.getUid());
                memberList.add(user);
            }
            if (index == position && realIndex == -1) {
                realIndex = memberList.size() - 1;
            }
        }

        Intent intent = FemaleDetailActivity.newInstance(context, "AdultVideoActivity-" + tabPos, memberList, realIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the profile of only the tapped row's author. The position is resolved against the list
     * currently shown so it matches the bound row, and the single member sits at index 0.
     */
    private void gotoProfile(int position) {
        ArrayList<MemberData> memberList = new ArrayList<>();
        // position refers to the list currently shown
        FemaleMediaData item;
        if (tabPos == 4) {
            item = isExpired ? expiredList.get(position) : unexpiredList.get(position);
        } else {
            item = femaleList.get(position);
        }
        memberList.add(item.getUser());

        Intent intent = FemaleDetailActivity.newInstance(context, "AdultVideoActivity", memberList, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private double getPositionRatio(final int position) {
        // if not yet done generate and stash the columns height
        double ratio = sPositionHeightRatios.get(position, 0.0);
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLiked;
        private TextView tvReadNum;
        private TextView tvDuration;
        private TextView tvHitokoto;
        private TextView tvName;
        private TextView tvAge;
        private ImageView ivThumb;
        private CircularImageView ivAvatar;
        private ImageView ivNew;
        private ImageView ivRank;
        private View rlFooter;

        public ViewHolder(View view) {
            super(view);
            tvLiked = (TextView) view.findViewById(R.id.tvLiked);
            tvReadNum = (TextView) view.findViewById(R.id.tvReadNum);
            tvDuration = (TextView) view.findViewById(R.id.tvLoginInfo);
            tvHitokoto = (TextView) view.findViewById(R.id.tvHitokoto);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAge = (TextView) view.findViewById(R.id.tvAge);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            ivAvatar = (CircularImageView) view.findViewById(R.id.ivAvatar);
            ivNew = (ImageView) view.findViewById(R.id.ivNew);
            ivRank = (ImageView) view.findViewById(R.id.ivRank);
            rlFooter = view.findViewById(R.id.rl_footer);
        }
    }

    /**
     * Sorts each item into unexpired or expired by comparing its expiry with the current time. An
     * expiry that fails to parse yields null and lands in expired, and an expiry equal to now is
     * not after now, so it counts as expired too. Both lists are cleared first, so each call
     * replaces the previous split.
     */
    private void movieExpiredClassify(ArrayList<FemaleMediaData> list) {
        unexpiredList.clear();
        expiredList.clear();
        for (FemaleMediaData item : list) {
            Calendar cal = Calendar.getInstance();
            Calendar expire = StringUtil.convertStringToCalendar(item.getExpiredate(), "yyyy-MM-dd HH:mm:ss");
            if (expire != null && expire.after(cal)) {
                unexpiredList.add(item);
            } else {
                expiredList.add(item);
            }
        }
    }

    /**
     * Maps positions 0 to 9 to the 1st to 10th rank images; any other position leaves the image
     * unchanged, and the caller only calls this for positions up to 9.
     */
    private void setImageRank(ViewHolder viewHolder, int position) {
        switch (position) {
            case 0:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_1st);
                break;
            case 1:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_2nd);
                break;
            case 2:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_3rd);
                break;
            case 3:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_4th);
                break;
            case 4:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_5th);
                break;
            case 5:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_6th);
                break;
            case 6:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_7th);
                break;
            case 7:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_8th);
                break;
            case 8:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_9th);
                break;
            case 9:
                viewHolder.ivRank.setImageResource(R.drawable.ic_ranking_10th);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the list currently shown, so the player gets the same order that position indexes
     * into, along with the tapped video's id as a string and its owner's uid. The context must be
     * an Activity, because the result is requested from it under code 1003.
     */
    public void fullScreen(final FemaleMediaData clickedData, int position) {
        ArrayList<FemaleMediaData> realList = new ArrayList<>();
        if (tabPos == 4) {
            if (isExpired) {
                realList.addAll(expiredList);
            } else {
                realList.addAll(unexpiredList);
            }
        } else {
            realList.addAll(femaleList);
        }
        Intent intent = AdultVideoActivity.newInstance(context, realList, position, tabPos);
        intent.putExtra("kid", String.valueOf(clickedData.getKid()));
        intent.putExtra("uid", clickedData.getUser().getUid());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, 1003);
    }

    /**
     * Crops the loaded sprite to its left fifth at full height, so a 1000 by 200 sprite becomes a
     * 200 by 200 frame; outWidth and outHeight are ignored.
     */
    private static class MyTransformation extends BitmapTransformation {

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth() / 5, toTransform.getHeight());
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }
}
