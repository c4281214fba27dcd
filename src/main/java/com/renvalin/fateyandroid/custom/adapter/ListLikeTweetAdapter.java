/*
 * Builds a RecyclerView list in which optional header views, member rows and footer views share
 * one position space: headers first, then items, then footers. getItemViewType and
 * onBindViewHolder split positions at the same two boundaries, so both must see the same list
 * sizes. Header and footer views are caller-supplied Views placed into a FrameLayout holder, while
 * member rows inflate a layout and show the handle, avatar, call icons and a last-login badge.
 * Tapping a row opens the member detail screen with a copy of the whole list and the tapped
 * position.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListLikeTweetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only TYPE_ITEM inflates a row layout; the header and footer types both get the same empty
     * FrameLayout holder, which is filled at bind time.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    private Context rootContext;
    /**
     * The constructor and setListData store the caller's list reference without copying it, so
     * later outside edits appear only after a notify call.
     */
    List<MemberData> items = new ArrayList<>();
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    /**
     * Minutes since login below which the status badge gets the green background instead of the
     * gray one.
     */
    private static final int MINUTE_LOGIN_THRESHOLD = 60;

    public ListLikeTweetAdapter(Context context, List<MemberData> items) {
        this.rootContext = context;
        this.items = items;
    }

    /**
     * Replaces the list reference and rebinds every position, including headers and footers,
     * because no finer change is known.
     */
    public void setListData(List<MemberData> customers) {
        this.items = customers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_like_tweet, parent, false);
            return new ViewHolder(view);
        } else {
            // TYPE_FOOTER, TYPE_HEADER
            FrameLayout base = new FrameLayout(parent.getContext());
            base.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new HeaderFooterViewHolder(base);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Example: with 1 header, 3 items and 2 footers, position 0 is the header, positions 1 to
        // 3 bind items 0 to 2, and positions 4 and 5 bind footers 0 and 1 (4 - 3 - 1 = 0).
        if (position < headers.size()) { // header item
            View child = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, child);
        } else if (position >= headers.size() + items.size()) { // footer item
            View child = footers.get(position - items.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, child);
        } else { // generic item
            prepareGeneric((ViewHolder) holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        // The total must match the boundaries used in getItemViewType and onBindViewHolder, or
        // binding reads past one of the lists.
        return headers.size() + items.size() + footers.size();
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder holder, View child) {
        try {
            // Holders are recycled, so the previous child is removed first. The child is also
            // detached from any earlier holder, since addView throws if it already has a parent.
            holder.base.removeAllViews();
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            holder.base.addView(child);
        } catch (Exception e) {

        }
    }

    private void prepareGeneric(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size())
            return TYPE_HEADER;
        else if (position >= headers.size() + items.size())
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    public void addFooter(View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            // The new footer's position is the last one after the add; for example, with no
            // headers, 5 items and a first footer, it is 0 + 5 + 1 - 1 = 5.
            notifyItemInserted(headers.size() + items.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The footer's index is read before it leaves the list, since indexOf returns -1
            // afterwards; the view is then detached so it can be added to another parent later.
            notifyItemRemoved(headers.size() + items.size() + footers.indexOf(footer));
            footers.remove(footer);
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
            // Replaces the MATCH_PARENT params set in onCreateViewHolder, so the container wraps
            // its child's height and centers it horizontally.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(layoutParams);
        }
    }

    class ViewHolder extends BaseViewHolder {

        private TextView tvName;
        private CircularImageView imgUser;
        private TextView tvStatusTweet;
        private ImageView imgVideoCall;
        private ImageView imgVoiceCall;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgUser = itemView.findViewById(R.id.imgUser);
            tvStatusTweet = itemView.findViewById(R.id.tvStatusTweet);
            imgVideoCall = itemView.findViewById(R.id.notify_call_video_active);
            imgVoiceCall = itemView.findViewById(R.id.notify_call_voice_active);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition counts any header rows and can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    gotoDetail(getAdapterPosition());
                }
            });
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            MemberData item = items.get(position);
            tvName.setText(item.getHandle());
            // The avatar is decoded at 56 by 56 pixels, and the default female image shows both
            // while loading and when the load fails.
            Glide.with(rootContext)
                    .load(item.getPicName())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default)
                            .override(56, 56))
                    .into(imgUser);

            if(item.getCallVideoActive()) {
                imgVideoCall.setVisibility(View.VISIBLE);
            } else {
                imgVideoCall.setVisibility(View.GONE);
            }

            if(item.getCallVoiceActive()) {
                imgVoiceCall.setVisibility(View.VISIBLE);
            } else {
                imgVoiceCall.setVisibility(View.GONE);
            }

            // With no login date, the status view is hidden.
            Date loginDateTime = item.convertLoginDate();
            if (loginDateTime == null) {
                tvStatusTweet.setVisibility(View.INVISIBLE);
            } else {
                tvStatusTweet.setVisibility(View.VISIBLE);
                Calendar calLoginDateTime = Calendar.getInstance();
                Calendar calNow = Calendar.getInstance();
                calLoginDateTime.setTime(loginDateTime);

                // Example: a login 59 minutes ago gives the green background, one at 60 minutes
                // gives gray, and a login time in the future gives a negative difference and
                // therefore gray.
                long millis = calNow.getTimeInMillis() - calLoginDateTime.getTimeInMillis();
                if (millis >= 0 && TimeUnit.MILLISECONDS.toMinutes(millis) < MINUTE_LOGIN_THRESHOLD) {
                    tvStatusTweet.setBackground(rootContext.getResources().getDrawable(R.drawable.bg_status_list_like_tweet_green));
                } else {
                    tvStatusTweet.setBackground(rootContext.getResources().getDrawable(R.drawable.bg_status_list_like_tweet_gray));
                }
                tvStatusTweet.setText(Utils.generateLoginTimeStamp(rootContext, loginDateTime));
            }


        }

        @Override
        protected void clear() {

        }
    }

    private void gotoDetail(int position) {
        // The rows are copied into a new ArrayList, so the detail screen receives a snapshot of
        // the list as it is at the moment of the tap.
        ArrayList<MemberData> listTimelines = new ArrayList<>();
        listTimelines.addAll(items);
        Intent startIntent = FemaleDetailActivity.newInstance(rootContext,
                "", listTimelines, position);
        // If the detail activity is already in the task, the activities above it are cleared and
        // that instance receives the intent instead of a new one being created.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        rootContext.startActivity(startIntent);
    }

}
