/*
 * Shows each LikedUser as a RecyclerView row with an avatar, call-availability icons, a login-time
 * badge and a name/age label in two text sizes, and opens FemaleDetailActivity when a row is
 * tapped. The adapter keeps the caller's list by reference, so changes the caller makes to it show
 * up here. checkUserList builds realUsers, a parallel MemberData list that keeps only entries with
 * a uid. The click handler passes realUsers to the detail screen with an index that skips entries
 * with no uid. For that index to match, checkUserList must be re-run after the list changes and
 * before a row is tapped.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.model.LikedUser;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyBlogLikedUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MyBlogLikedUserListAdapter.class.getSimpleName();
    /**
     * Minutes since login below which the badge gets the online background instead of the plain
     * login-info one.
     */
    private static final int MINUTE_LOGIN_THRESHOLD = 60;
    /**
     * Suffix searched for after the age in the formatted label to find where the smaller age text
     * starts, so the name/age format string must render the age followed directly by this suffix.
     */
    private static final String AGE_PART = "歳";

    private Context context;
    private List<LikedUser> likedUsers;
    /**
     * Holds only entries that have a uid, in the same order as likedUsers; this is the list handed
     * to the detail screen.
     */
    private ArrayList<MemberData> realUsers = new ArrayList<>();

    public MyBlogLikedUserListAdapter(Context context, List<LikedUser> likedUsers) {
        this.context = context;
        this.likedUsers = likedUsers;
    }

    /**
     * Rebuilds realUsers from scratch; clearing first keeps repeated calls from duplicating
     * entries. Example: [A, null, C without uid, D] yields MemberData for A and D only.
     */
    public void checkUserList() {
        realUsers.clear();
        for (int i = 0; i < likedUsers.size(); i++) {
            if (likedUsers.get(i) != null && likedUsers.get(i).getUid() != null) {
                realUsers.add(new MemberData(likedUsers.get(i).getUid()));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_liked_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).onBind(position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return likedUsers == null ? 0 : likedUsers.size();
    }

    class ViewHolder extends BaseViewHolder {
        private CircularImageView ivAvatar;
        private ImageView ivVideo;
        private ImageView ivVoice;
        private LinearLayout llTelInfo;
        private TextView tvNameAge;
        private TextView tvLoginStt;

        public ViewHolder(@NonNull View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            ivVideo = view.findViewById(R.id.notify_call_video_active);
            ivVoice = view.findViewById(R.id.notify_call_voice_active);
            llTelInfo = view.findViewById(R.id.lnTelInfo);
            tvNameAge = view.findViewById(R.id.tv_name_age);
            tvLoginStt = view.findViewById(R.id.tv_login_info);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // A null entry binds nothing: no image, text or click handler is set for it.
            final LikedUser user = likedUsers.get(position);
            if (user == null) {
                return;
            }

            // The same default drawable is used while loading and when the picture fails or the
            // name is null.
            Glide.with(context).load(user.getPicName())
                    .apply(new RequestOptions().placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default)).into(ivAvatar);
            // The container appears if either call mode is active; each icon is then toggled on
            // its own flag.
            llTelInfo.setVisibility(user.getCallVoiceActive() || user.getCallVideoActive()
                    ? View.VISIBLE : View.GONE);
            ivVoice.setVisibility(user.getCallVoiceActive() ? View.VISIBLE : View.GONE);
            ivVideo.setVisibility(user.getCallVideoActive() ? View.VISIBLE : View.GONE);

            // With no parseable login date the badge is hidden entirely.
            Date loginDate = user.convertLoginDate();
            if (loginDate == null) {
                tvLoginStt.setVisibility(View.GONE);
            } else {
                tvLoginStt.setVisibility(View.VISIBLE);
                Calendar loginTime = Calendar.getInstance();
                Calendar currentTime = Calendar.getInstance();
                loginTime.setTime(loginDate);
                // Elapsed time from the login to now. Example: a login 45 minutes ago gives 45 <
                // 60 and the online background; 60 minutes or more gives the login-info
                // background.
                long diffInMiliseconds = currentTime.getTimeInMillis() - loginTime.getTimeInMillis();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMiliseconds);
                // The non-negative check keeps a login dated in the future, whose negative minute
                // count is below the threshold, from being shown as online.
                if (diffInMiliseconds >= 0 && minutes < MINUTE_LOGIN_THRESHOLD) {
                    tvLoginStt.setBackground(context.getResources().getDrawable(R.drawable.bg_online_status));
                } else {
                    tvLoginStt.setBackground(context.getResources().getDrawable(R.drawable.bg_login_info));
                }
                // The badge text comes from the shared formatter in both cases; only the
                // background depends on the threshold.
                String loginTimeString = Utils.generateLoginTimeStamp(context, loginDate);
                tvLoginStt.setText(loginTimeString);
            }

            String nameAge = String.format(context.getResources().getString(R.string.my_blog_liked_user_name_age_format),
                    user.getHandle(), user.getAge());
            // Start of the age part in the label. Example: if the label renders as "Aki 24"
            // followed by the suffix, ageIndex is 4, so characters 0–3 get 16sp and the rest 12sp.
            int ageIndex = nameAge.indexOf(user.getAge() + AGE_PART);
            SpannableString styledString = new SpannableString(nameAge);
            styledString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.common_text_size_16sp)),
                    0, ageIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            styledString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.common_text_size_12sp)),
                    ageIndex, styledString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvNameAge.setText(styledString);

            // Position in realUsers, which skips entries without a uid
            int nullCount = 0;
            // Counts entries at or before this row that lack a uid; subtracting that count maps
            // the row to its index in realUsers. Example: for [A, null, C] at position 2,
            // nullCount is 1 and realPosition is 1, the index of C.
            for (int i = 0; i <= position; i++) {
                if (likedUsers.get(i) == null || likedUsers.get(i).getUid() == null) {
                    nullCount++;
                }
            }
            int realPosition = position - nullCount;

            // The listener is set on every bind, so a recycled view opens the user for its current
            // row with the realPosition captured at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FemaleDetailActivity.newInstance(context,
                            MyBlogLikedUserListAdapter.class.getSimpleName(), realUsers, realPosition);
                    // If a FemaleDetailActivity is already in the task, the activities above it
                    // are finished and that instance receives the intent instead of a new one
                    // being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Nothing to release; Glide requests and listeners are replaced on the next bind.
         */
        @Override
        protected void clear() {

        }

    }

}
