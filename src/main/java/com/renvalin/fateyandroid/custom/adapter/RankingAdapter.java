/*
 * Adapts a ranked list of PerformerData into a RecyclerView whose first item is a single header
 * showing the top three entries and whose later items each show one entry from the fourth onward.
 * onBindViewHolder binds list indices 0 to 2 straight into the header holder and sends every other
 * position to processPerformerView, which offsets the adapter position by two. Both paths share
 * setRankIcon, processLoginStatus and the same Glide options. A tap on a header avatar or a row
 * passes the current list and the list index to OnRankItemClickListener.onOpenDetail. setData
 * swaps the list and rebinds everything.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.listener.OnRankItemClickListener;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the row layout only for
     * LIST_PERFORMER_TYPE and the header layout for every other value.
     */
    private static final int LIST_PERFORMER_TYPE = 2;
    public static final int HEADER_VIEW_TYPE = 1;
    /**
     * Suffixes appended after the rank number and the age, so a row reads for example "4位" and
     * "25歳".
     */
    private static final String RANK_POSITION = "位";
    private static final String AGE = "歳";
    /**
     * Minutes since the last login below which processLoginStatus picks the online background: 59
     * minutes counts as online, 60 does not.
     */
    private static final int MINUTE_LOGIN_THRESHOLD = 60;

    /**
     * Held by reference, not copied. Binding the header calls get(0), get(1) and get(2), so the
     * list must hold at least three entries whenever the header is shown.
     */
    private List<PerformerData> mRankDatas;
    private Context mContext;
    private OnRankItemClickListener mRankItemClickListener;

    /**
     * The listener is invoked on every tap without a null check, so it must be non-null.
     */
    public RankingAdapter(Context context, List<PerformerData> data, OnRankItemClickListener rankItemClickListener) {
        mRankDatas = data;
        mContext = context;
        mRankItemClickListener = rankItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LIST_PERFORMER_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_performer_rank_order, parent, false);
            return new PerformerRankHolder(v);
        } else {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_header_view, parent, false);
            return new RankHeaderViewHolder(headerView);
        }
    }

    /**
     * Replaces the list reference and rebinds every item through notifyDataSetChanged, so the
     * header and all rows show the new ranking; no per-item diff is computed.
     */
    public void setData(List<PerformerData> data) {
        mRankDatas = data;
        notifyDataSetChanged();
    }

    /**
     * Position 0 is the header holder and binds list entries 0, 1 and 2 in turn; any other
     * position is a row delegated to processPerformerView.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RankHeaderViewHolder) {
            PerformerData performerData = mRankDatas.get(0);
            int rankStatus = performerData.getStatus();

            setRankIcon(rankStatus, ((RankHeaderViewHolder) holder).imFStatus);

            //set image first performer
            RequestOptions options = new RequestOptions().dontAnimate()
                    .skipMemoryCache(true) // Skip memory cache
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.img_placeholder);
            // The options skip Glide's memory cache and keep only the decoded resource on disk,
            // showing img_placeholder both while loading and on error; the same options object is
            // reused for the second and third avatars.
            Glide.with(mContext).load(performerData.getPicName())
                    .apply(options.error(R.drawable.img_placeholder))
                    .into(((RankHeaderViewHolder) holder).civFirst);

            PerformerData firstPerformerData = performerData;
            // One try block covers the whole entry, so an UnsupportedEncodingException from
            // decoding the handle skips the login, rank and call fields for that entry. UTF-8 is
            // supported on every Java platform, so the catch only satisfies the checked exception.
            try {
                ((RankHeaderViewHolder) holder).tvFPName.setText(URLDecoder.decode(firstPerformerData.getHandle(), "UTF-8"));

                // A null login date hides the label with INVISIBLE, which keeps its layout space;
                // otherwise processLoginStatus sets both its text and its background.
                Date lastLoginTime = performerData.convertLoginDate();
                if (lastLoginTime != null) {
                    processLoginStatus(((RankHeaderViewHolder) holder).tvLoginInfo1, lastLoginTime);
                } else {
                    ((RankHeaderViewHolder) holder).tvLoginInfo1.setVisibility(View.INVISIBLE);
                }

                int lastRank = firstPerformerData.getLastRank();
                // A previous rank of 0 marks a newcomer and shows new_rank. Any other value is
                // formatted into last_performer_rank with Locale.US, so the digits do not depend
                // on the device locale.
                if (lastRank == 0) {
                    ((RankHeaderViewHolder) holder).tvFPStatus.setText(R.string.new_rank);
                } else {
                    ((RankHeaderViewHolder) holder).tvFPStatus.setText(String.format(Locale.US,mContext.getString(R.string.last_performer_rank),lastRank));
                }

                ((RankHeaderViewHolder) holder).lnCallInfo1.setVisibility(firstPerformerData.getCallVideoActive() || firstPerformerData.getCallVoiceActive() ? View.VISIBLE : View.INVISIBLE);
                // The call container is INVISIBLE rather than GONE when neither call type is
                // active, so the header column keeps its size. When at least one is active, the
                // inactive icon becomes GONE and the active one takes its place.
                if (firstPerformerData.getCallVoiceActive() || firstPerformerData.getCallVideoActive()) {
                    ((RankHeaderViewHolder) holder).imVoiceActive1.setVisibility(
                            firstPerformerData.getCallVoiceActive() ? View.VISIBLE : View.GONE);
                    ((RankHeaderViewHolder) holder).imVideoActivie1.setVisibility(
                            firstPerformerData.getCallVideoActive() ? View.VISIBLE : View.GONE);
                } else {
                    ((RankHeaderViewHolder) holder).imVoiceActive1.setVisibility(View.INVISIBLE);
                    ((RankHeaderViewHolder) holder).imVideoActivie1.setVisibility(View.INVISIBLE);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The index passed is the list index, which for the header equals the podium slot: 0
            // here, 1 and 2 below.
            onClickTopThree(((RankHeaderViewHolder) holder).civFirst, 0);

            // set image second performer
            PerformerData secondPerformerData = mRankDatas.get(1);
            // Same steps as the first entry, applied to list index 1 and the second set of header
            // views.
            setRankIcon(secondPerformerData.getStatus(), ((RankHeaderViewHolder) holder).imSStatus);
            Glide.with(mContext).load(secondPerformerData.getPicName())
                    .apply(options.error(R.drawable.img_placeholder))
                    .into(((RankHeaderViewHolder) holder).civSecond);

            try {
                ((RankHeaderViewHolder) holder).tvSPName.setText(URLDecoder.decode(secondPerformerData.getHandle(), "UTF-8"));

                Date lastLoginTime = secondPerformerData.convertLoginDate();
                if (lastLoginTime != null) {
                    processLoginStatus(((RankHeaderViewHolder) holder).tvLoginInfo2, lastLoginTime);
                } else {
                    ((RankHeaderViewHolder) holder).tvLoginInfo2.setVisibility(View.INVISIBLE);
                }

                int lastRank = secondPerformerData.getLastRank();
                if (lastRank == 0) {
                    ((RankHeaderViewHolder) holder).tvSPStatus.setText(R.string.new_rank);
                } else {
                    ((RankHeaderViewHolder) holder).tvSPStatus.setText(String.format(Locale.US,mContext.getString(R.string.last_performer_rank),lastRank));
                }

                ((RankHeaderViewHolder) holder).lnCallInfo2.setVisibility(secondPerformerData.getCallVideoActive() || secondPerformerData.getCallVoiceActive() ? View.VISIBLE : View.INVISIBLE);
                if (secondPerformerData.getCallVoiceActive() || secondPerformerData.getCallVideoActive()) {
                    ((RankHeaderViewHolder) holder).imVoiceActive2.setVisibility(
                            secondPerformerData.getCallVoiceActive() ? View.VISIBLE : View.GONE);
                    ((RankHeaderViewHolder) holder).imVideoActivie2.setVisibility(
                            secondPerformerData.getCallVideoActive() ? View.VISIBLE : View.GONE);
                } else {
                    ((RankHeaderViewHolder) holder).imVoiceActive2.setVisibility(View.INVISIBLE);
                    ((RankHeaderViewHolder) holder).imVideoActivie2.setVisibility(View.INVISIBLE);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            onClickTopThree(((RankHeaderViewHolder) holder).civSecond, 1);

            // set image third performer
            PerformerData thirdPerformerData = mRankDatas.get(2);
            // Same steps again for list index 2 and the third set of header views.
            setRankIcon(thirdPerformerData.getStatus(), ((RankHeaderViewHolder) holder).imTStatus);
            Glide.with(mContext).load(thirdPerformerData.getPicName())
                    .apply(options.error(R.drawable.img_placeholder))
                    .into(((RankHeaderViewHolder) holder).civThirdRank);

            try {
                ((RankHeaderViewHolder) holder).tvTPName.setText(URLDecoder.decode(thirdPerformerData.getHandle(), "UTF-8"));

                Date lastLoginTime = thirdPerformerData.convertLoginDate();
                if (lastLoginTime != null) {
                    processLoginStatus(((RankHeaderViewHolder) holder).tvLoginInfo3, lastLoginTime);
                } else {
                    ((RankHeaderViewHolder) holder).tvLoginInfo3.setVisibility(View.INVISIBLE);
                }

                int lastRank = thirdPerformerData.getLastRank();
                if (lastRank == 0) {
                    ((RankHeaderViewHolder) holder).tvTPStatus.setText(R.string.new_rank);
                } else {
                    ((RankHeaderViewHolder) holder).tvTPStatus.setText(String.format(Locale.US,mContext.getString(R.string.last_performer_rank),lastRank));
                }

                ((RankHeaderViewHolder) holder).lnCallInfo3.setVisibility(thirdPerformerData.getCallVideoActive() || thirdPerformerData.getCallVoiceActive() ? View.VISIBLE : View.INVISIBLE);
                if (thirdPerformerData.getCallVoiceActive() || thirdPerformerData.getCallVideoActive()) {
                    ((RankHeaderViewHolder) holder).imVoiceActive3.setVisibility(
                            thirdPerformerData.getCallVoiceActive() ? View.VISIBLE : View.GONE);
                    ((RankHeaderViewHolder) holder).imVideoActivie3.setVisibility(
                            thirdPerformerData.getCallVideoActive() ? View.VISIBLE : View.GONE);
                } else {
                    ((RankHeaderViewHolder) holder).imVoiceActive3.setVisibility(View.INVISIBLE);
                    ((RankHeaderViewHolder) holder).imVideoActivie3.setVisibility(View.INVISIBLE);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A measure spec of 0 means UNSPECIFIED with size 0, so the header measures to its
            // content size with no parent limit.
            holder.itemView.measure(0,0);

            onClickTopThree(((RankHeaderViewHolder) holder).civThirdRank, 2);

        } else {

            processPerformerView((PerformerRankHolder) holder, position);

        }
    }

    /**
     * The click listener is replaced on every bind. mRankDatas is read when the tap happens, not
     * at bind time, so after setData a tap opens the new list at the same index.
     */
    private void onClickTopThree(View v, final int pos) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRankItemClickListener.onOpenDetail(mRankDatas, pos);
            }
        });
    }

    /**
     * Maps the adapter position to a list index by adding two, because position 0 is the header
     * holding indices 0 to 2. Position 1 shows index 3 labelled "4位" (index plus one), and
     * position 2 shows index 4 labelled "5位".
     */
    private void processPerformerView(PerformerRankHolder holder, final int position) {

        // the first three performers are shown in the header
        final int newPos = position + 2;

        PerformerData mPerformer = mRankDatas.get(newPos);

        StringBuilder sb = new StringBuilder();
        sb.append(newPos + 1).append(RANK_POSITION);

        holder.tvPerformerOrder.setText(sb.toString());

        RequestOptions options = new RequestOptions().dontAnimate()
                .skipMemoryCache(true) // Skip memory cache
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.img_placeholder);

        Glide.with(mContext).load(mPerformer.getPicName())
                .apply(options.error(R.drawable.img_placeholder))
                .into(holder.civPerformerAvatar);

        try {
            holder.tvPerformerName.setText(URLDecoder.decode(mPerformer.getHandle(), "UTF-8"));

            // set age to label
            int performerAge = mPerformer.getAge();
            // An age of 0 or below hides the label with INVISIBLE. The StringBuilder still holds
            // the rank text, so it is emptied before the age is written into it.
            if (performerAge > 0) {
                sb.delete(0, sb.length());
                sb.append(mPerformer.getAge()).append(AGE);
                holder.tvPerformerAge.setText(sb.toString());
                holder.tvPerformerAge.setVisibility(View.VISIBLE);
            } else {
                holder.tvPerformerAge.setVisibility(View.INVISIBLE);
            }

            Date staffLoginTime = mPerformer.convertLoginDate();

            // Same login handling as the header: a null date hides the status label, otherwise
            // processLoginStatus sets its text and background.
            if (staffLoginTime != null) {
                processLoginStatus(holder.tvPerformerStatus, staffLoginTime);
            } else {
                holder.tvPerformerStatus.setVisibility(View.INVISIBLE);
            }

            // Rows use GONE for the call container, unlike the header, so rows without active
            // calls collapse it. The voice icon turns INVISIBLE when off and keeps its slot, while
            // the video icon turns GONE.
            holder.lnTelInfo.setVisibility(mPerformer.getCallVideoActive() || mPerformer.getCallVoiceActive() ? View.VISIBLE : View.GONE);

            holder.imVoiceActive.setVisibility(mPerformer.getCallVoiceActive() ? View.VISIBLE : View.INVISIBLE);
            holder.imVideoActivie.setVisibility(mPerformer.getCallVideoActive() ? View.VISIBLE : View.GONE);

            int lastRank = mPerformer.getLastRank();
            if (lastRank == 0) {
                holder.tvLastRankOrder.setText(R.string.new_rank);
            } else {
                holder.tvLastRankOrder.setText(String.format(Locale.US,mContext.getString(R.string.last_performer_rank),lastRank));
            }

            // setRankIcon changes the image only for the four known status codes, so any other
            // code leaves the image set by the row's previous binding.
            setRankIcon(mPerformer.getStatus(), holder.imRankStatusImage);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // newPos is the list index, not the adapter position, so the listener can index mRankDatas
        // directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRankItemClickListener.onOpenDetail(mRankDatas, newPos);
            }
        });
    }

    /**
     * Text comes from Utils.generateLoginTimeStamp, and the background reflects recency. A login
     * 45 minutes ago gives 45 < 60 and the online background. A login 90 minutes ago, or a login
     * time in the future (negative difference), gives the regular login background.
     */
    private void processLoginStatus(TextView tvStatus, Date lastLoginTime){
        StringUtil.setText(tvStatus, Utils.generateLoginTimeStamp(mContext, lastLoginTime));

        final Calendar loginDate = Calendar.getInstance();
        final Calendar now = Calendar.getInstance();
        loginDate.setTime(lastLoginTime);

        long diffTimeLong = now.getTimeInMillis() - loginDate.getTimeInMillis();
        if(diffTimeLong >= 0 && TimeUnit.MILLISECONDS.toMinutes(diffTimeLong) < MINUTE_LOGIN_THRESHOLD) {
            tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_online_status));
        } else{
            tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ranking_login_info));
        }
    }

    /**
     * Maps the status code to an icon: -1 rank_down, 0 rank_new, 1 rank_up, 2 rank_keep. Any other
     * value leaves the ImageView unchanged.
     */
    private void setRankIcon(int rankStatus, ImageView imageView) {

        switch (rankStatus) {
            case -1:
                imageView.setImageResource(R.drawable.rank_down);
                break;

            case 0:
                imageView.setImageResource(R.drawable.rank_new);
                break;

            case 1:
                imageView.setImageResource(R.drawable.rank_up);
                break;

            case 2:
                imageView.setImageResource(R.drawable.rank_keep);
                break;

            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One header plus one row per entry from index 3 on. For 10 entries that is 1 + 7 = 8,
        // which equals size minus 2; a null list gives 0.
        return mRankDatas == null ? 0 : mRankDatas.size()-2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every later position is a row, matching the offset
        // used in processPerformerView.
        if(position == 0){
            return HEADER_VIEW_TYPE;
        } else {
            return LIST_PERFORMER_TYPE;
        }
    }

    /**
     * Views of the three header slots. Fields suffixed 1, 2 and 3 are filled from list indices 0,
     * 1 and 2, as are those bound to the first, second and third views.
     */
    public class RankHeaderViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView civFirst;
        private CircularImageView civSecond;
        private CircularImageView civThirdRank;
        private ImageView imFStatus;
        private ImageView imSStatus;
        private ImageView imTStatus;
        private TextView tvLoginInfo1;
        private TextView tvLoginInfo2;
        private TextView tvLoginInfo3;
        private ImageView imVoiceActive1;
        private ImageView imVideoActivie1;
        private ImageView imVoiceActive2;
        private ImageView imVideoActivie2;
        private ImageView imVoiceActive3;
        private ImageView imVideoActivie3;
        private TextView tvFPName;
        private TextView tvSPName;
        private TextView tvTPName;
        private TextView tvFPStatus;
        private TextView tvSPStatus;
        private TextView tvTPStatus;
        private LinearLayout lnCallInfo1;
        private LinearLayout lnCallInfo2;
        private LinearLayout lnCallInfo3;

        public RankHeaderViewHolder(View v) {
            super(v);

            civFirst = v.findViewById(R.id.civ_first_rank);
            civSecond = v.findViewById(R.id.civ_second_rank);
            civThirdRank = v.findViewById(R.id.civ_third_rank);

            imFStatus = v.findViewById(R.id.im_first_rank_status);
            imSStatus = v.findViewById(R.id.im_second_rank_status);
            imTStatus = v.findViewById(R.id.im_third_rank_status);

            tvFPName = v.findViewById(R.id.tv_first_performer_name);
            tvSPName = v.findViewById(R.id.tv_second_performer_name);
            tvTPName = v.findViewById(R.id.tv_third_performer_name);

            tvFPStatus = v.findViewById(R.id.tv_first_performer_status);
            tvSPStatus = v.findViewById(R.id.tv_second_performer_status);
            tvTPStatus = v.findViewById(R.id.tv_third_performer_status);

            tvLoginInfo1 = v.findViewById(R.id.login_date_1);
            tvLoginInfo2 = v.findViewById(R.id.login_date_2);
            tvLoginInfo3 = v.findViewById(R.id.login_date_3);

            // call
            imVoiceActive1 = v.findViewById(R.id.notify_call_voice_active_1);
            imVideoActivie1 = v.findViewById(R.id.notify_call_video_active_1);
            imVoiceActive2 = v.findViewById(R.id.notify_call_voice_active_2);
            imVideoActivie2 = v.findViewById(R.id.notify_call_video_active_2);
            imVoiceActive3 = v.findViewById(R.id.notify_call_voice_active_3);
            imVideoActivie3 = v.findViewById(R.id.notify_call_video_active_3);
            lnCallInfo1 = v.findViewById(R.id.lnCallInfo_1);
            lnCallInfo2 = v.findViewById(R.id.lnCallInfo_2);
            lnCallInfo3 = v.findViewById(R.id.lnCallInfo_3);
        }
    }

    /**
     * Views for one row, used for list entries from index 3 onward.
     */
    private class PerformerRankHolder extends RecyclerView.ViewHolder {

        private TextView tvPerformerOrder;
        private CircularImageView civPerformerAvatar;
        private TextView tvPerformerStatus;
        private TextView tvPerformerName;
        private TextView tvPerformerAge;
        private ImageView imRankStatusImage;
        private TextView tvLastRankOrder;
        private RelativeLayout relativeLayout;
        private ImageView imVoiceActive;
        private ImageView imVideoActivie;
        private LinearLayout lnTelInfo;

        public PerformerRankHolder(View v) {
            super(v);

            tvPerformerOrder = v.findViewById(R.id.tv_order);
            civPerformerAvatar = v.findViewById(R.id.civ_perfomer_in_rank);
            tvPerformerStatus = v.findViewById(R.id.tv_message_waiting_video);
            tvPerformerName = v.findViewById(R.id.performer_name);
            tvPerformerAge = v.findViewById(R.id.performer_age);
            imRankStatusImage = v.findViewById(R.id.rank_status);
            tvLastRankOrder = v.findViewById(R.id.tv_last_rank);
            relativeLayout = v.findViewById(R.id.rl_name_rank);
            //call
            imVoiceActive = v.findViewById(R.id.notify_call_voice_active);
            imVideoActivie = v.findViewById(R.id.notify_call_video_active);
            lnTelInfo = v.findViewById(R.id.lnTelInfo);
        }
    }
}
