/*
 * Shows the call history in a RecyclerView, followed by any footer views added from outside.
 * Positions 0 to n-1 map to the n call logs and later positions to the footers in insertion order;
 * getItemViewType splits on that boundary and footer binding subtracts n to find its view. Each
 * log row shows the call time and end status and, when a profile is attached, the avatar, handle
 * and age, a last-login badge and the active call types. Tapping a row opens the member detail
 * screen with the list given to setMemberList and an index that skips logs without a profile.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.model.CallLog;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "Call Log";

    private Activity context;
    private List<CallLog> callLogList;
    /**
     * Profiles handed to the detail screen on tap; null until setMemberList is called.
     */
    private ArrayList<MemberData> memberDataList;

    /**
     * Footer views shown after the logs; a view appears at most once.
     */
    List<View> footers = new ArrayList<>();

    public static final int TYPE_ITEM = 111, TYPE_FOOTER = 222;

    /**
     * If the user's login time is within an hour, display "online"
     **/
    private static final Integer MINUTE_LOGIN_THRESHOLD = 60;

    public CallLogListAdapter(Activity context, List<CallLog> callLogList) {
        this.context = context;
        this.callLogList = callLogList;
    }

    public void setMemberList(ArrayList<MemberData> memberDataList) {
        this.memberDataList = memberDataList;
    }

    public void addFooter(View view) {
        if (footers.contains(view)) {
            return;
        } else {
            footers.add(view);
        }
        // The footer was just appended, so its position is the log count plus the footer count
        // minus one; with 10 logs and no footers the first footer lands at 10.
        notifyItemInserted(callLogList.size() + footers.size() - 1);
    }

    public void removeFooter(View view) {
        if (footers.contains(view)) {
            int position = 0;
            // The position is taken before the footer leaves the list, because indexOf needs it
            // still present.
            position = callLogList.size() + footers.indexOf(view);
            notifyItemRemoved(position);
            footers.remove(view);
            // Detaching the view lets it be added to another parent later.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log, parent, false);
            return new ViewHolder(view);
        } else {
            // Footer holders get an empty FrameLayout; FooterViewHolder then replaces these params
            // with full width, wrapped height and horizontal centering.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return new FooterViewHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).onBind(position);

        } else if (holder instanceof FooterViewHolder) {
            // The position minus the log count gives the footer index; with 10 logs, position 11
            // is the second footer.
            View view = footers.get(position - callLogList.size());
            // A recycled holder may still hold an older footer, so it is cleared first. The view
            // is also detached from any other holder before being added; any other error is
            // logged and dropped.
            try {
                ((FooterViewHolder) holder).base.removeAllViews();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((FooterViewHolder) holder).base.addView(view);
            } catch (Exception e) {
                RLog.d(e);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null log list still counts the footers.
        if (callLogList == null) {
            return footers.size();
        } else {
            return callLogList.size() + footers.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= callLogList.size()) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    class ViewHolder extends BaseViewHolder {
        private CircularImageView ivAvatar;
        private TextView tvHandleAge;
        private TextView tvConnectTime;
        private TextView tvEndCallStt;
        private TextView tvLoginInfo;
        private LinearLayout llCallStt;
        private ImageView ivVideoCall;
        private ImageView ivAudioCall;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvHandleAge = itemView.findViewById(R.id.tv_handle_age);
            tvConnectTime = itemView.findViewById(R.id.tv_connect_time);
            tvEndCallStt = itemView.findViewById(R.id.tv_end_call_status);
            tvLoginInfo = itemView.findViewById(R.id.tv_login_info);
            llCallStt = itemView.findViewById(R.id.ll_call_status);
            ivVideoCall = itemView.findViewById(R.id.iv_call_video_active);
            ivAudioCall = itemView.findViewById(R.id.iv_call_voice_active);
        }

        @Override
        protected void clear() {

        }

        @Override
        public void onBind(int position) {
            if (callLogList == null || callLogList.get(position) == null ) return;

            final CallLog callLog = callLogList.get(position);
            // getDate is in seconds; multiplying by 1000L gives milliseconds as a long for Date.
            StringUtil.setText(tvConnectTime, String.format(context.getResources().getString(R.string.connect_time_format),
                    StringUtil.convertDateToString(new Date(callLog.getDate() * 1000L), "MM月dd日 HH:mm")));

            StringUtil.setText(tvEndCallStt, String.format(context.getResources().getString(R.string.end_call_string_format),
                    callLog.getEndStatusStr()));

            final MemberData memberData = callLog.getProfile();

            if (memberData != null) {
                //Set Avatar
                Glide.with(context)
                        .asBitmap()
                        .load(memberData.getPicName())
                        .apply(new RequestOptions().placeholder(R.drawable.female_default))
                        .into(ivAvatar);

                //Set Handle and Age
                tvHandleAge.setVisibility(View.VISIBLE);
                tvHandleAge.setText(String.format(context.getResources().getString(R.string.call_log_handle_age_format),
                        memberData.getHandle(), memberData.getAge()));

                //Set Last Login
                Date lastLogin = memberData.convertLoginDate();

                if (lastLogin != null) {
                    tvLoginInfo.setVisibility(View.VISIBLE);

                    Calendar enteredCal = Calendar.getInstance();
                    Calendar currentCal = Calendar.getInstance();
                    enteredCal.setTime(lastLogin);
                    long startMillis = currentCal.getTimeInMillis();
                    long endMillis = enteredCal.getTimeInMillis();
                    long millis = startMillis - endMillis;
                    // millis is now minus the last login; the non-negative check keeps future
                    // login times from counting as online.
                    if (millis >= 0 && TimeUnit.MILLISECONDS.toMinutes(millis) < MINUTE_LOGIN_THRESHOLD) {
                        tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_online_status));
                    } else {
                        tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_login_info));
                    }
                    tvLoginInfo.setText(Utils.generateLoginTimeStamp(context, lastLogin));
                } else {
                    tvLoginInfo.setVisibility(View.GONE);
                }

                //Set call status
                if (memberData.getCallVideoActive() || memberData.getCallVoiceActive()) {
                    llCallStt.setVisibility(View.VISIBLE);
                    ivVideoCall.setVisibility(memberData.getCallVideoActive() ? View.VISIBLE : View.GONE);
                    ivAudioCall.setVisibility(memberData.getCallVoiceActive() ? View.VISIBLE : View.GONE);
                } else {
                    llCallStt.setVisibility(View.GONE);
                }

            } else {
                // A row without a profile clears the click listener, avatar load and profile
                // views, since the holder may still carry a previous row's state, and returns
                // before any listener is set; the time and end-status text set above stay visible.
                itemView.setOnClickListener(null);
                Glide.with(context).clear(ivAvatar);
                ivAvatar.setImageResource(R.drawable.female_default);
                tvLoginInfo.setVisibility(View.GONE);
                llCallStt.setVisibility(View.GONE);
                tvHandleAge.setVisibility(View.GONE);
                return;
            }

            //Click
            //Find position of item in Female list
            int availableItemPos = 0;

            // Counts logs without a profile at or before this position; the current row has a
            // profile, so only earlier ones add. Example: profiles at 0 and 2 and none at 1 give 2
            // - 1 = 1 for position 2. The result matches memberDataList only if it holds the
            // attached profiles in log order.
            for (int i = 0; i <= position; i++) {
                if (callLogList.get(i).getProfile() == null) {
                    availableItemPos++;
                }
            }
            availableItemPos = position - availableItemPos;

            final int finalAvailableItemPos = availableItemPos;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FemaleDetailActivity.newInstance(context, TAG, memberDataList, finalAvailableItemPos);
                    // With these flags an existing FemaleDetailActivity in the task is reused and
                    // the activities above it are cleared, instead of a new copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Holds one footer view inside its FrameLayout base, which onBindViewHolder empties and
     * refills.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        FooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(layoutParams);
        }
    }
}
